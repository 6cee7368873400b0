/*
 * Tests the image fullscreen, zoom and video screens under Robolectric. The image test serves a
 * generated PNG from a local HttpServer and opens ImageFullscreenActivity with an ImageBean
 * pointing at it. It then checks the captions and the share chooser, waits for loading to finish,
 * and opens SingleTouchImageViewActivity from the picture. scaleOf and pinchOut measure and drive
 * a pinch on that zoom screen. The other tests tear down a fullscreen screen before any permission
 * answer, check that a quiet camera denial shows no snackbar, and check that the video screen
 * hands its URL to the VideoView and starts it.
 */
package com.ma.chatbot.core.activity;

import static com.ma.chatbot.core.ChatScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.ImageBean;
import com.ma.chatbot.core.customView.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageAndVideoActivitiesTest {

    /**
     * Reads the horizontal scale out of the TouchImageView's 3×3 image matrix, whose nine values
     * fill the array in row-major order. The cast means any other view type throws
     * ClassCastException.
     */
    private static float scaleOf(View image) {
        float[] values = new float[9];
        ((TouchImageView) image).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Two fingers 200 px apart spread to 320 px.
     */
    private static void pinchOut(View view) {
        // Every event shares this down time. Each step's event time is down + 20 ms × step, so the
        // six events span 0 to 100 ms.
        long down = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 stay fixed for the whole gesture. The array always holds two
        // entries, but MotionEvent.obtain only reads the first `pointers` of them, so the
        // one-pointer first event uses id 0 alone.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Each row gives the x of pointer 0 and pointer 1, and both stay at y 200. The finger span
        // goes 200 (60→260), 200, 240, 280, 320, 320, which is a 1.6× spread.
        int[][] steps = {{60, 260}, {60, 260}, {40, 280}, {20, 300}, {0, 320}, {0, 320}};
        // POINTER_DOWN and POINTER_UP carry pointer index 1 shifted into the action's index bits,
        // so the view knows it is the second finger that lands and lifts. The first event is a
        // plain ACTION_DOWN.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int s = 0; s < steps.length; s++) {
            // Only step 0 has a single pointer. From the POINTER_DOWN onward both pointers are
            // reported, including in the final POINTER_UP.
            int pointers = s == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
            for (int i = 0; i < pointers; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][i];
                coords[i].y = 200;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // After coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0 and
            // edgeFlags 0, then the touchscreen source and flags 0, so gesture detectors see an
            // ordinary finger touch.
            MotionEvent event = MotionEvent.obtain(down, down + 20L * s, actions[s], pointers, ids, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.dispatchTouchEvent(event);
            // Recycling after dispatch returns the event to MotionEvent's pool, so the view must
            // not keep a reference to it.
            event.recycle();
        }
    }

    @Test
    public void imageScreenShowsSharesAndOpensTheZoomableImage() throws Exception {
        // Both storage permissions are granted up front. The second test leaves them ungranted,
        // which makes the screen wait on a dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the picture comes from a web address, as in a bot's card
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 160×120 RGB image encoded to PNG bytes. Only that it decodes matters, not its
        // pixels.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the OS choose a free port, read back on the next lines to build the URL. A
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // The exact byte count is sent as the content length before the body, and close ends
            // the exchange.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        ImageBean imageBean = new ImageBean();
        imageBean.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
        imageBean.setTranslatedName("Fund growth");
        imageBean.setTranslatedDescription("Five years of returns");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFullscreenActivity.class).putExtra("IMAGE_BEAN", imageBean);
        ImageFullscreenActivity activity = Robolectric.buildActivity(ImageFullscreenActivity.class, intent).setup().get();

        assertEquals("Fund growth", ((TextView) activity.findViewById(R.id.tv_image_name)).getText().toString());
        assertEquals("Five years of returns", ((TextView) activity.findViewById(R.id.tv_image_desc)).getText().toString());
        // This click must start nothing while the image loads. Otherwise getNextStartedActivity
        // below would return that activity instead of the share chooser.
        activity.findViewById(R.id.iv_picture).performClick(); // still loading: nothing to open yet

        activity.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the name and the description joined by a blank line.
        assertEquals("Fund growth\n\nFive years of returns",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The progress view turning GONE marks the download as finished. The server is stopped
        // only after that, so the load is never cut off.
        waitUntil(() -> activity.findViewById(R.id.pv_image).getVisibility() == View.GONE);
        server.stop(0);
        activity.findViewById(R.id.iv_picture).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleTouchImageViewActivity.class.getName(), zoom.getComponent().getClassName());

        // Built from the intent the picture click started, so the zoom screen gets the same
        // extras.
        SingleTouchImageViewActivity single = Robolectric.buildActivity(SingleTouchImageViewActivity.class, zoom).setup().get();
        View image = single.findViewById(R.id.img);
        float fitted = scaleOf(image);
        pinchOut(image);
        // The fingers spread 1.6×, while the check only asks for more than 1.2× the fitted scale.
        assertTrue(scaleOf(image) > fitted * 1.2f);
    }

    @Test
    public void screenLeftBeforeTheStorageAnswerCloses_aQuietRequestIsDeniedWithoutWarning() {
        // no storage permission: the screen waits for the dialog's answer, and the user leaves
        Robolectric.buildActivity(ImageFullscreenActivity.class).setup().pause().stop().destroy();

        SingleTouchImageViewActivity activity = Robolectric.buildActivity(SingleTouchImageViewActivity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        // Request code 7 with the third argument false, followed by a hand-fed denial, because
        // Robolectric does not answer permission requests itself.
        activity.requestCustomPermission(camera, 7, false);
        activity.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs anything posted to the main looper, so a snackbar queued by the denial would
        // already be attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void videoScreenPlaysItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra(VideoViewActivity.VIDEO_URL, "https://example.com/intro.mp4");
        VideoView video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get().findViewById(R.id.video_view);
        assertEquals("https://example.com/intro.mp4", shadowOf(video).getVideoURIString());
        // START is the shadow's state once start() has been called on the VideoView.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
