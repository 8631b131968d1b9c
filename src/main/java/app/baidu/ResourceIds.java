package app.baidu;

public final class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;
    public static final int fourthResId;

    static {
        firstResId = 2131427405;
        secondResId = 2131427406;
        thirdResId = 2131427407;
        fourthResId = 2131427408;
    }
}
