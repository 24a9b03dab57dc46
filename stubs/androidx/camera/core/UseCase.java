// Stand-in for CameraX's UseCase (androidx.camera:camera-core), which no registry here serves at a
// version with the calls the app makes. A use case works only while it is bound to the camera.
package androidx.camera.core;

public abstract class UseCase {

    private boolean bound;

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
