package iris.amit.irisbooking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
