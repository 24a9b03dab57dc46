// Stand-in for CameraX's ImageCapture (androidx.camera:camera-core), which no registry here serves at
// a version with the calls the app makes. The camera is a device: the picture it takes is the image
// file named by the system property camera.scene, copied to the output file. With none set, or
// while unbound, takePicture reports onError.
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        String scene = System.getProperty("camera.scene");
        try {
            if (!isBound()) {
                throw new IOException("The camera is not bound");
            }
            if (scene == null || !new File(scene).isFile()) {
                throw new IOException("The camera sees nothing (camera.scene is not an image file)");
            }
            // Copies the scene bytes unchanged, so a PNG stays a PNG; CameraX writes a JPEG.
            Files.copy(new File(scene).toPath(), options.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(e.getMessage(), e)));
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
