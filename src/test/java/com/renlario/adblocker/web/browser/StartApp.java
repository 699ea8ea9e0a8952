/*
 * Starts the app in Robolectric and shows what each screen looks like. It loads the activity named
 * by the "activity" property, or the splash screen by default, first giving the media retriever
 * the bundled clip's size. It then follows up to three activity hops: each activity is shown,
 * given 3 s of looper time, and the activity it started is built next. Showing means printing the
 * visible view tree with ids and texts, then drawing a 480×800 screenshot into target/screenshots.
 */
package com.renlario.adblocker.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The program's start under its host (Robolectric), not a test of a job: launches the launcher activity (or the one
 * named by -Dactivity=Name), lets its delays pass, follows the activities it starts, prints each one's visible view
 * tree with texts and saves a screenshot under target/screenshots. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "SplashScreenActivity");
        Class<?> cls = null;
        // Prefixes are tried in order; the empty one at the end lets a fully qualified class name
        // work as given.
        for (String pkg : new String[]{"com.renlario.adblocker.web.browser.", "com.renlario.fast.web.browser.",
                "com.renlario.fast.web.browser.utils.", ""}) {
            try {
                cls = Class.forName(pkg + name);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (cls == null) throw new IllegalArgumentException("no activity " + name);
        // Runs before any activity is built, so a retriever opened while the app starts already
        // finds the size.
        hostVideoSize("Vid.mp4");
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        // Only hops 0 to 2 call show, so a fourth activity, if one is started, is built but never
        // printed.
        for (int hop = 0; hop < 3 && activity != null; hop++) {
            show(activity);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // Stops when nothing was started, or when the started intent names no component.
            if (next == null || next.getComponent() == null) break;
            System.out.println("-> starts " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    /**
     * The host decodes no media: it tells what a device's retriever reads of the bundled clip, its size, from the
     * clip's own track header (tkhd, whose last two fields are width and height in 16.16 fixed point).
     */
    private static void hostVideoSize(String asset) throws Exception {
        // Turns a file descriptor and offset into the key "Vid.mp4@offset", so a retriever fed the
        // asset's descriptor resolves to the DataSource built below.
        DataSource.setFileDescriptorTransform((fd, offset) -> asset + "@" + offset);
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
        byte[] mp4 = new byte[(int) file.getLength()];
        try (DataInputStream in = new DataInputStream(file.createInputStream())) {
            in.readFully(mp4);
        }
        ByteBuffer bytes = ByteBuffer.wrap(mp4);
        // ISO-8859-1 maps each byte to one char, so the string index of "tkhd" is its byte offset.
        // The box begins at the 4-byte size field just before it, and end adds that size. For
        // example, "tkhd" at 100 with size 92 gives box 96 and end 188, so width sits at 180 and
        // height at 184.
        int box = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("tkhd") - 4, end = box + bytes.getInt(box);
        DataSource video = DataSource.toDataSource(asset + "@" + file.getStartOffset());
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(bytes.getInt(end - 8) >> 16));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(bytes.getInt(end - 4) >> 16));
    }

    private static void show(Activity activity) throws Exception {
        // About one second of real time, with the looper idled after every pause.
        for (int i = 0; i < 20; i++) { // lets background inflation and tasks post their results
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        // Exact 480×800 specs force one layout size whatever the views ask for, to match the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Named after the activity's simple name, so each run overwrites the previous screenshot.
        File file = new File(dir, "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are named, so NO_ID and negative ids print nothing.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    /**
     * Falls back to the number when the id has no resource entry name, in which case
     * getResourceEntryName throws.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
