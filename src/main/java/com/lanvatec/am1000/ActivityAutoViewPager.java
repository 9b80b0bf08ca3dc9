/*
 * Runs the auto mode screen as a four-page pager: cluster grid, level selection, level bar chart
 * and gain status chart, built once into a fragments array that the adapter hands out. The user
 * picks clusters on the grid, moves to the level page and starts a run with onButStart, which
 * builds device-specific auto-mode commands. Device replies arrive in onAmResult: SEND_END leads
 * to a cluster error read, which either reruns the cluster with the level-difference flag off or
 * reads the LTE state, and READ_CONFIG stores the configuration and fills both charts.
 * Attenuation, gain and LTE changes share one GainTask, reused while it is alive and waiting and
 * otherwise started anew. Page moves are gated by canMove, BLOCK_PAGE and a check that at least
 * one cluster is selected.
 */
package com.lanvatec.am1000;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvatec.am1000.autolevel.FragmentAutoLevel;
import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.cluster.FragmentAutoCluster;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ChangePageEvent;
import com.lanvatec.am1000.events.ConfigEvent;
import com.lanvatec.am1000.events.LTEEvent;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.ConfigType;
import com.lanvatec.am1000.utils.ConfigurationDialog;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.ErrorManager;
import com.lanvatec.am1000.utils.NonSwipeableViewPager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ActivityAutoViewPager extends BaseActivity implements 
											ViewPager.OnPageChangeListener,
											FragmentBarChart.BarListener{

	/**
	 * Page indices double as positions in the fragments array. BLOCK_PAGE equals PAGE_INFO: the
	 * page the pager is pulled back from while canMove is false.
	 */
	public static final int PAGE_GRID = 0;
	public static final int PAGE_LEVEL = 1;
	public static final int PAGE_INFO = 2;
	public static final int PAGE_GAIN_STATUS = 3;
	public static final int BLOCK_PAGE = 2;
	public static final int NUM_FRAGMENTS = 4;

	final private String TAG = getClass().getSimpleName();
	private int mCurrentPage;
	private AlertDialog mClusterDialog;
	/**
	 * Filled once by setContentFragments; the adapter returns these same instances instead of
	 * creating new ones.
	 */
	private Fragment[] fragments = new Fragment[NUM_FRAGMENTS];

	private NonSwipeableViewPager mPager; 
	private Button mButInfo;
	private boolean fromImportConfig;
	/**
	 * Set by the CMD_READ_AUTOCLUSTER_ERROR reply; READ_CONFIG checks it before applying a
	 * configuration.
	 */
	private int[] errorAutoclusterResult;
	private FragmentAutoLevel mAutoLvl;

	/**
	 * Set true by onButStart and SEND_END, and reset to false each time the level page is selected
	 * with clusters chosen.
	 */
	private boolean canMove = false;
	/**
	 * Both are cleared by onGainChange so that a later READ_CONFIG stays on the current page and
	 * hides the chart toggle. The auto level button sets them back to true.
	 */
	private boolean needToChangePage = true;
	private boolean needToShowToggleBtn = true;

	private FragmentBarChart mFragmentBarChartGain;
	/**
	 * Shared by every attenuation, gain and LTE command in this activity.
	 */
	private GainTask mGainTask;
	
	private boolean isFromFile;
	private String pathFile;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_auto_viewpager);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mCurrentPage = PAGE_GRID;
        setActionBar(AUTO, PAGE_GRID);
        
        mPager = (NonSwipeableViewPager) findViewById(R.id.w_view_activity_atuo_viewpager_pager);
        mButInfo = (Button) findViewById(R.id.w_activity_auto_viewpager_but_info);
		// The launching intent must carry extras. These two values are passed only to the grid
		// fragment.
		isFromFile = getIntent().getExtras().getBoolean(IS_FROM_FILE);
		pathFile = getIntent().getExtras().getString(PATH_FILE);
        mPager.setSwipe(true);
        mPager.setOnPageChangeListener(this);
        // getItem reads the fragments array, which setContentFragments fills at the end of
        // onCreate.
        mPager.setAdapter(new AdapterPagerStep(getSupportFragmentManager()));
        // Reset on entry. It is set again from the CMD_READ_LTE reply or by the LTE button.
        AMAplication.lteActive = false;
        
        ConfigInfo.getInstance().setAM3100configAttenuators();
        setContentFragments();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClose(View v) {
		Log.d("RBM","OnClose!!");
		// The map lookup can be null for a page the adapter does not hold. The && order means
		// isLoading is called only while the level page is current.
		FragmentAutoLevel autoLevel = (FragmentAutoLevel)((AdapterPagerStep)mPager.getAdapter()).getFragment(PAGE_LEVEL);
		
		// While a run is loading, close stops the running tasks and hides the spinner but keeps
		// the activity open.
		if(mPager.getCurrentItem() ==  PAGE_LEVEL && autoLevel.isLoading()) {
			((AMAplication)getApplication()).stopTasks();
			autoLevel.setVisibleLoadingLayout(false);
		}
		else {
			stopGraphTimers();
			super.onClose(v);
		}
	}
	
	/**
	 * Stops any gain task, allows leaving the blocked page, shows the loading layout and locks
	 * swiping before the run starts with the level-difference flag set to true.
	 */
	public void onButStart(View v) {
		if(mGainTask != null) {
			mGainTask.stopTask();
			mGainTask.cancel(true);
		}
		canMove = true;
		FragmentAutoLevel autoLevel = (FragmentAutoLevel)((AdapterPagerStep)mPager.getAdapter()).getFragment(PAGE_LEVEL);
		autoLevel.setVisibleLoadingLayout(true);
		mPager.setSwipe(false);
		
		// Nothing is sent when the channel list is null or empty. Device types other than the two
		// below also send nothing.
		if(AMAplication.mAutoListChannels != null && !AMAplication.mAutoListChannels.isEmpty()) {
				if(autoLevel != null) {
					if(AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
						((AMAplication)getApplication()).startAutoCluster(
							CommandHelper.prepareAutoModeCommands(AMAplication.mAutoListChannels, autoLevel.getLevel(), true));
					}
					else if(AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
						((AMAplication)getApplication()).startAutoCluster(
							CommandHelper3100.prepareAutoModeCommands(AMAplication.mAutoListChannels, autoLevel.getLevel(), true));
					}
				}
		}
	}
	
	/**
	 * ADD moves forward only when a cluster is selected and otherwise shows the dialog and returns
	 * to the grid. SUB steps back one page.
	 */
	public void onEvent(ChangePageEvent event) {
		if(event.getType() == ChangePageEvent.ChangePageType.ADD) {
			if(!AMAplication.isInAutoAnyClusterSelected()) {
				// Any earlier dialog is dismissed so that only one is shown at a time.
				if(mClusterDialog != null) 
					mClusterDialog.dismiss();
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
					mClusterDialog = dBuilder.
										setTitle(getString(R.string.txt_no_Clusters_selected)).
										setMessage(getString(R.string.txt_select_clusters)).
										show();
				mPager.setCurrentItem(PAGE_GRID);
			}
			else {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		}
		else if(event.getType() == ChangePageEvent.ChangePageType.SUB) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	public void onEvent(ConfigEvent event) {
		// The current task is reused only if it exists, is not cancelled and is waiting. Otherwise
		// a new attenuation task replaces it.
		if(mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting())
			mGainTask = ((AMAplication)getApplication()).startAttenuation();
		switch (event.getType()) {
			// The three preamps map to channels 17, 16 and 15, and the value is inverted against
			// 20. For example, a dialog value of 5 on UHF1 sends prepareAttenuation(17, 15).
			case UHF1_PREAMP:
				mGainTask.
					setTask(CommandHelper.prepareAttenuation(17, 20-event.getValue()));
				break;
			case UHF2_PREAMP:
				mGainTask.
				setTask(CommandHelper.prepareAttenuation(16, 20-event.getValue()));
				break;
			case UHF3_PREAMP:
				mGainTask.
				setTask(CommandHelper.prepareAttenuation(15, 20-event.getValue()));
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// mCurrentPage comes from onPageSelected. Any scroll while on the blocked page without
		// permission snaps the pager back to the level page.
		if(mCurrentPage == BLOCK_PAGE && !canMove) {
			 mPager.setCurrentItem(PAGE_LEVEL);
		}
	}

	@Override
	public void onPageSelected(int page) {
		// Stored before the switch so that onPageScrolled and onBackPressed see the new page.
		mCurrentPage= page;
		setActionBar(AUTO, page);
		switch (page) {
			case PAGE_GRID:
				mPager.setSwipe(true);
				break;
			case PAGE_LEVEL:
				// Reaching the level page with no cluster selected bounces to the grid. Otherwise
				// swiping is unlocked and canMove is cleared, so the chart page needs a new start
				// or SEND_END.
				if(!AMAplication.isInAutoAnyClusterSelected()) {
					if(mClusterDialog != null) 
						mClusterDialog.dismiss();
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
					mClusterDialog = dBuilder.
										setTitle(getString(R.string.txt_no_Clusters_selected)).
										setMessage(getString(R.string.txt_select_clusters)).
										show();
					mPager.setCurrentItem(PAGE_GRID);
				}
				else 
				{
					mPager.setSwipe(true);
					canMove = false;
				}
				break;
			case PAGE_INFO:
				mPager.setSwipe(false);
				break;
			case PAGE_GAIN_STATUS:
				// The gain status page swaps the action bar button for the finish button.
				getActionBar().getCustomView().findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
				getActionBar().getCustomView().findViewById(R.id.act_bar_finish_btn).setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void setContentFragments() {
		// Only the grid fragment receives the file flag and path. The two chart fragments are also
		// kept in fields so that READ_CONFIG can update them.
		fragments[PAGE_GRID] = FragmentAutoCluster.newInstance(isFromFile, pathFile);
		fragments[PAGE_LEVEL] = FragmentAutoLevel.newInstance();
		mFragmentBarChart = FragmentBarChart.newInstance(FragmentBarChart.BAR_CHART_CONFIG_LEVEL_AUTO);
		fragments[PAGE_INFO] = mFragmentBarChart;
		mFragmentBarChartGain = FragmentBarChart.newInstance(FragmentBarChart.BAR_CHART_CONFIG_GAIN_AUTO);
		fragments[PAGE_GAIN_STATUS] = mFragmentBarChartGain;
	}
	
	/**
	 * Keeps a position-to-fragment map of the pages it has handed out. getFragment returns null
	 * for a page that was never created or has been destroyed.
	 */
	public class AdapterPagerStep extends FragmentStatePagerAdapter {

		private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

		public AdapterPagerStep(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each page is recorded here when handed out and removed again in destroyItem.
			mPageReferenceMap.put(position, fragments[position]);
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        mPageReferenceMap.remove(Integer.valueOf(position));
	    }
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are just the index as text, "0" to "3".
			return position+"";
		}
	
		public Fragment getFragment(int key) {
	        return mPageReferenceMap.get(key);
	    }
		
		@Override
	    public int getItemPosition(Object object) {
			// Pushes the current toggle flag into each chart whenever positions are queried. The
			// super call keeps the page where it is.
			if(object instanceof FragmentBarChart) {
				((FragmentBarChart)object).setUp(needToShowToggleBtn);
			}
	        return super.getItemPosition(object);
	    }

	}
	
	@Override
	public void onBackPressed() {
		// On either chart page, back asks for confirmation, then stops the chart timers and
		// finishes the activity.
		if(mCurrentPage == PAGE_INFO || mCurrentPage == PAGE_GAIN_STATUS) {
			complain(getString(R.string.are_you_sure), getString(R.string.go_out_auto_mode), -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopGraphTimers();
					ActivityAutoViewPager.this.finish();
				}
			});
			
		}
		else if(!(mCurrentPage == PAGE_LEVEL && ((FragmentAutoLevel)fragments[PAGE_LEVEL]).isLoading())) {
			if(mCurrentPage > PAGE_GRID) {
				mPager.setCurrentItem(mCurrentPage-1);
			}
			else
				super.onBackPressed();
		}
	}
	
	@Override
	public void onAmResult(int command, Boolean result, Object obj) {
		super.onAmResult(command, result, obj);
		// The field is cleared on every result and fetched again from the adapter only in the
		// error, read-config and cluster-error cases; onBackPressed reads the level page from
		// fragments instead.
		mAutoLvl = null;
		switch (command) {
			case CommandHelper.CMD_ERROR:
				// A device error hides the level page spinner.
				mAutoLvl = (FragmentAutoLevel)((AdapterPagerStep)mPager.getAdapter()).getFragment(PAGE_LEVEL);
				mAutoLvl.setVisibleLoadingLayout(false);
				break;
			case CommandHelper.READ_CONFIG:
				Log.d("RBM","READ CONFIG");
				// With fromImportConfig false, nothing is stored unless cluster errors were read
				// first. With no error result yet, the case ends here.
				if(!fromImportConfig) {
					if(errorAutoclusterResult != null) {
						ErrorManager.checkErrors(errorAutoclusterResult, this);
					} else
						break;
				}
				AMAplication.lastMode = EngelProParams.AUTO;
				AMAplication.globalConfig = (ExportObject)obj;
				// Both values are forced to 10 before the charts read the global config.
				AMAplication.globalConfig.setVuhf(10);
				AMAplication.globalConfig.setBdiii(10);
				AMAplication.readLevelOutput = true;
				// runOnUiThread runs the block at once on the UI thread, or posts it there
				// otherwise, so the chart updates happen on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						detectTouch = true;
						mFragmentBarChart.setGlobalInfo();
						mFragmentBarChart.setUp(false);
						mFragmentBarChartGain.setGlobalInfo();
						mFragmentBarChartGain.setUp(needToShowToggleBtn);
						// False after a gain change, so the user stays on the gain page.
						if(needToChangePage)
							mPager.setCurrentItem(PAGE_INFO, true);
					}
				});
				mAutoLvl = (FragmentAutoLevel)((AdapterPagerStep)mPager.getAdapter()).getFragment(PAGE_LEVEL);
				mAutoLvl.setVisibleLoadingLayout(false);
				// The exception handling covers the case where the loading view is not in the
				// current layout, so findViewById returns null.
				try {
					findViewById(R.id.w_view_fragment_autolevel_lil_loading).setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			// End of the auto run: moving past the blocked page is allowed and the cluster error
			// read is sent, whose reply arrives as case CMD_READ_AUTOCLUSTER_ERROR.
			case CommandHelper.SEND_END:
				AMAplication.isFromImportConfig = false;
				canMove = true;
				Log.d(TAG, "SEND END");
					((AMAplication)getApplication()).doSettingCommand(
							new AMCommand(CommandHelper.CMD_READ_AUTOCLUSTER_ERROR, "Read cluster error", 
									CommandHelper.encapsulate(CommandHelper.convert("020B"), "0004")));
				break;
			case CommandHelper.CMD_READ_AUTOCLUSTER_ERROR:
				Log.d(TAG,"READ AUTOCLUSTER ERROR");
				// Each device type has its own parser. For other types the previous result stays
				// in place.
				if(AMAplication.deviceType == AMAplication.DeviceType.AM1000)
					errorAutoclusterResult = CommandHelper.getAutoclusterErrors((byte[])obj);
				else if(AMAplication.deviceType == AMAplication.DeviceType.AM3100)
					errorAutoclusterResult = CommandHelper3100.getAutoclusterErrors((byte[])obj);
				if(errorAutoclusterResult != null) {
					// A big level difference reruns the cluster at the same level with the
					// level-difference flag off. Any other result moves on to reading the LTE
					// state, and a null result ends the sequence.
					if(ErrorManager.thereIsABigLevelDifferenceError(errorAutoclusterResult)) { //level dif
						AMAplication.levelDiffActive = false;
						mAutoLvl = (FragmentAutoLevel)((AdapterPagerStep)mPager.getAdapter()).getFragment(PAGE_LEVEL);
						((AMAplication)getApplication()).startAutoCluster(AMAplication.deviceType == AMAplication.DeviceType.AM3100
								? CommandHelper3100.prepareAutoModeCommands(AMAplication.mAutoListChannels, mAutoLvl.getLevel(), AMAplication.levelDiffActive)
								: CommandHelper.prepareAutoModeCommands(AMAplication.mAutoListChannels, mAutoLvl.getLevel(), AMAplication.levelDiffActive));
					} else {
						((AMAplication)getApplication()).doSettingCommand(CommandHelper.prepareCommandToReadLte());
					}				
				}
				break;	
			case CommandHelper.CMD_READ_LTE:
				if(obj != null) {
					// 0 clears the LTE flag and 1 sets it; any other value leaves it as it was.
					// getInfo(true) is requested in every case.
					int lteState = CommandHelper.getLTEStateFromPayload((byte[])obj);
					if(lteState == 0) {
						AMAplication.lteActive = false;
					}
					else if(lteState == 1) {
						AMAplication.lteActive = true;
					}
					Log.d("RBM", "LTE => "+AMAplication.lteActive);
					((AMAplication)getApplication()).getInfo(true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared gain task so that no attenuation work outlives the activity.
		if(mGainTask != null) {
			mGainTask.stopTask();
			mGainTask.cancel(false);
		}
	}
	
	@Override 
	public void onResizedBar(int id, int value, int from) {
		// A negative id together with a negative value acts as a stop signal. Otherwise the value
		// is sent as given, without the inversion against 20 used for ConfigEvent.
		if(id<0 && value<0) {
			if(mGainTask != null) {
				mGainTask.stopTask();
				mGainTask.cancel(false);
			}
		}
		else {
			Log.d("RBM", "VALUUUUUUUEEEEEEE ==>> "+value);
			if(mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting())
				mGainTask = ((AMAplication)getApplication()).startAttenuation();
			mGainTask.
				setTask(CommandHelper.prepareAttenuation(id, value));
		}
	}

	@Override
	public void onAntenaClick(int id, boolean enable) {
	}

	@Override
	public void onGainChange(int gain) {
		// Channel 18 carries the gain, and the extra true argument selects the three-argument
		// attenuation command.
		needToChangePage = false;
		needToShowToggleBtn = false;
		if(mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting())
			mGainTask = ((AMAplication)getApplication()).startAttenuation();
		mGainTask.setTask(CommandHelper.prepareAttenuation(18,
				gain, true));
	}
	
	@Override
	public void onAM1000Connected(boolean isConnected) {
		if(!isConnected)
			((FragmentAutoLevel)fragments[PAGE_LEVEL]).setVisibleLoadingLayout(false);
		super.onAM1000Connected(isConnected);
	}
	
	public void onGainStatusConfigButtonsClick(View view) {
		switch (view.getId()) {
		case R.id.w_barchart_preamp1_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF1_PREAMP, this, 0);
			break;
		case R.id.w_barchart_preamp2_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF2_PREAMP, this, 0);
			break;
		case R.id.w_barchart_preamp3_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF3_PREAMP, this, 0);
			break;
		case R.id.w_lte_btn:
			if(mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting())
				mGainTask = ((AMAplication)getApplication()).startAttenuation();
			// Sends the opposite of the current LTE state, then flips the local flag before any
			// reply arrives and tells listeners. A later CMD_READ_LTE reply overwrites the flag.
			mGainTask.setTask(CommandHelper.prepareCommandToSwitchLTE(!AMAplication.lteActive));
			AMAplication.lteActive = !AMAplication.lteActive;
			EventBus.getDefault().post(new LTEEvent());
			break;	
		// These NO_SEND_COMMAND types are not matched by the ConfigEvent switch, so they set no
		// attenuation task there.
		case R.id.w_level_preamp1_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF1_PREAMP_NO_SEND_COMMAND, this, 0);
			break;	
		case R.id.w_level_preamp2_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF2_PREAMP_NO_SEND_COMMAND, this, 0);
			break;	
		case R.id.w_level_preamp3_btn:
			ConfigurationDialog.showDialog(ConfigType.UHF3_PREAMP_NO_SEND_COMMAND, this, 0);
			break;
		case R.id.w_level_gain_toggle_btn:
			// Switches between the two chart pages. From any other page it goes to the info page.
			mPager.setCurrentItem(mCurrentPage==PAGE_INFO ? PAGE_GAIN_STATUS: PAGE_INFO);
			break;
		case R.id.w_auto_level_btn:
			// Returns to the level page for a new run: timers and the gain task are stopped, both
			// flags are restored and the red text on the level chart is turned off.
			stopGraphTimers();
			if(mGainTask != null) {
				mGainTask.stopTask();
				mGainTask.cancel(true);
			}
			needToChangePage = true;
			needToShowToggleBtn = true;
			mPager.setCurrentItem(PAGE_LEVEL);
			((FragmentBarChart)fragments[PAGE_INFO]).getGraph().setNeedToShowRedText(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancels the timers of both bar charts; called before leaving auto mode or starting a new
	 * level run. A chart the pager has not built yet (first pages) has no graph and no timer.
	 */
	private void stopGraphTimers() {
		for (int page : new int[]{PAGE_INFO, PAGE_GAIN_STATUS}) {
			// getGraph is null for a chart fragment whose view has not been built, so it is
			// checked before its timer is cancelled.
			if (((FragmentBarChart)fragments[page]).getGraph() != null)
				((FragmentBarChart)fragments[page]).getGraph().cancelTimer();
		}
	}

	public void onClick(View v) {
		// Steps back one page. ViewPager clamps the index, so on the grid nothing changes.
		mPager.setCurrentItem(mPager.getCurrentItem()-1);
	}
	
	public void nextClickBtn(View view) {
		// Same rule as the ADD page event: go forward only when a cluster is selected, otherwise
		// show the dialog and return to the grid.
		if(!AMAplication.isInAutoAnyClusterSelected()) {
			if(mClusterDialog != null) 
				mClusterDialog.dismiss();
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
				mClusterDialog = dBuilder.
									setTitle(getString(R.string.txt_no_Clusters_selected)).
									setMessage(getString(R.string.txt_select_clusters)).
									show();
			mPager.setCurrentItem(PAGE_GRID);
		}
		else {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}
	
	 public interface RefreshListener{
	      public void refreshScroll(int height);
	 }
}
