/*
 * Checks the tutorial screen in each of its three entry routes. From the settings list with a
 * known device type, it shows that type's pages. From the connection screen's Tutorial button with
 * no known type, a picker chooses the type first. After a scan that finds no amplifier, it opens
 * as a one-page short form that leads to Bluetooth settings. swipeThroughAllPages walks the 19
 * pages and checks their image, title and text, page reads a fragment from the pager's adapter,
 * and buttonWithText finds a button in a view tree by its label.
 */
package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatec.am1000.stub.AmplifierStandIn;
import com.lanvatec.am1000.tutorial.TutorialAM3100Fragment;
import com.lanvatec.am1000.tutorial.TutorialFragment;
import com.lanvatec.am1000.utils.AMCommand;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The tutorial: its 19 pages per device type, the device picker and the short form after a failed scan. */
public class TutorialTest extends AppTestCase {

    @Test
    public void tutorialFromSettingsShowsTheDevicesPages() throws Exception {
        AmplifierStandIn.bond("AM1000-1234");
        ActivityMain main = launch();
        // Waiting for the identified type makes the tutorial open the AM1000 pages, whose fragment
        // type is checked by the swipe below.
        idleUntil(() -> AMAplication.deviceType == AMAplication.DeviceType.AM1000);
        main.findViewById(R.id.w_view_activity_main_but_settings).performClick();
        ActivitySettings settings = startNext(main, ActivitySettings.class);
        ListView rows = (ListView) settings.findViewById(R.id.w_activity_settings_liv);
        // The tutorial is expected as the first settings row.
        assertEquals(settings.getString(R.string.txt_tutorial_low), ((AMCommand) rows.getAdapter().getItem(0)).getName());
        shadowOf(rows).performItemClick(0);
        // Frames only when the clock is moved, so the hint hand is seen while it runs.
        ShadowChoreographer.setPaused(true);
        ActivityTutorial tutorial = startNext(settings, ActivityTutorial.class);
        // After 500 ms of main-looper time the hint hand's animation must have started but not yet
        // ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View hand = tutorial.findViewById(R.id.img_hand);
        assertTrue("the hint hand runs", hand.getAnimation().hasStarted() && !hand.getAnimation().hasEnded());
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.w_tutorial_pager);
        // A page change without smooth scrolling is enough to clear the hand's animation and hide
        // it.
        pager.setCurrentItem(1, false);
        assertNull("the first page change stops the hint hand", hand.getAnimation());
        assertEquals(View.GONE, hand.getVisibility());
        // Frames run again so the remaining pages lay out normally during the swipe.
        ShadowChoreographer.setPaused(false);
        swipeThroughAllPages(tutorial, TutorialFragment.class);
        // Position 18 is the last of the 19 pages; only there is the end button expected visible,
        // and pressing it finishes the tutorial.
        View last = page(pager, 18).getView();
        Button end = (Button) last.findViewById(R.id.btn_end_tuto);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void withNoDeviceTypeThePickerAsksFirst() throws Exception {
        // No amplifier: the failed scan opens the short form, whose picker is left with Back, and
        // Back on the short form goes to the system Bluetooth settings. Back in the app, the
        // second failed scan shows the connection screen, whose Tutorial button opens the full
        // tutorial.
        AmplifierStandIn.bond();
        // With no amplifier bonded, the scan fails and the main screen starts the short form,
        // taken here by startNext.
        ActivityMain main = launch();
        idle();
        ActivityTutorial shortForm = startNext(main, ActivityTutorial.class);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shortForm.onBackPressed();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(shortForm).getNextStartedActivity().getAction());
        assertTrue(shortForm.isFinishing());
        // Resuming the main screen stands for coming back from the system Bluetooth settings,
        // which leads to the second failed scan.
        controller(main).resume();
        idle();
        main.onBackPressed(); // blocked: the connection screen stays
        idle();
        // The button is searched for by its label under the connection screen's root view.
        buttonWithText(main.findViewById(R.id.w_view_activity_main_rel_root), R.string.txt_tutorial_low).performClick();
        ActivityTutorial tutorial = startNext(main, ActivityTutorial.class);
        idle();

        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // The picker's positive button is labelled AM3100 and the negative one AM1000. Choosing
        // AM3100 sets the device type and leads to the AM3100 page fragments.
        assertEquals("AM3100", picker.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("AM1000", picker.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AMAplication.DeviceType.AM3100, AMAplication.deviceType);
        swipeThroughAllPages(tutorial, TutorialAM3100Fragment.class);
    }

    @Test
    public void afterAScanWithNoDeviceTheShortFormLeadsToBluetoothSettings() throws Exception {
        AmplifierStandIn.bond();
        ActivityMain main = launch();
        idle();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        // The start intent carries FROM_CONNECTION set to true, which marks the short form.
        assertTrue(asked.getBooleanExtra(ActivityTutorial.FROM_CONNECTION, false));
        ActivityTutorial tutorial = startNext(main, ActivityTutorial.class);
        idle();
        // The short form never shows the hint hand.
        assertEquals(View.GONE, tutorial.findViewById(R.id.img_hand).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.w_tutorial_pager);
        assertNotNull("the short form has a pager adapter", pager.getAdapter());
        // The short form's pager holds a single page, titled with the connection text.
        assertEquals(1, pager.getAdapter().getCount());
        View page = page(pager, 0).getView();
        assertEquals(tutorial.getString(R.string.connection), text(page, R.id.w_tuto_title));
        Button btSettings = (Button) page.findViewById(R.id.w_tuto_btn_bt_settings);
        assertEquals(View.VISIBLE, btSettings.getVisibility());
        btSettings.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(tutorial).getNextStartedActivity().getAction());
        assertTrue(tutorial.isFinishing());
    }

    /** Goes page by page with the pager; each page shows its title, text and image. */
    private static ViewPager swipeThroughAllPages(ActivityTutorial tutorial, Class<?> pageType) {
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.w_tutorial_pager);
        // Both device types have 19 pages, and each position is checked after an idle so its
        // fragment view exists.
        assertEquals(19, pager.getAdapter().getCount());
        for (int i = 0; i < 19; i++) {
            pager.setCurrentItem(i, false);
            idle();
            Fragment fragment = page(pager, i);
            assertEquals(pageType, fragment.getClass());
            View page = fragment.getView();
            assertNotNull("page " + i + " image", ((ImageView) page.findViewById(R.id.w_tuto_imv)).getDrawable());
            // Page 0 is not checked for a title, and pages 4 and 10 are not checked for text.
            if (i != 0)
                assertFalse("page " + i + " title", text(page, R.id.w_tuto_title).isEmpty());
            if (i != 4 && i != 10)
                assertFalse("page " + i + " text", text(page, R.id.w_tuto_tev).isEmpty());
        }
        return pager;
    }

    /** The pager's own fragment for that position. */
    private static Fragment page(ViewPager pager, int position) {
        // The cast fails with a ClassCastException if the pager uses any other adapter type.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Button buttonWithText(View root, int textId) {
        // Searches depth first, checking a view before its children, and returns the first button
        // whose text equals the label. It returns null if there is none.
        String wanted = root.getContext().getString(textId);
        if (root instanceof Button && ((Button) root).getText().toString().equals(wanted))
            return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) root).getChildAt(i), textId);
                if (found != null)
                    return found;
            }
        return null;
    }
}
