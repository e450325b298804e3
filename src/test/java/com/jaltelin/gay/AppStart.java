/*
 * Walks the screens the app opens from launch. It starts BootstrapActivity and, for up to five
 * screens, prints each visible text, saves a 480x800 PNG and builds the next activity the screen
 * started. The walk ends early when nextStarted times out, meaning no further screen was opened.
 */
package com.jaltelin.gay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the service stand-in, then AnalyticsApplication and the launcher BootstrapActivity,
 * following the screens the app opens; prints what each shows and saves target/screen-N-Name.png.
 * Not part of the test run: `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The device id can be set with -DandroidId=...; it is "start" when unset.
        androidId(System.getProperty("androidId", "start"));
        Activity screen = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        for (int n = 1; n <= 5; n++) {
            show(n, screen);
            Intent next;
            try {
                next = nextStarted(screen);
            } catch (AssertionError timedOut) {
                break;
            }
            // Loads the started component's class and checks that it is an Activity, so it can be
            // built like the first screen.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        // Renders at a fixed 480x800; measuring with EXACTLY forces the root to that size before
        // layout and drawing.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // Files are named by step and class, for example target/screen-2-RegisterActivity.png.
        File png = new File("target/screen-" + n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png + ")");
    }

    private void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed, indented beneath the screen name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
