// Stand-in for CameraX's ImageCaptureException (androidx.camera:camera-core), which no registry here
// serves at a version with the calls the app makes.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    /**
     * Unlike CameraX's, this constructor takes no error code.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
