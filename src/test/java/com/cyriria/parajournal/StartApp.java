/*
 * Runs the launcher screen once in a Robolectric device with native graphics, so that drawing the
 * decor view gives real pixels. A local forecast server reads observations.csv, and its address
 * reaches the program through the weather.server system property before the activity is built.
 * After setup and one pass of the main looper, the screen is drawn to a PNG and its visible texts
 * and menu titles are printed.
 */
package com.cyriria.parajournal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import darksky.ForecastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (see README): starts the forecast stand-in and points the
 * program at it, launches the activity the manifest marks as LAUNCHER, lets it settle, saves
 * target/start-screen.png and prints the texts on the screen.
 * Not part of the test run; started with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForecastServer forecast = new ForecastServer(new File("stubs/darksky/observations.csv"));
        // Set before the launcher activity is built, so the address is in place when the activity
        // starts.
        System.setProperty("weather.server", forecast.address());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs only what is already posted to the main looper, unlike AppTest.idle, which also
        // waits for AsyncTask work.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Uses the size setup() gave the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.getName() + " with " + context.getClass().getSimpleName());
        printTexts(screen);
        // Null when the activity built no options menu; the loop then prints nothing.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Forecast stand-in: " + forecast.address());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the visible children of a hidden
        // group are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
