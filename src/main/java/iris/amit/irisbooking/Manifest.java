/*
 * Holds the app's custom Maps receive permission name as a constant.
 */
package iris.amit.irisbooking;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="iris.amit.irisbooking.permission.MAPS_RECEIVE";
    }
}
