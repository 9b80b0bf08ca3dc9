/*
 * Shows a swipeable tutorial in a ViewPager. When the FROM_CONNECTION extra is true, onCreate
 * builds a short one-page form and hides the hand image. Otherwise it builds one page per index,
 * using the fragment type for the current device type, and starts the hand animation. If no device
 * type is set, initFragments asks for one in a dialog, and each choice sets the type and runs
 * initFragments again. In the short form, both back and the button close the tutorial and open the
 * system Bluetooth settings.
 */
package com.lanvatec.am1000;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.lanvatec.am1000.tutorial.TutorialAM3100Fragment;
import com.lanvatec.am1000.tutorial.TutorialFragment;
import com.lanvatec.am1000.utils.ViewAnimator;

public class ActivityTutorial extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private Fragment[] mFragments;
	/**
	 * Page count for the full tutorial. onCreate sets it to 2 when FROM_CONNECTION is true.
	 */
	private int mPageCount = 19;
	public static String FROM_CONNECTION = "from_connection";
	private boolean fromConnection ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tutorial_activity);
		// An intent with no extras gives the full tutorial.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(FROM_CONNECTION)) {
			mPageCount = 2;
			fromConnection = true;
		}
		initFragments();
		if (!fromConnection){
			ViewAnimator.animate(getWindow().getDecorView().findViewById(
					android.R.id.content), this, false);
		} else {
			findViewById(R.id.img_hand).setVisibility(View.GONE);
		}
	}

	private void initFragments() {
		Log.d("RBM", "Initfragments");
		/* Si deviceType sigue siendo no device, se vuelve a preguntar */
		if (AMAplication.deviceType != AMAplication.DeviceType.NO_DEVICE) {

			// In the short form this array is replaced by a one-element array just below.
			mFragments = new Fragment[mPageCount];
			// The short form builds one page (tutorial index 1 with the flag set); both forms
			// go into the pager.
			if (fromConnection){
				mFragments = new Fragment[1];
				mFragments[0] = TutorialFragment.newInstance(1, true);
			} else {
				for (int i = 0; i < mPageCount; i++) {
					if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) mFragments[i] = TutorialFragment.newInstance(i);
					else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) mFragments[i] = TutorialAM3100Fragment.newInstance(i);
				}
			}

			mPager = (ViewPager) findViewById(R.id.w_tutorial_pager);
			mPager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
			mPager.setOnPageChangeListener(this);
			// Keeps up to three pages on each side of the current one alive, so nearby pages are
			// not rebuilt on every swipe.
			mPager.setOffscreenPageLimit(3);
		} else {
			Log.d("RBM", "Device Type No_device");

			/* Se abre un pop-up para poder cambiar el tipo de dispositivo */
			AlertDialog.Builder deviceChangeDialog = new AlertDialog.Builder(this);
			deviceChangeDialog.setTitle("Selecccione el dispositivo:")
					.setPositiveButton("AM3100", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AMAplication.deviceType = AMAplication.DeviceType.AM3100;
							// The type is now set, so this second call takes the branch that
							// builds the pager.
							initFragments();
						}
					}).setNegativeButton("AM1000", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AMAplication.deviceType = AMAplication.DeviceType.AM1000;
					initFragments();
				}
			}).show();		}
	}

	@Override
	public void onBackPressed() {
		// In the short form, back also opens the Bluetooth settings before the default back
		// handling runs.
		if(fromConnection){
			goToBTSettings();
		}
		super.onBackPressed();
	}

	class TutorialAdapter extends FragmentPagerAdapter {

		public TutorialAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initFragments, not new ones.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any page change stops the hand animation started in onCreate.
		ViewAnimator.stopAndHideAnimation();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void onBTSettingsBtnClick(View view) {
		goToBTSettings();

	}

	private void goToBTSettings() {
		// The tutorial finishes first, so back from the Bluetooth settings does not return to it.
		finish();
		Intent intentBluetooth = new Intent();
		intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intentBluetooth);
	}
}
