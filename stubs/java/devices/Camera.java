package devices;

import android.graphics.Bitmap;

/**
 * Stand-in for the device camera's preview (what android.hardware.Camera hands a scanner frame by
 * frame). There is no camera here, so the picture in front of the lens is given with setFrame
 * and every frame the scanner asks for is that picture.
 */
public class Camera {

    private static Bitmap frame;

    /** Puts a picture in front of the camera; null leaves nothing in view. */
    public static synchronized void setFrame(Bitmap picture) {
        frame = picture;
    }

    /** The current preview frame, or null when nothing is in view. */
    public static synchronized Bitmap nextFrame() {
        return frame;
    }
}
