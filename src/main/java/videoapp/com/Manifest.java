/*
 * Exposes the name of the cloud-to-device message permission as one string constant.
 */
package videoapp.com;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "videoapp.com.videoapp.permission.C2D_MESSAGE";
    }
}
