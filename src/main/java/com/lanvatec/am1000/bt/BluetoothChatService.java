package com.lanvatec.am1000.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth link to the amplifier: an RFCOMM client to its serial-port service. A connect thread
 * opens the socket and a connected thread reads the replies. Every state change and every reply
 * frame goes to the handler given in the constructor (AMAplication's), with the AMAplication
 * MESSAGE_* codes.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    // Serial Port Profile: the amplifier's Bluetooth module is a serial-port device
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // States, as AMAplication's handler reads msg.arg1: 0 and 4 disconnected, 3 connected
    public static final int STATE_NONE = 0;       // nothing going on
    public static final int STATE_LISTEN = 1;     // not used: the app is only a client
    public static final int STATE_CONNECTING = 2; // a connect thread is running
    public static final int STATE_CONNECTED = 3;  // connected, the reader thread is running
    public static final int STATE_LOST = 4;       // the connect failed or the link was lost

    // Frame bytes: 0x02, four ASCII hex length digits, payload, 0x03
    private static final byte STX = 0x02;
    private static final int HEADER = 5;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * @param context The UI Activity Context
     * @param handler A Handler to send messages back to the UI Activity
     */
    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Sets the current state and tells the handler.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(AMAplication.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any connection or connection attempt, before a new scan. It reports nothing: a report
     * of 0 or 4 would show the connection screen on every scan.
     */
    public synchronized void start() {
        Log.d(TAG, "start");
        cancelThreads();
        mState = STATE_NONE;
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to: " + device);
        cancelThreads();
        if (device == null) {
            setState(STATE_LOST);
            return;
        }
        mConnectThread = new ConnectThread(device, secure);
        setState(STATE_CONNECTING);
        mConnectThread.start();
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection.
     */
    private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
        // A connect that was cancelled meanwhile is dropped
        if (mConnectThread != from) {
            from.cancel();
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // Send the name of the connected device back to the UI Activity
        Message msg = mHandler.obtainMessage(AMAplication.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(AMAplication.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Stop all threads.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Write to the ConnectedThread. It is called from the tasks' background threads.
     *
     * @param out The bytes to write
     * @return true if the bytes were written
     */
    public boolean write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return false;
            r = mConnectedThread;
        }
        return r.write(out);
    }

    /**
     * The connection attempt failed: reported as 4, which closes the connecting dialog.
     */
    private synchronized void connectionFailed(ConnectThread from) {
        if (mConnectThread != from) return;
        mConnectThread = null;
        setState(STATE_LOST);
    }

    /**
     * The connection was lost: reported as 4. A thread cancelled by start/connect/stop reports
     * nothing.
     */
    private synchronized void connectionLost(ConnectedThread from) {
        if (mConnectedThread != from) return;
        mConnectedThread = null;
        setState(STATE_LOST);
    }

    /**
     * This thread runs while attempting to make an outgoing connection with a device.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            setName("ConnectThread");
            // Discovery slows a connection down
            mAdapter.cancelDiscovery();
            if (mmSocket == null) {
                connectionFailed(this);
                return;
            }
            try {
                // Blocks until it succeeds or throws
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect() failed", e);
                cancel();
                connectionFailed(this);
                return;
            }
            connected(this, mmSocket, mmDevice);
        }

        public void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * This thread runs during a connection with a remote device. It rebuilds the reply frames from
     * the stream and hands each whole frame to the handler as one MESSAGE_READ, in a new array.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            setName("ConnectedThread");
            byte[] buffer = new byte[1024];
            byte[] pending = new byte[0];
            while (true) {
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (Exception e) {
                    Log.e(TAG, "disconnected", e);
                    bytes = -1;
                }
                if (bytes < 0) {
                    connectionLost(this);
                    return;
                }
                byte[] joined = Arrays.copyOf(pending, pending.length + bytes);
                System.arraycopy(buffer, 0, joined, pending.length, bytes);
                pending = sendFrames(joined);
            }
        }

        /**
         * Sends every whole frame at the start of the data and returns what is left.
         */
        private byte[] sendFrames(byte[] data) {
            int pos = 0;
            while (data.length - pos >= HEADER) {
                if (data[pos] != STX) {
                    // not the start of a frame: skip it
                    pos++;
                    continue;
                }
                int length;
                try {
                    length = Integer.parseInt(new String(data, pos + 1, 4, "US-ASCII"), 16);
                } catch (Exception e) {
                    pos++;
                    continue;
                }
                int frameLength = length + HEADER + 1;
                if (data.length - pos < frameLength) break;
                byte[] frame = Arrays.copyOfRange(data, pos, pos + frameLength);
                mHandler.obtainMessage(AMAplication.MESSAGE_READ, frame.length, -1, frame).sendToTarget();
                pos += frameLength;
            }
            return Arrays.copyOfRange(data, pos, data.length);
        }

        /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         * @return true if written
         */
        public synchronized boolean write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (Exception e) {
                Log.e(TAG, "Exception during write", e);
                return false;
            }
            // Share the sent message back to the UI Activity
            mHandler.obtainMessage(AMAplication.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            return true;
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
