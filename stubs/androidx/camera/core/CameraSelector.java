// Stand-in for CameraX's CameraSelector (androidx.camera:camera-core), which no registry here serves
// at a version with the calls the app makes. The stand-in camera has one lens.
package androidx.camera.core;

public class CameraSelector {

    /**
     * Carries no lens filter, unlike CameraX, whose constant requires the back lens.
     */
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
