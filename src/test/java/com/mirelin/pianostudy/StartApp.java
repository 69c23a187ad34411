package com.mirelin.pianostudy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the stand-in backend, then the app opened the way a user
 * opens it, through the manifest's launcher intent; the screen is saved to target/start.png.
 * -Dstart.loggedIn=true starts with the seed student's token saved.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Boolean.getBoolean reads a system property, so the app starts logged out unless
     * start.loggedIn is exactly "true" (case ignored).
     */
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.loggedIn")) {
            loggedIn();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launcher entry, so changing the launcher there
        // changes what this starts.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        // Calls idle() every 50 ms for 3 s of wall-clock time, so replies from the backend thread
        // that arrive after launch are handled before the screen is drawn.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reports only the first activity the launched one started, with its url extra if any.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("backend " + server.url() + "; opened " + activity.getClass().getName()
                + (next == null ? "" : ", which opened " + next.getComponent().getClassName() + " " + next.getStringExtra("url"))
                + "; screen saved to " + png.getAbsolutePath());
    }
}
