// Stand-in for CameraX's Preview (androidx.camera:camera-core), which no registry here serves at a
// version with the calls the app makes. The camera is a device, so no frames are streamed.
package androidx.camera.core;

public class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
