/*
 * Manages the app's single Bluetooth link to bonded devices whose names start with "AM", and the
 * shared static state that screens read. startBT lists matching bonded devices and reports to the
 * one registered callback; selectBTDevice or connectToDevice then opens a connection through
 * BluetoothChatService. Outgoing bytes go through sendMessage. Replies come back through mHandler,
 * which copies each read and gives it to the current task in mSuperTask. setResult passes a
 * command's outcome on to the callback. startBT must run first, as it creates the chat service and
 * fills the device lists that the connect methods use.
 */
package com.lanvatec.am1000;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lanvatec.am1000.bt.BluetoothChatService;
import com.lanvatec.am1000.bttask.Am1000ComTask;
import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.bttask.ReadInfoTask;
import com.lanvatec.am1000.bttask.SimpleInfoTask;
import com.lanvatec.am1000.bttask.SuperTask;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.BTSettingsEvent;
import com.lanvatec.am1000.events.DisconnectEvent;
import com.lanvatec.am1000.interfaces.AmResultInterface;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class AMAplication extends Application {


	private Queue<SuperTask> mSuperTaskQueue;

	public static final String AM3100BTNAME = "AM3100-";
	public static final String AM1000BTNAME = "AM1000-";
    /**
     * Only this short prefix is matched in startBT, so it accepts both model prefixes above and
     * any other bonded name starting with "AM".
     */
    public static final String AM_X_BTNAME = "AM";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The last matching device in the bonded set's iteration order during the latest startBT, or
	 * null if none matched; connectToDevice connects to it.
	 */
	private BluetoothDevice mAm1000;
	/**
	 * Parallel to mBtDevices: the name at index i belongs to the device at index i, which
	 * selectBTDevice relies on when the user picks a row.
	 */
	private ArrayList<String> mBtDeviceNames;
	private ArrayList<BluetoothDevice> mBtDevices;
	private static BluetoothChatService mChatService;

    private AmResultInterface mCallback;
    public static int mConfigState;
    private boolean isAM1000Connected = false;
    /**
     * Number of matching devices found by the latest startBT that ran with Bluetooth enabled.
     */
    public static int mDevicesFound;
    public static DeviceType deviceType = DeviceType.NO_DEVICE;

    public static int lastMode;
    public static boolean isFromImportConfig;
    public static ExportObject globalConfig;
    public static String filePathToImportStatus;
    public static boolean importedStatus;

    public static ArrayList<BeanChannel> mManualListChannels;
    public static ArrayList<BeanChannel> mAutoListChannels;
    public static ArrayList<BeanCluster> mClusterList;

    public static boolean lteActive;
    public static boolean levelDiffActive;

    public static boolean readLevelOutput;

    /**
     * The one task that receives incoming reads; each start method cancels the previous task
     * before replacing it.
     */
    private SuperTask mSuperTask;
    protected String mConnectedDeviceName;

    // Stops the chat service when run
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("RBM", "Timeout up!!");
            mChatService.stop();
        }
    };


    @Override
	public void onCreate() {
		super.onCreate();
		mSuperTaskQueue = new LinkedList<SuperTask>();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.bluetooth_is_not_available), Toast.LENGTH_LONG).show();
		}
	}

    public enum DeviceType {
        AM1000,
        AM3100,
        NO_DEVICE
    }

	/**
	 * Replaces any earlier listener, so only one callback receives results at a time.
	 */
	public void registerCallback(final AmResultInterface callback) {
		this.mCallback = callback;
	}

    /**
     * Clears only if the same instance is still registered, so a screen leaving after another has
     * registered does not remove the newer listener.
     */
    public void unregisterCallback(AmResultInterface callback) {
        if (mCallback == callback)
            mCallback = null;
    }

    /**
     * Does nothing, and makes no callback, when there is no adapter or Bluetooth is off. Example:
     * bonded "AM1000-12" and "Headset" give one list entry, mDevicesFound 1 and onBtScan(true).
     */
    public void startBT() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBtDevices = new ArrayList<>();
            mBtDeviceNames = new ArrayList<>();

            // The static service is created once and then reused; start is still called on every
            // scan.
            if (mChatService == null)
                mChatService = new BluetoothChatService(getApplicationContext(), mHandler);
            mChatService.start();

            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            boolean deviceFound = false;
            // Reset so that a device from an earlier scan is not used when none matches now.
            mAm1000 = null;
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                Log.d("RBM", "Start BT connection");
                // Collect every bonded device whose name starts with the AM prefix
                for (BluetoothDevice device : pairedDevices) {
                        // The "AM" prefix covers both the AM1000- and AM3100- names; only devices
                        // that are still bonded are kept. A device whose name is not known yet
                        // (null) is skipped.
                        if (device.getName() != null && device.getName().startsWith(AM_X_BTNAME) && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            mAm1000 = device;
                            deviceFound = true;
                            mBtDevices.add(device);
                            mBtDeviceNames.add(device.getName());
                        }
                }
            }
            mDevicesFound = mBtDevices.size();
            if (mCallback != null)
                mCallback.onBtScan(deviceFound);
        }
    }

    /**
     * Cancel first so the old task stops, since reads from then on go only to the new
     * ReadInfoTask.
     */
    public void getInfo(boolean withAutoLevel) {
        if (mSuperTask != null)
            mSuperTask.cancel(true);
        // The auto-level flag is set on the new task before execute.
        mSuperTask = new ReadInfoTask(AMAplication.this);
        ((ReadInfoTask) mSuperTask).setNeedToReadAutoLevelResult(withAutoLevel);
        mSuperTask.execute();
    }

    /**
     * Same cancel-then-replace order as getInfo, for a task built around one command.
     */
    public void doSettingCommand(AMCommand command) {
        if (mSuperTask != null)
            mSuperTask.cancel(true);
        mSuperTask = new SimpleInfoTask(this, command);
        mSuperTask.execute();
    }

    /**
     * All commands in the list go to one task, so a cluster run is a single current task.
     */
    public void startAutoCluster(ArrayList<AMCommand> commands) {
        if (mSuperTask != null)
            mSuperTask.cancel(true);
        mSuperTask = new Am1000ComTask(AMAplication.this, commands);
        mSuperTask.execute();
    }

    /**
     * data must carry the address under EXTRA_DEVICE_ADDRESS, and the chat service must already
     * exist, which means startBT has run.
     */
    public void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    /**
     * Sends a message.
     * @param command  The bytes to send.
     * @return false if not connected, otherwise the result of the write.
     */
    public boolean sendMessage(byte[] command) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            // Nothing is queued; bytes sent while not connected are dropped.
            return false;
        }

        return mChatService.write(command);
    }

    public void disconnect() {
        // The callback is cleared first, so later state changes reach no listener until one
        // registers again.
        mCallback = null;
        if (mChatService != null)
            mChatService.stop();
    }

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
        private ProgressDialog connProgress;
        @Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// STATE_NONE and STATE_LOST both count as disconnected. Other states are only logged.
				case BluetoothChatService.STATE_NONE:
				case BluetoothChatService.STATE_LOST:
                    // Connection lost or closed
                    isAM1000Connected = false;
                    if (mCallback != null)
                        mCallback.onAM1000Connected(false);
                    // Posted even when no callback is registered, so EventBus subscribers still
                    // learn that the link went down.
                    EventBus.getDefault().post(new DisconnectEvent());
					break;
				case BluetoothChatService.STATE_CONNECTED:
					// Connected
					Log.v("RBM", "Connected bt");
                    if (connProgress != null)
                        connProgress.dismiss();
                    isAM1000Connected = true;
                    if (mCallback != null)
                        mCallback.onAM1000Connected(true);
					break;
				}
				Log.v("MPB", "State chage " + msg.arg1);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				Log.v("MPB", "Size reading: " + msg.obj);
				// Only the first arg1 bytes of the buffer are valid; the task gets an array of
				// exactly that length. Example: arg1 6 with a 1024-byte buffer gives a 6-byte
				// result.
				byte[] result = new byte[msg.arg1];
				System.arraycopy(readBuf, 0, result, 0, msg.arg1);
				// A read that arrives while no task exists is dropped.
				if (mSuperTask != null)
                    mSuperTask.setResult(result);
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				Log.v("MPB", "Sending: " + CommandHelper.reconvert(writeBuf));
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), getString(R.string.connected_to) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	public static final int REQUEST_ENABLE_BT = 100;
	// Intent extras
	private static final String EXTRA_DEVICE_ADDRESS = "device_address";


    public boolean isBTEnabled() {
    	// Also true when the device has no adapter at all.
    	return mBluetoothAdapter == null || mBluetoothAdapter.isEnabled();
    }

    public boolean isConnected() {
        // Set only by MESSAGE_STATE_CHANGE handling in mHandler.
        return isAM1000Connected;
    }

	/**
	 * Needs startBT to have run with Bluetooth on, since it reads mBtDeviceNames. The dialog can't
	 * be cancelled: the user must pick a device, exit, or open Bluetooth settings.
	 */
	public void selectBTDevice(Context c) {

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(c);
		dBuilder.setCancelable(false)
		.setTitle(getString(R.string.txt_select_device))
				.setItems(
						mBtDeviceNames
								.toArray(new CharSequence[mBtDeviceNames
										.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
                                if (mChatService != null) {
                                    // which is the row index, which picks the matching entry in
                                    // mBtDevices; a secure connection is requested.
                                    mChatService.connect(mBtDevices.get(which),
                                            true);
                                    if (mCallback != null)
                                        mCallback.onConnecting();
                                }
							}
						})
				.setPositiveButton(getString(R.string.short_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
                                Intent i = new Intent();
                                // Local broadcast only, so only receivers registered in this app
                                // with LocalBroadcastManager see the close request.
                                i.setAction("close_app");
                                LocalBroadcastManager.getInstance(AMAplication.this).sendBroadcast(i);
							}
						})
				.setNegativeButton(getString(R.string.short_bluetooth_settings),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    // Opening the settings is left to whatever subscribes to
							    // BTSettingsEvent.
							    EventBus.getDefault().post(new BTSettingsEvent());
							}
						});
		dBuilder.show();
	}

    /**
     * The outcome is dropped when no callback is registered.
     */
    public void setResult(int command, Boolean result, Object obj) {
        if (mCallback != null)
            mCallback.onAmResult(command, result, obj);
    }

    /**
     * The task is also returned so the caller can work with it directly. The old task is cancelled
     * first, as reads from then on go only to the new one.
     */
    public GainTask startAttenuation() {
        if (mSuperTask != null)
            mSuperTask.cancel(true);
        mSuperTask = new GainTask(AMAplication.this);
        mSuperTask.execute();
        return (GainTask) mSuperTask;
    }

    /**
     * True when the auto list is null or any channel has a non-zero antenna; false only for an
     * existing list whose antennas are all 0, including an empty one. Example: antennas [0, 0, 2]
     * give true; [0, 0] give false.
     */
    public static boolean isInAutoAnyClusterSelected() {
        if (mAutoListChannels == null)
            return true;
        for (BeanChannel channel : mAutoListChannels) {
            if (channel.getAntenna() != 0)
                return true;
        }
        return false;
    }

    /**
     * The reference is kept, so MESSAGE_READ still passes bytes to the cancelled task.
     */
    public void stopTasks() {
        if (mSuperTask != null)
            mSuperTask.cancel(true);
    }

    /**
     * Connects without a dialog to the device chosen in startBT; does nothing while the chat
     * service has not been created.
     */
    public void connectToDevice() {
        if (mChatService != null) {
            mChatService.connect(mAm1000,
                    true);
            if (mCallback != null)
                mCallback.onConnecting();
        }
    }

}
