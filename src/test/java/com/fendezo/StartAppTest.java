/*
 * Launches the app's launcher activity through Robolectric as the manifest declares it. It draws
 * the window into a bitmap saved as a PNG and collects the texts of its visible views depth first.
 * The test passes when the PNG is not empty and the start screen shows the single_game string.
 */
package com.fendezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android does: the manifest's launcher intent, under the manifest's
 * application. Saves the screen to target/screenshots/start.png and prints the texts it shows.
 * Run alone: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartAppTest {

    @Test
    public void startsFromTheLauncherIntent() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The package manager answers from the manifest, so the launcher activity is whichever
        // class the manifest's launcher entry names.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible; idling the main
        // looper then runs posted layout work.
        final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        final View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the configured screen; under native
        // graphics mode draw() renders real pixels into it.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screenshots/start.png");
        // Creates target/screenshots if it is missing; the result is ignored, and the
        // FileOutputStream below fails if the directory could not be made.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Started " + app.getClass().getName() + " / " + launcher.getName()
                + "; screenshot " + file.getPath() + "; texts shown: " + texts);
        assertTrue(file.length() > 0);
        assertTrue(texts.contains(app.getString(R.string.single_game)));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
