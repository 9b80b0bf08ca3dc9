package com.lanvatec.am1000;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Connection screen, added over the current screen when no amplifier is found or the link drops.
 * Its buttons call BaseActivity's onRestartConnection, onExit, onBluetoothSettings and onTutorial
 * through android:onClick; its root is opaque and takes the touches meant for the screen below.
 */
public class FragmentConnection extends Fragment {

    public FragmentConnection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_connection, container, false);
    }
}
