/*
 * Declares a public no-argument constructor and nothing else.
 */
package com.sangcomz.fishbun.l;

/**
 * Made and dropped by m.a before each permission check; it holds nothing.
 */
public class a {
    public a() {
    }
}
