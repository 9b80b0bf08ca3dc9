package com.lanvatec.am1000;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ImportEvent;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.FileUtils;

import java.util.ArrayList;

/**
 * Settings screen: one list row per entry of mCmds, and a tap is dispatched on the command id
 * rather than on the row position.
 */
public class ActivitySettings extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mLivSettings;
	private ArrayList<String> mLivItems;
	private TextView mTevActionBar;
	private ProgressDialog mPgr;
	private ProgressDialog dialogImportStatus;
	private ArrayList<AMCommand> mCmds;
	private int volt24;
	private int volt12;
	private AMCommand mNextVoltageCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_settings);
		setActionBar(SETTINGS, 0);
		mLivSettings = (ListView) findViewById(R.id.w_activity_settings_liv);
		mLivItems = new ArrayList<String>();

		mCmds = CommandHelper.getSettingsCommands(this);
		// Local entries: tutorial, import status, app version
		mCmds.add(0,new AMCommand(CommandHelper.CMD_TUTORIAL,getString(R.string.txt_tutorial_low),null));
		mCmds.add(new AMCommand(CommandHelper.CMD_IMPORT_CONFIG,getString(R.string.txt_import_status),null));
		mCmds.add(new AMCommand(CommandHelper.CMD_APP_VERSION,getString(R.string.txt_app_version),null));
		mLivSettings.setOnItemClickListener(this);
		mLivSettings.setAdapter(new AdapterSettings(this));
		mLivSettings.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sends the imported configuration for the current device type. The progress dialog stays up
	 * until the READ_CONFIG reply dismisses it in onAmResult.
	 */
	public void onEvent(ImportEvent event) {
		if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
			((AMAplication) getApplication()).startAutoCluster(CommandHelper.prepareCommandsToImportConfiguration(event.getObj()));
		}
		else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
			((AMAplication) getApplication()).startAutoCluster(CommandHelper3100.prepareCommandsToImportConfiguration(event.getObj()));
		}
		dialogImportStatus = new ProgressDialog(this);
		dialogImportStatus.setMessage(getString(R.string.txt_importing_status));
		dialogImportStatus.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CMD_TUTORIAL, CMD_IMPORT_CONFIG and CMD_APP_VERSION are handled locally, and CMD_RESET
		// asks for confirmation first. Every other id is sent straight to the device behind a
		// progress dialog.
		switch (mCmds.get(position).getId()) {
		case CommandHelper.CMD_RESET: // reset
			getDialog(position).show();
			break;
		case CommandHelper.CMD_SET_ANTHENA_12_24: // read voltage
			((AMAplication) getApplication()).doSettingCommand(CommandHelper.prepareReadVoltageCMD(0));
			break;
		case CommandHelper.CMD_TUTORIAL: // tutorial
			startActivity(new Intent(this, ActivityTutorial.class));
			break;
		case CommandHelper.CMD_IMPORT_CONFIG: // import status
			FileUtils.importConfiguration(this);
			break;
		case CommandHelper.CMD_APP_VERSION: // app version
			complain(getString(R.string.txt_app_version), getString(R.string.txt_version) + EngelProParams.getAppVersion(this), 0, null);
			break;
		default:
			mPgr = ProgressDialog.show(this, null, getString(R.string.txt_loading), true);
			mPgr.show();
			((AMAplication) getApplication()).doSettingCommand(mCmds.get(position));
		}

	}
	
	@Override
	public void onAmResult(int command, Boolean result, Object obj) {
		super.onAmResult(command, result, obj);
		
		// Dismissed on every reply, including failures, so the spinner never outlives the command
		// it was shown for.
		if (mPgr!=null && mPgr.isShowing()){
			mPgr.dismiss();
			mPgr=null;
		}
		
		if (!result){
			complain(getString(R.string.short_error), getString(R.string.error_sending_commnad) +command, 0, null);
		} else {
			byte[] payload = null;
			
			// For the import reply (READ_CONFIG) obj is an ExportObject, so the cast fails and payload
			// stays null. Branches that read payload[0] check for null first.
			try {
				payload = (byte[]) obj;
			} catch (ClassCastException e){
				// obj is not a raw payload; payload stays null
			}
			switch (command) {
				case CommandHelper.SEND_END: // import configuration sent
					Log.d("RBM", "COMMANDS SENT");
					AMAplication.importedStatus = true;
					((AMAplication) getApplication()).getInfo(true);
					break;
				case CommandHelper.CMD_RESET: // reset result
					String msg;
					// A first byte of 21 counts as failure, as does a missing payload. Any other
					// first byte counts as success.
					if (payload != null && payload[0] != 21) {
						msg = getString(R.string.reset_completed);
					} else {
						msg = getString(R.string.reset_failed);
					}
					complain("RESET", msg, 0, null);
					break;
				case CommandHelper.CMD_SET_NAME: // set bluetooth name result
					
					if (payload != null && payload[0] != 21) {
						complain(getString(R.string.device_name), getString(R.string.txt_device_name_set), 0, null);
					} else {
						complain(getString(R.string.device_name), getString(R.string.txt_error_changing_device_name), 0, null);
					}
					
					break;
				case CommandHelper.CMD_READ_NAME: // get bluetooth name result

					Dialog dialog = new Dialog(this);
					dialog.setContentView(R.layout.view_dialog_bt_name);
					
					EditText tagEdt = (EditText)dialog.findViewById(R.id.view_dialog_bt_name_tag_edt);
					if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
						// Drops the trailing hyphen, e.g. "AM1000-" becomes "AM1000", which is
						// shown as the fixed part of the name.
						tagEdt.setText(AMAplication.AM1000BTNAME.substring(0, AMAplication.AM1000BTNAME.length()-1));
					}
					else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
						tagEdt.setText(AMAplication.AM3100BTNAME.substring(0, AMAplication.AM3100BTNAME.length()-1));
					}

					// Only the part after the first hyphen is editable. "AM1000-Boat" puts "Boat"
					// in the field, "AM1000-My-Boat" puts "My-Boat"; a name with no hyphen leaves
					// the field empty.
					String[] splited = CommandHelper.getBTNameFromPayload(payload).split("-", 2);
					
					EditText edt = (EditText)dialog.findViewById(R.id.view_dialog_bt_name_name_edt);
					TextView tev = (TextView)dialog.findViewById(R.id.view_dialog_bt_name_info_tev);
					
					Button btnCancel = (Button)dialog.findViewById(R.id.view_dialog_bt_name_cancel_btn);
					Button btnApply = (Button)dialog.findViewById(R.id.view_dialog_bt_name_apply_btn);
				

					
					dialog.setTitle(getString(R.string.txt_bluetooth_name));
					tev.setText(getString(R.string.txt_device_name_message));
					
					if (splited.length>1){
						edt.setText(splited[1]);
					}
					
					// Not cancelable, so the dialog closes only through Cancel or Apply.
					dialog.setCancelable(false);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					btnApply.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The name sent is the device prefix plus the typed text, e.g.
							// "AM1000-" + "Boat" gives "AM1000-Boat".
							String newName = null;
							if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
								newName = AMAplication.AM1000BTNAME + edt.getText().toString();
							}
							else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
								newName = AMAplication.AM3100BTNAME + edt.getText().toString();
							}

							/* El nombre no puede ser vacío */
							if (edt.getText().toString().isEmpty()) {
								if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
									newName = AMAplication.AM1000BTNAME.substring(0, AMAplication.AM1000BTNAME.length()-1);
								}
								else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
									newName = AMAplication.AM3100BTNAME.substring(0, AMAplication.AM3100BTNAME.length()-1);
								}
							}
							dialog.dismiss();
							((AMAplication) getApplication()).doSettingCommand(CommandHelper.setBTDeviceName(newName,ActivitySettings.this));
						}
					});
					dialog.show();
					break;
				case CommandHelper.CMD_VOLT_ANTENA: // set voltage result
					if (payload != null && payload[0] != 21) {
						complain(getString(R.string.device_name), getString(R.string.txt_voltage_set_ok), 0, null);
					} else {
						complain(getString(R.string.device_name), getString(R.string.txt_error_setting_voltage), 0, null);
					}
					// The unchecked radio's command goes out after the checked one's reply.
					if (mNextVoltageCmd != null) {
						((AMAplication) getApplication()).doSettingCommand(mNextVoltageCmd);
						mNextVoltageCmd = null;
					}
					break;
				case CommandHelper.CMD_READ_VOLTAGE_12: // 12V voltage read
					((AMAplication) getApplication()).doSettingCommand(CommandHelper.prepareReadVoltageCMD(1));
					volt12 = CommandHelper.getVoltageFromPayload(payload);
					break;
				case CommandHelper.CMD_READ_VOLTAGE_24: // 24V voltage read
					volt24 = CommandHelper.getVoltageFromPayload(payload);
					showVoltageDialog();
					break;
				case CommandHelper.CMD_SOFTWARE_VERSION: // software versions
					complain(getString(R.string.software_versions), CommandHelper.getSWFromPayload(payload), 0, null);
					break;
				case CommandHelper.CMD_READ_SERIAL: // serial number
					complain(getString(R.string.serial_number),CommandHelper.getSerialFromPayload(payload), 0, null);
					break;
				case CommandHelper.CMD_IDENTIFY: // device level
					if (payload == null || payload[0] == 21) {
						complain(getString(R.string.device_name), getString(R.string.short_unkown), 0, null);
						break;
					}
					int levelType = CommandHelper.getLevelFromPayload(payload);
					// Level 2 is shown as AM3100; any other level is shown as AM1000.
					complain(getString(R.string.device_name), (levelType == 2) ? "AM3100" : "AM1000", 0, null);
					break;
				// obj is the imported ExportObject. TYPE_MANUAL carries manual channels and clusters,
				// TYPE_AUTO carries auto channels, and any other type only updates globalConfig.
				case CommandHelper.READ_CONFIG: // imported configuration loaded
					if (dialogImportStatus != null) dialogImportStatus.dismiss();
					AMAplication.readLevelOutput = false;
					detectTouch = true;
					mFragmentBarChart = new FragmentBarChart();
					Bundle args = new Bundle();
					args.putInt(FragmentBarChart.CONFIG, FragmentBarChart.BAR_CHART_CONFIG_INFO);
					args.putSerializable("clusters", (ExportObject) obj);
					AMAplication.globalConfig = (ExportObject) obj;
					if (((ExportObject) obj).getType() == ExportObject.TYPE_MANUAL){
						AMAplication.mManualListChannels = ((ExportObject) obj).getChannelList();
						AMAplication.mClusterList = ((ExportObject) obj).getClusterList();
					} else if (((ExportObject) obj).getType() == ExportObject.TYPE_AUTO){
						AMAplication.mAutoListChannels = ((ExportObject) obj).getChannelList();
					}
					mFragmentBarChart.setArguments(args);
					// The chart fragment is added on top of the settings container, and the action
					// bar switches to INFO_GAIN to match.
					getSupportFragmentManager().beginTransaction().add(R.id.settings_main_container, mFragmentBarChart).commit();
					setActionBar(INFO_GAIN, 0);
					break;
				default:
					break;
			}
		}
	}

	public class AdapterSettings extends BaseAdapter {
		private Context mContext;
		public AdapterSettings(Context context) {
			mContext = context;
		}
		
		
		@Override
		public int getCount() {
			return mCmds.size();
		}

		@Override
		public Object getItem(int position) {
			return mCmds.get(position);
		}

		/**
		 * Row ids are not used; clicks rely on the position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Rows are recycled, and the holder caches the text view so findViewById runs once per
			// inflated row.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_settings_liv, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mTevItemSettings = (TextView) convertView
						.findViewById(R.id.w_item_settings_liv_tev);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AMCommand cmd = mCmds.get(pos);
			viewHolder.mTevItemSettings.setText(cmd.getName());
			return convertView;
		}

		class ViewHolder {
			TextView mTevItemSettings;
		}
	}


	/**
	 * The OK button sends the same command at pos, and its reply comes back as case CMD_RESET.
	 */
	public AlertDialog.Builder getDialog(final int pos) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
		dBuilder.setTitle(getString(R.string.are_you_sure))
				.setMessage(getString(R.string.reset_device_settings))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								((AMAplication) getApplication())
										.doSettingCommand(mCmds.get(pos));
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return dBuilder;

	}

	/**
	 * Shows the stored voltage flags (1 means on) as two mutually exclusive radio buttons. Each
	 * change is sent to the device.
	 */
	public void showVoltageDialog() {

		final Dialog mDialog = new Dialog(ActivitySettings.this);
		mDialog.setContentView(R.layout.view_settings_voltage_dialog);
		mDialog.setTitle(getString(R.string.are_you_sure));

		final RadioButton rb12 = (RadioButton) mDialog.findViewById(R.id.w_rb_12v);
		final RadioButton rb24 = (RadioButton) mDialog.findViewById(R.id.w_rb_24v);
		Button mBtn = (Button) mDialog.findViewById(R.id.w_voltage_button);

		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		rb12.setChecked(volt12 == 1);
		rb24.setChecked(volt24 == 1);

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// One tap sends two commands. Checking 12V sends (0,true), then unchecking 24V
				// fires again with (1,false), which is kept and sent on the reply to the first
				// (sent at once, it would cancel the first through doSettingCommand). Setting 12V
				// back to its current value fires nothing, which ends the loop.
				if (buttonView.getId() == rb12.getId()) {
					if (isChecked) ((AMAplication) getApplication()).doSettingCommand(CommandHelper.getVoltageCmd(0, true));
					else mNextVoltageCmd = CommandHelper.getVoltageCmd(0, false);
					rb24.setChecked(!rb12.isChecked());
				}

				else if (buttonView.getId() == rb24.getId()) {
					if (isChecked) ((AMAplication) getApplication()).doSettingCommand(CommandHelper.getVoltageCmd(1, true));
					else mNextVoltageCmd = CommandHelper.getVoltageCmd(1, false);
					rb12.setChecked(!rb24.isChecked());
				}
			}
		};

		// Listeners are attached only after the initial setChecked calls, so opening the dialog
		// sends no commands.
		rb12.setOnCheckedChangeListener(listener);
		rb24.setOnCheckedChangeListener(listener);
		mDialog.show();
	}
	
	
	


}
