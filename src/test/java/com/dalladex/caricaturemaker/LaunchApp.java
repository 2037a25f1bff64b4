/*
 * Starts whichever activity the manifest names as the launcher, waits until its first app image
 * has a drawable, then draws the whole window into a bitmap and saves it as a PNG.
 */
package com.dalladex.caricaturemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity with the promo
 * server stand-in and writes the screen it shows to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Both steps run before the activity is built, so it starts with the promo.server property
        // already set and storage permission already granted.
        TestSupport.usePromoServer();
        TestSupport.grantStorage();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the manifest's launcher entry; if the package has none,
        // this is null and the next line fails with a NullPointerException.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size by the time it is drawn.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        ImageView firstApp = activity.findViewById(R.id.app_id1);
        // idleUntil runs the main looper until the image has a drawable, and fails after 15
        // seconds if it never gets one.
        TestSupport.idleUntil(() -> firstApp.getDrawable() != null);
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the laid-out window has zero width or height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored; the relative path
            // resolves against the working directory, and the write fails if the target folder
            // does not exist.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
