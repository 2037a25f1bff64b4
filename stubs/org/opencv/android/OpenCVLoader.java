// Stand-in for OpenCV's Android loader (only OpenCV's Android build has it): loads the openpnp build's native library.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
