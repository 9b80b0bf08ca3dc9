/*
 * Runs the app's launcher activity under Robolectric from a plain main(). main() stores the bonded
 * device names and the graphics mode as system properties, runs the start test through JUnitCore
 * and exits with 0 or 1. The test bonds those names through AmplifierStandIn, builds the activity,
 * and pumps the main looper until a device type is known or a picker dialog shows. It then prints
 * the visible texts of the action bar, the content view and any dialog, and under native graphics
 * draws them into a PNG.
 */
package com.lanvatec.am1000.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would, under Robolectric: the manifest's Application and launcher
 * activity, with the amplifier stand-in switched on and bonded under the names given on the command
 * line (default AM1000-1234). Prints what the screen shows, and on Linux x86_64 writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmplifierStandIn.DeviceShadow.class)
public class AppStart {

    // The test runs in Robolectric's own class loader: main() hands it its values as properties.
    private static final String NAMES = "am.bonded";

    public static void main(String[] args) {
        // Names are joined with commas here and split on commas in start(), so args "A" "B" become
        // "A,B" and then two names again; a name containing a comma would split in two.
        System.setProperty(NAMES, args.length > 0 ? String.join(",", args) : "AM1000-1234");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Native graphics is chosen only on Linux x86_64; start() checks this same property before
        // taking the screenshot.
        if ("Linux".equals(System.getProperty("os.name"))
                && System.getProperty("os.arch").matches("amd64|x86_64"))
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        // Each failure's stack trace goes to stderr, and the exit status tells a calling script
        // whether the run passed.
        Result result = new JUnitCore().run(AppStart.class);
        if (!result.wasSuccessful()) result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Read back from the property because Robolectric loads this class again in its own
        // loader; the default matches main()'s for runs started without main().
        String[] names = System.getProperty(NAMES, "AM1000-1234").split(",");
        AmplifierStandIn.bond(names);
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launch intent, so it follows whatever the
        // manifest declares as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The app connects and identifies the device on its own; a picker stops that for a choice.
        for (int i = 0; i < 500; i++) {
            // Each pass delivers pending main-thread messages, such as Bluetooth state changes
            // posted to the handler, then sleeps 20 ms so background threads can advance. 500
            // passes give about 10 s plus the idle time.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (AMAplication.deviceType != AMAplication.DeviceType.NO_DEVICE
                    || (dialog instanceof AlertDialog && dialog.isShowing())) break;
            Thread.sleep(20);
        }
        // One more idle delivers messages posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Bonded: " + String.join(", ", names));
        System.out.println("Connected: " + ((AMAplication) app).isConnected()
                + ", device type: " + AMAplication.deviceType);
        System.out.println("Action bar: " + (activity.getActionBar() == null ? "none"
                : texts(activity.getActionBar().getCustomView())));
        System.out.println("Screen: " + texts(activity.findViewById(android.R.id.content)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                // Items exist only when the dialog was built with a list, such as a device picker.
                if (alert.getItems() != null)
                    System.out.println("Dialog items: " + String.join(" | ", toStrings(alert.getItems())));
            }
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
            screenshot(activity.getWindow().getDecorView(), dialog);
    }

    /**
     * Joins visible texts, e.g. TextView "Title" | Button "OK"; a tree without any text prints
     * (nothing).
     */
    private static String texts(View view) {
        StringBuilder s = new StringBuilder();
        collect(view, s);
        return s.length() == 0 ? "(nothing)" : s.toString();
    }

    private static void collect(View view, StringBuilder s) {
        // A view that is not VISIBLE cuts off its whole subtree, so only what the user could see
        // is listed.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (s.length() > 0) s.append(" | ");
            s.append(view.getClass().getSimpleName()).append(" \"")
                    .append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), s);
    }

    private static String[] toStrings(CharSequence[] items) {
        String[] out = new String[items.length];
        for (int i = 0; i < items.length; i++) out[i] = items[i].toString();
        return out;
    }

    private static void screenshot(View decor, Dialog dialog) throws Exception {
        // The decor must be laid out: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // The dialog window is centred over the activity's decor, the way a dialog appears on
            // screen.
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
