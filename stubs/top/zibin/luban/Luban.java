// Replacement for the Luban image compressor (top.zibin:Luban), which no registry here serves.
// A file of at most ignoreBy KB comes back unchanged; a larger one is decoded with a power-of-two
// sample size (longest side at most MAX_SIDE) and written as JPEG into the target dir. The work runs
// off the main thread and the listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    static File compress(File source, int ignoreByKb, String targetDir) throws IOException {
        if (source.length() <= ignoreByKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sampleSize = 1;
        // Unlike Luban's own size rules, this only halves until the longest side is at most 1280
        // px: 4000 px gives sample size 4, decoding at 1000 px.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        File dir = new File(targetDir);
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    public static class Builder {
        private final Handler mainHandler;
        private File file;
        private int ignoreBy = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            mainHandler = new Handler(Looper.getMainLooper());
            targetDir = context.getCacheDir().getAbsolutePath();
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreBy = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            mainHandler.post(listener::onStart);
            new Thread(() -> {
                try {
                    File result = compress(file, ignoreBy, targetDir);
                    mainHandler.post(() -> listener.onSuccess(result));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }).start();
        }
    }
}
