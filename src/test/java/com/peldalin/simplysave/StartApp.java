/*
 * Boots one app activity under Robolectric with native graphics and reports what it shows. A page
 * activity is started through PageShell, and its active fragment's page name and URL are printed;
 * any other activity is set up directly and the main looper is idled so posted work has run. Texts
 * are then gathered by walking the decor view recursively, and the same view tree is laid out at a
 * fixed 1080 by 1920 size and drawn into a bitmap that is written out as PNG.
 */
package com.peldalin.simplysave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.ui.PageActivity;
import com.quadaza.mowbly.android.ui.PageShell;
import com.quadaza.mowbly.android.ui.PageView;

import localservices.LocalServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the local stand-in of the chat-bot's outside services
 * ({@link LocalServicesServer}), boots the application and its launcher activity (or the
 * activity named by -Dstart.activity) under Robolectric, runs until the first page is open,
 * prints the page's name, URL and visible texts and writes a screenshot (-Dstart.screenshot,
 * default target/start-screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServicesServer.start();
        // Without the start.activity property the launcher page activity is started.
        String name = System.getProperty("start.activity", "com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity");
        // An unknown class name throws ClassNotFoundException and a class that is not an Activity
        // throws ClassCastException, either of which fails the run before anything starts.
        Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);
        Activity activity;
        if (PageActivity.class.isAssignableFrom(activityClass)) {
            // Page activities go through PageShell so that an active fragment exists to be read on
            // the next two lines.
            activity = PageShell.start(activityClass.asSubclass(PageActivity.class), null).get();
            Page page = ((PageActivity) activity).getActiveFragment().getPage();
            System.out.println("Open page: " + page.getName());
            System.out.println("URL: " + ((PageActivity) activity).getActiveFragment().getPageView().getUrl());
        } else {
            activity = Robolectric.buildActivity(activityClass).setup().get();
            // Idling the main looper runs work the activity posted during setup, so the texts read
            // below reflect it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Open activity: " + name);
        }
        System.out.println("Visible texts:");
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the decor view to the full 1080 by 1920 size, matching the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/start-screenshot.png"));
        // Try-with-resources closes the file even if compress throws; for PNG, which is lossless,
        // the quality value 100 has no effect.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The texts of the shown text views; a page view's texts are read from its page file, since
     * Robolectric's WebView renders nothing.
     */
    private static void printTexts(View view) throws Exception {
        // isShown also checks ancestors, so a hidden view is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Tested before ViewGroup, so a page view's child views are never walked; its texts come
        // only from its file.
        if (view instanceof PageView) {
            String url = ((PageView) view).getUrl();
            // Only file: URLs are read; a page loaded from anywhere else prints nothing.
            if (url != null && url.startsWith("file:")) {
                String html = new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
                // The DOTALL, greedy pattern drops everything from the first <head> to the last
                // </head> across lines, then each remaining tag becomes a line break, e.g.
                // "<p>Hi</p>" gives "\nHi\n", and "Hi" is printed.
                String body = html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", "\n");
                for (String line : body.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        System.out.println("  [page] " + line.trim());
                    }
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
