package iris.amit.irisbooking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    // The booking server every URL names; the system property "iris.server" points it elsewhere.
    public static String SERVER = System.getProperty("iris.server", "http://203.0.113.10");
}
