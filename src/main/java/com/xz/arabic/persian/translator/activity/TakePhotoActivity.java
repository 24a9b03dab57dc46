/*
 * Shows a back-camera preview, takes a photo on tap and sends it to OCR, returning the recognized
 * text to the caller. The photo is saved under the external files "cache" directory and compressed
 * with Luban. The compressed file is shown in ivSavedImg, rotated to match its EXIF orientation,
 * and is then passed to startOcr. startOcr compresses it again and sends it to RecognizeService
 * with the language from the "ocr_lan" extra. The word strings are joined and returned as
 * "camera_content" with TranslateFragment.CAMERA_RESULT_CODE. takePhoto does nothing until
 * startCamera's listener has set imageCapture.
 */
package com.xz.arabic.persian.translator.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.bean.OcrResultBean;
import com.xz.arabic.persian.translator.fragment.TranslateFragment;
import com.xz.arabic.persian.translator.ocr.RecognizeService;

import m.xz.universal.dialog.LoadingDialog;
import m.xz.universal.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public final class TakePhotoActivity extends AppCompatActivity {
    /**
     * Capture button; tapping it calls takePhoto.
     */
    private ImageView ivTakePhoto;
    /**
     * Preview of the captured photo; it is made visible once the capture is saved and hidden again
     * on any later failure.
     */
    ImageView ivSavedImg;
    private ImageView ivBack;
    private ImageCapture imageCapture;
    private TextView tvLanguage;
    /**
     * OCR language code taken from the launching intent and passed unchanged to RecognizeService.
     */
    String strOcrLanguage = "";

    /**
     * Turns the EXIF orientation tag into a clockwise angle. If the file cannot be read, the
     * reader stays null and the tag defaults to normal, so the result is 0. Only the three plain
     * rotation tags give a nonzero value, for example ORIENTATION_ROTATE_270 gives 270; mirrored
     * and unknown tags give 0.
     */
    final int getBitmapDegree(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int rotation = 0;
        int orientation = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) : ExifInterface.ORIENTATION_NORMAL;
        switch (orientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }


    /**
     * Returns the bitmap rotated by the given degrees. If createBitmap throws or returns null, the
     * input is returned unchanged.
     */
    final Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
        }
        if (newBitmap == null) {
            newBitmap = bitmap;
        }
        // The input is recycled only when a separate bitmap was produced, so the bitmap handed
        // back is never recycled. This holds even when createBitmap returns the source itself, as
        // it can for 0 degrees.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }


    /**
     * Obtains the camera provider asynchronously; the listener runs on the main thread once the
     * provider is ready. It binds a preview into R.id.viewFinder and an image capture use case for
     * the back camera to this activity's lifecycle, so the camera is released with the activity.
     */
    private final void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            public final void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview viewFinder = (new Preview.Builder()).build();
                    viewFinder.setSurfaceProvider(((PreviewView)TakePhotoActivity.this.findViewById(R.id.viewFinder)).createSurfaceProvider());

                    // Assigned before binding; takePhoto reads this field and skips the capture
                    // while it is still null.
                    TakePhotoActivity.this.imageCapture = (new ImageCapture.Builder()).build();
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                    try {
                        //绑定前先解绑一次
                        cameraProvider.unbindAll();
                        // A binding failure is only logged, leaving imageCapture built but
                        // unbound. takePicture on it then reports the failure to takePhoto's onError.
                        cameraProvider.bindToLifecycle(TakePhotoActivity.this, cameraSelector, viewFinder, TakePhotoActivity.this.imageCapture);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } catch (Throwable throwable) {
                    // A failure getting the provider, building the use cases or finding the view
                    // propagates unwrapped on the main thread.
                    throw rethrow(throwable);
                }

            }

            // Rethrows the original throwable unchanged, checked or not
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Shows a loading dialog, compresses the file into the cache directory, then runs accurate OCR
     * on the compressed copy. Each of the result, parse-failure and compression-error callbacks
     * dismisses the dialog.
     */
    final void startOcr(File file){
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager());

        Luban.Builder compressBuilder =  Luban.with(this);
        compressBuilder.load(file);
        // Luban leaves images at or below 100 KB uncompressed.
        compressBuilder.ignoreBy(100);
        File externalFilesDir = getExternalFilesDir(null);
        compressBuilder.setTargetDir((externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null)+File.separator+"cache");
        compressBuilder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(File f) {
                RecognizeService.recAccurateBasic(TakePhotoActivity.this,strOcrLanguage,f.getAbsolutePath(), new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        try {
                            Gson gson = new Gson();
                            OcrResultBean resultBean =  gson.fromJson(result,OcrResultBean.class);
                            StringBuffer stringBuffer = new StringBuffer();
                            // If the JSON cannot be parsed or has no word list, the exception goes
                            // to the catch below, which keeps the activity open so the user can
                            // retry.
                            for (OcrResultBean.WordsResultBean bean: resultBean.getWords_result()){
                                stringBuffer.append(bean.getWords());
                            }
                            String resultContent = stringBuffer.toString();
                            // When no text was recognized, no result is set, but the activity
                            // still finishes, so the caller receives its default result.
                            if (!TextUtils.isEmpty(resultContent)){
                                Intent intent = new Intent();
                                intent.putExtra("camera_content", resultContent);
                                setResult(TranslateFragment.CAMERA_RESULT_CODE, intent);
                            }
                            loadingDialog.dismissAllowingStateLoss();
                            TakePhotoActivity.this.finish();
                        }catch (Exception e){
                            // The toast and view changes are posted to the main thread via
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                public final void run() {
                                    Toast.makeText(TakePhotoActivity.this,"ocr result failed,please try again",Toast.LENGTH_SHORT).show();
                                    ivSavedImg.setVisibility(View.GONE);
                                    loadingDialog.dismissAllowingStateLoss();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onError(Throwable e) {
                Toast.makeText(TakePhotoActivity.this,"ocr result failed,please try again",Toast.LENGTH_SHORT).show();
                ivSavedImg.setVisibility(View.GONE);
                loadingDialog.dismissAllowingStateLoss();
            }
        });
        compressBuilder.launch();
    }


    /**
     * Does nothing if the camera has not finished binding. Each shot is written to a new file
     * named by the current time in milliseconds, without an extension.
     */
    private final void takePhoto() {
        ImageCapture capture = TakePhotoActivity.this.imageCapture;
        if (capture != null) {
            File externalFilesDir = getExternalFilesDir(null);
            String filePathStr = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null)+File.separator+"cache"+File.separator;
            File file  = FileUtils.createFile(filePathStr,String.valueOf(System.currentTimeMillis()));
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
            capture.takePicture(outputOptions, ContextCompat.getMainExecutor(TakePhotoActivity.this), new ImageCapture.OnImageSavedCallback() {
                public void onError(ImageCaptureException exception) {
                    Toast.makeText(TakePhotoActivity.this,"take photo failed,please try again",Toast.LENGTH_SHORT).show();
                }
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    ivSavedImg.setVisibility(View.VISIBLE);
                    // The saved capture is compressed into the same cache directory before it is
                    // displayed.
                    Luban.Builder compressBuilder =  Luban.with(getBaseContext());
                    compressBuilder.load(file);
                    compressBuilder.ignoreBy(100);
                    File filesDir = getExternalFilesDir(null);
                    compressBuilder.setTargetDir((filesDir != null ? filesDir.getAbsolutePath() : null)+File.separator+"cache");
                    compressBuilder.setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File f) {
                            // The rotation is applied only to the displayed bitmap. The file given
                            // to startOcr keeps its original pixels and EXIF data.
                            if(f!=null) {
                                Bitmap takenImage = BitmapFactory.decodeFile(f.getAbsolutePath());
                                Bitmap rotatedBitmap = rotateBitmapByDegree(takenImage, getBitmapDegree(f.getAbsolutePath()));
                                ivSavedImg.setImageBitmap(rotatedBitmap);
                                startOcr(f);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(TakePhotoActivity.this,"take photo failed,please try again",Toast.LENGTH_SHORT).show();
                            ivSavedImg.setVisibility(View.GONE);
                        }
                    });
                    compressBuilder.launch();
                }
            });

        }
    }


    /**
     * Wires up the views and the language label, then starts the camera last, after the views it
     * uses exist.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takephots);
        ivTakePhoto = findViewById(R.id.iv_takephoto);
        ivSavedImg = findViewById(R.id.iv_camera_captured);
        ivBack = findViewById(R.id.iv_camera_back);
        tvLanguage = findViewById(R.id.tv_sel_language);

        if (getIntent()!=null){
            // The extra is converted with String.valueOf before it is shown in the label and
            // stored for OCR.
            strOcrLanguage = String.valueOf(getIntent().getStringExtra("ocr_lan"));
            tvLanguage.setText(getString(R.string.ocr_photo_lan)+":"+strOcrLanguage);
        }
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                TakePhotoActivity.this.takePhoto();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                TakePhotoActivity.this.finish();
            }
        });
        startCamera();
    }
}
