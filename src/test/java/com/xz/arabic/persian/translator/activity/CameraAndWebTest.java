/*
 * Covers camera text recognition from the translate screen, the photo orientation helpers and the
 * web page screen. Robolectric only records started activities, so each one is built by hand from
 * the intent the app started. The picture the camera takes is the image file named by the
 * camera.scene property, so pointing it at a bundled image of Arabic text makes recognition return
 * that text. The text is then passed back to the main activity as a result and translated.
 */
package com.xz.arabic.persian.translator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xz.arabic.persian.translator.AppTestBase;
import com.xz.arabic.persian.translator.R;
import com.xz.arabic.persian.translator.fragment.TranslateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CameraAndWebTest extends AppTestBase {

    /**
     * Clicks the camera input, checks that the request asks for Arabic recognition under ocr_lan,
     * and builds TakePhotoActivity from that request.
     */
    private TakePhotoActivity openCamera() {
        click(R.id.iv_camera_input);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("Arabic", request.getStringExtra("ocr_lan"));
        return Robolectric.buildActivity(TakePhotoActivity.class, request).setup().get();
    }

    @Test
    public void aPhotoOfArabicTextIsRecognisedAndTranslated() throws Exception {
        launch();
        // The resource URL is turned into a file path through its URI, so the property names a
        // file on disk that the camera can copy.
        System.setProperty("camera.scene", new File(getClass().getResource("/arabic_text.png").toURI()).getPath());
        TakePhotoActivity camera = openCamera();
        idle();
        assertEquals("Language:Arabic", ((TextView) camera.findViewById(R.id.tv_sel_language)).getText().toString());
        camera.findViewById(R.id.iv_takephoto).performClick();
        // Capture and recognition finish after the click returns, so the test polls until the
        // camera activity is finishing.
        waitUntil(camera::isFinishing);

        assertEquals(TranslateFragment.CAMERA_RESULT_CODE, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals("مرحبا بالعالم", result.getStringExtra("camera_content"));
        // Robolectric does not deliver results by itself; receiveResult hands the camera's result
        // code and intent to the main activity, which then translates the text.
        shadowOf(activity).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), result);
        idle();
        assertEquals("[fa] مرحبا بالعالم", text(R.id.tv_trans_result));
    }

    @Test
    public void withNothingInViewTheCameraStaysOpen() throws Exception {
        launch();
        TakePhotoActivity camera = openCamera();
        idle();
        // Without a scene image the capture reports an error, so the activity must stay open until
        // back is pressed.
        camera.findViewById(R.id.iv_takephoto).performClick();
        idle();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.iv_camera_back).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void photosAreTurnedUprightByTheirExifOrientation() throws Exception {
        launch();
        TakePhotoActivity camera = openCamera();
        File jpeg = new File(app.getCacheDir(), "turned.jpg");
        // A 20x10 JPEG is written with ImageIO and then tagged with the EXIF rotate-90
        // orientation.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        assertEquals(90, camera.getBitmapDegree(jpeg.getPath()));
        // A missing file gives 0 degrees and no exception.
        assertEquals(0, camera.getBitmapDegree(new File(app.getCacheDir(), "missing.jpg").getPath()));

        Bitmap wide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Rotating the 20x10 bitmap by 90 degrees gives 10x20, and the source bitmap is recycled,
        // so callers must not use it afterwards.
        Bitmap turned = camera.rotateBitmapByDegree(wide, 90);
        assertEquals(10, turned.getWidth());
        assertEquals(20, turned.getHeight());
        assertTrue(wide.isRecycled());
    }

    @Test
    public void theWebPageIsShownWithItsTitleAndBackCloses() {
        String url = "https://example.com/privacy";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBURL, url))
                .setup().get();
        // The WebView is the first child of the container layout.
        WebView view = (WebView) ((LinearLayout) web.findViewById(R.id.ll_webview_container)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The chrome client's title callback is invoked by hand to check that it fills in the
        // title bar.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Privacy");
        assertEquals("Privacy", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        web.findViewById(R.id.iv_web_back).performClick();
        assertTrue(web.isFinishing());
    }
}
