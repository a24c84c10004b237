/*
 * Runs ScanActivity end to end under Robolectric: camera() renders a page of text to a PNG and
 * points JavaCameraView.IMAGE_PROPERTY at it, scan() opens the scanner from a home screen with the
 * choreographer paused, and frames() advances the main looper so camera frames arrive as the clock
 * moves. A match ends in a started VideoActivity whose extras name the book and section. An
 * unknown page or an unusable reply shows a toast and scanning continues, which shows as further
 * entries in server.samples(). camera() must run before scan() in each test, since the page is
 * chosen through that property.
 */
package com.gallebex.scanningschool.activity.main;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends AppHarness {

    @Test
    public void aPageOnTheCameraOpensItsSectionsVideos() throws IOException {
        camera("The sun gives light and heat to every green plant");
        scan(signIn("13800000001", "123456"));
        // scanned() advances frames until some screen is started and returns that intent.
        Intent video = scanned();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(101, video.getIntExtra("book_index", 0));
        assertEquals(1, video.getIntExtra("section_index", 0));
        // One entry in server.samples() for one matched page: nothing more is sent after the
        // match.
        assertEquals(1, server.samples().size());
    }

    @Test
    public void aBlankPageIsNeverCapturedAndTheFlashlightAndCloseWork() throws IOException {
        camera(null);
        ScanActivity scan = scan(asGuest());
        // Three seconds of frames over a white page start no screen and send nothing, so a blank
        // page is never captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.samples().isEmpty());
        JavaCameraView camera = scan.findViewById(R.id.camera_view);
        TextView label = scan.findViewById(R.id.tv_flash);
        // Each click flips label, icon and the camera's flash mode together, between torch and
        // off.
        scan.findViewById(R.id.flashlight).performClick();
        assertEquals("关闭闪光灯", label.getText().toString());
        assertEquals(R.mipmap.shan, icon(scan));
        assertEquals("torch", camera.getFlashMode());
        scan.findViewById(R.id.flashlight).performClick();
        assertEquals("打开闪光灯", label.getText().toString());
        assertEquals(R.mipmap.shan_white, icon(scan));
        assertEquals("off", camera.getFlashMode());
        scan.findViewById(R.id.close).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aGuestKeepsEachBookOnceAndWordsOfNoBookAreToldAndScanningGoesOn() throws IOException {
        MainActivity main = asGuest();
        for (String text : new String[]{"The brave fox jumped over the quiet river at sunrise",
                "My sister reads seven books about old ships each summer"}) {
            camera(text);
            scan(main);
            // Both texts belong to book 201, so the same book is scanned twice.
            assertEquals(201, scanned().getIntExtra("book_index", 0));
        }
        String books = main.getSharedPreferences("SP_BOOK_List", Context.MODE_PRIVATE).getString("KEY_BOOK_LIST_DATA", "");
        // Counts the grade word by splitting on it: one occurrence means the book list kept the
        // book once although it was scanned twice; books is the failure message, so a failure
        // prints the stored list.
        assertEquals(books, 1, books.split("八年级").length - 1);
        camera("Quantum engines whistle beneath purple volcanoes tonight");
        scan(main);
        waitFor(() -> { frames(); return "没有这本书呢，换一本试一试".equals(ShadowToast.getTextOfLatestToast()); });
        // Worked through: the two matched pages sent one sample each, so reaching 4 means the
        // unknown page was sent twice, that is, scanning went on after its toast.
        waitFor(() -> { frames(); return server.samples().size() == 4; });
    }

    @Test
    public void aPageFromTheAlbumOpensItsSection() throws IOException {
        camera(null);
        ScanActivity scan = scan(asGuest());
        scan.findViewById(R.id.open_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        // The album is opened for a result with this request code, and the application records the
        // same start as an ACTION_PICK intent.
        assertEquals(9162, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        ContentValues image = new ContentValues();  // a picture in the media store, as the album shows it
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "page.png");
        // Inserting a row gives a content URI whose DATA column names a file path; the rendered
        // page is copied there so that the picked image can be read from that path.
        Uri uri = scan.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor c = scan.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            file.getParentFile().mkdirs();
            Files.copy(page("Twelve yellow birds sing happily in our garden before breakfast").toPath(), file.toPath());
        }
        // Hands the picked URI back as a successful result, which leads to a scan of that file.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // This text belongs to section 6.
        assertEquals(6, scanned().getIntExtra("section_index", 0));
    }

    @Test
    public void motionIsWatchedAgainAfterAPause() throws IOException {
        camera(null);
        ScanActivity scan = scan(asGuest());
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pause then resume: the accelerometer listener has to be registered again on resume, not
        // only at creation.
        host.callActivityOnPause(scan);
        host.callActivityOnResume(scan);
        assertTrue(shadowOf(scan.getSystemService(SensorManager.class)).hasListener(scan.myAccelerometerListner));
    }

    @Test
    public void aReplyThatIsNotJsonTellsNoBookAndScanningGoesOn() throws IOException {
        badReplyTellsNoBookAndScanningGoesOn(200, "not json");
    }

    @Test
    public void anErrorReplyTellsNoBookAndScanningGoesOn() throws IOException {
        badReplyTellsNoBookAndScanningGoesOn(500, "");
    }

    private void badReplyTellsNoBookAndScanningGoesOn(int code, String body) throws IOException {
        camera("The sun gives light and heat to every green plant");
        ScanActivity scan = scan(asGuest());
        replyToAll(code, body);
        // The count is read before any frames run, so the two extra toasts both come from scans
        // made after the bad reply was set.
        int shown = ShadowToast.shownToastCount();
        waitFor(() -> { frames(); return ShadowToast.shownToastCount() == shown + 2; });   // told twice: it scanned again
        assertEquals("没有这本书呢，换一本试一试", ShadowToast.getTextOfLatestToast());
        // The scanner stays open after both toasts.
        assertFalse(scan.isFinishing());
    }

    private static void camera(String text) throws IOException {
        // A JVM-wide system property: it stays set until the next camera() call replaces it, so
        // each test sets its own page before scanning.
        System.setProperty(JavaCameraView.IMAGE_PROPERTY, page(text).getPath());
    }

    private ScanActivity scan(MainActivity main) {
        // frames come as the clock runs: else the scan line's endless animation runs it (and the camera) for minutes at once
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.main_scan).performClick();
        return followTo(ScanActivity.class);
    }

    /** Lets the camera run (a frame every 33 ms) until the scanner opens the next screen. */
    private Intent scanned() {
        // Same one-element array as in next() elsewhere: the lambda stores the intent it consumed.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            frames();
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static void frames() {
        // 100 ms of looper time, about three frames at 33 ms each, for each check of a waitFor
        // condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int icon(Activity scan) {
        // The resource id the flashlight's current drawable was made from, which tells the two
        // flash icons apart.
        return shadowOf(((ImageView) scan.findViewById(R.id.flashlight)).getDrawable()).getCreatedFromResId();
    }

    /** A printed page as the camera sees it, its text in the scan frame; null text: a blank page. */
    private static File page(String text) throws IOException {
        // A 640 by 940 white page; text starts at (80, 300) and wraps at 480 px at size 44, so its
        // right edge stays at 560, inside the page.
        Bitmap page = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        if (text != null) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(44);
            canvas.translate(80, 300);
            StaticLayout.Builder.obtain(text, 0, text.length(), paint, 480).build().draw(canvas);
        }
        // deleteOnExit removes the temp file when the JVM ends, so each call leaves no file
        // behind.
        File file = File.createTempFile("page", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
