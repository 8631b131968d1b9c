package app.baidu;

public final class ResourceIds {
    public static final int labelLayout;
    public static final int bubbleLayout;
    public static final int positionLayout;
    public static final int fourthResId;

    static {
        labelLayout = 2131427405;
        bubbleLayout = 2131427406;
        positionLayout = 2131427407;
        fourthResId = 2131427408;
    }
}
