/* Stand-in for the Baidu map SDK's Stroke (stubs/): an outline's width in pixels and its colour;
 * this renderer draws nothing, so neither is kept. */
package com.baidu.mapapi.map;

public final class Stroke {
    public Stroke(int strokeWidth, int color) {
    }
}
