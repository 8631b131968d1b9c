/*
 * Holds layout resource ids in static constants that are assigned once, when the class is first
 * used; three are read from the map module's generated layout ids and the last is a fixed integer.
 */
package app.baidu;

public final class ResourceIds {
    public static final int labelLayout;
    public static final int bubbleLayout;
    public static final int positionLayout;
    public static final int fourthResId;

    static {
        labelLayout = app.map.R.layout.view_house_label;
        bubbleLayout = app.map.R.layout.view_label;
        positionLayout = app.map.R.layout.view_position;
        fourthResId = 2131427408;
    }
}
