package com.brarato.c.change;

import io.flutter.embedding.android.e_2;

/**
 * Adds nothing; all behaviour is inherited from the superclass.
 */
public final class MainActivity extends e_2 {
}
