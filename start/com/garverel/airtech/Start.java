/*
 * Follows the chain of startActivity calls that Robolectric records: each started intent is popped
 * and built as a real activity until none is left, so the last one built is the screen the app
 * settles on. The stub server is stopped in finally, so it is shut down even when a step throws.
 */
package com.garverel.airtech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garverel.airtech.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import airtechstub.StubServer;

/**
 * Starts the app under Robolectric, with the stub server and its sample data, the way a phone
 * would: it launches the launcher and each activity the app starts, then prints the texts of the
 * screen shown and draws it to target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The port comes from the system property stub.port, read with Integer.getInteger.
        StubServer server = StubServer.start(Integer.getInteger("stub.port"), "stubs/sample-data.tsv");
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The loop ends when no started intent is left; each newly built activity may start
            // another, for example MainActivity starting LoginActivity when there is no login.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            // Runs the main looper's pending work so that posted updates are done before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so Android ignores the quality value of 100 for it.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Drawn to target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints visible views depth-first; a hidden view's children are skipped with it. An empty
     * TextView prints its hint in brackets, or "[null]" when it has none.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
