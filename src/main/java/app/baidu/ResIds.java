/*
 * Copies five view ids from app.map.R into static final fields, each assigned once in the static
 * initializer; every field holds the id named on its right.
 */
package app.baidu;

public final class ResIds {
    public static final int labelText;
    public static final int bubbleText;
    public static final int bubbleImage;
    public static final int bubbleLayerId;
    public static final int positionView;

    static {
        labelText = app.map.R.id.house_label_text;
        bubbleText = app.map.R.id.label_text;
        bubbleImage = app.map.R.id.label_image;
        bubbleLayerId = app.map.R.id.label_layer;
        positionView = app.map.R.id.positionView;
    }
}
