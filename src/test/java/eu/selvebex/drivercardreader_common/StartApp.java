/*
 * Starts the manifest's Application and launcher activity under Robolectric and writes the drawn
 * window to a PNG, printing the classes used and the file's path.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: the Application that the manifest names
 * (SelvebexApplicationFree, built and started by Robolectric), then the manifest's launcher
 * Activity from the launcher intent. Writes a picture of the screen to target/screens/main.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        // Drains work posted during startup, so dialogs or views added then also appear in the
        // picture.
        ShadowLooper.idleMainLooper();

        View decor = main.getWindow().getDecorView();
        // The window size follows the qualifiers: 411 by 891 dp at xxhdpi (3x) makes roughly 1233
        // by 2673 pixels; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is created when missing and kept when it already exists; an earlier
        // picture of the same name is overwritten.
        dir.mkdirs();
        File png = new File(dir, "main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Application " + app.getClass().getName() + ", launcher " + launch.getComponent().getClassName() + ", screen " + png.getAbsolutePath());
    }
}
