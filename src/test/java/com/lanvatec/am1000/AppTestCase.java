package com.lanvatec.am1000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatec.am1000.stub.AmplifierStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared start for the tests: the app is launched as its host does (launcher intent of the
 * manifest), with the amplifier stand-in bonded, and the main looper is idled while the stand-in's
 * threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmplifierStandIn.DeviceShadow.class)
public abstract class AppTestCase {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void freshStatics() {
        // AMAplication keeps its chat service and the device type in static fields, which outlive
        // one test's Application.
        ReflectionHelpers.setStaticField(AMAplication.class, "mChatService", null);
        controllers.clear();
        AMAplication.deviceType = AMAplication.DeviceType.NO_DEVICE;
    }

    @Before
    public void freshTaskQueue() {
        // Device tasks that earlier tests left running (an attenuation task looping, a read waiting
        // for a reply) sit in the one static serial AsyncTask queue: each test gets its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "AsyncTask of " + getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        }));
    }

    @Before
    public void freshEventBus() {
        // The default EventBus is static too: activities an earlier test left resumed would still
        // get this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, started by the launcher intent as the host does. */
    protected static ActivityMain launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(ActivityMain.class, intent);
    }

    /** Launches the app and waits until it has identified the bonded amplifier. */
    protected static ActivityMain launchAndIdentify() throws InterruptedException {
        ActivityMain main = launch();
        idleUntil(() -> AMAplication.deviceType != AMAplication.DeviceType.NO_DEVICE);
        return main;
    }

    /** Types a name into the name dialog on screen (the app's export and save dialogs), then OK. */
    protected static void enterName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the file with this name in the import dialog on screen. */
    protected static void pickFile(String name) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no file " + name);
    }

    /** A finger drag over a level control, by this many of its 20 dp steps (right is positive). */
    protected static void dragLevel(View control, float steps) {
        float dx = steps * 20 * control.getResources().getDisplayMetrics().density;
        float x = control.getWidth() / 2f, y = control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (at most about ten seconds). */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Idles the main looper until done holds, at most about this many seconds (long device jobs). */
    protected static void idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** The activity that the last startActivity call asked for, built and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(cls.getName()))
            throw new AssertionError("not started: " + cls.getSimpleName() + " (got " + next + ")");
        controllers.get(from).pause();
        // A real link answers the reads a screen sends from onCreate after the screen is up.
        AmplifierStandIn.holdReplies(true);
        try {
            T activity = start(cls, next);
            idle();
            return activity;
        } finally {
            AmplifierStandIn.holdReplies(false);
        }
    }

    /** The activity is created and resumed as the system does; pause() and the rest go through it. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    protected static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
