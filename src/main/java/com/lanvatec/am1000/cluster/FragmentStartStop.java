/*
 * Lets the user assign ranges of consecutive channels to numbered clusters on a grid, and saves
 * the result as JSON. Channel and cluster state lives in static lists on AMAplication
 * (mManualListChannels, mClusterList), together with mConfigState, so it is shared beyond this
 * fragment and survives the view being recreated. A cluster is picked on ClusterStartStopImage,
 * then two taps on free grid channels set the start and the stop. setChannels stores them, and
 * setChannelRange fills the channels between them, capped in length and cut at the first channel
 * owned elsewhere, then blocks the cluster. setAntenna and setItemGridImageResource map a cluster
 * to an antenna and a tile image by configuration, and the manual and auto buttons first commit a
 * half-made selection, then report to the InterfaceStartStop callback.
 */
package com.lanvatec.am1000.cluster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.WindowsSize;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import me.grantland.widget.AutofitTextView;

/**
 * Handles its own buttons, cluster picks on the image and taps on the grid, each routed to the
 * methods below.
 */
public class FragmentStartStop extends Fragment implements View.OnClickListener,
        ClusterStartStopImage.InterfaceClusterStartStopImage, AdapterView.OnItemClickListener {

    /**
     * Codes passed to InterfaceStartStop.onStartStopButtonClick to tell which level button was
     * tapped.
     */
    public static final int BUTTON_MANUAL = 10;
    public static final int BUTTON_AUTO = 11;

    /**
     * Zero in a channel's antenna or cluster field means the channel belongs to no cluster; the
     * clearing code writes both fields together.
     */
    private final static int NO_ANTENNA = 0;
    private final static int NO_CLUSTER = 0;

    /**
     * Cluster numbers start at 1, so a cluster's bean sits at index number minus one in
     * AMAplication.mClusterList, as built by initClusterList.
     */
    public static final int CLUSTER_1 = 1;
    public static final int CLUSTER_2 = 2;
    public static final int CLUSTER_3 = 3;
    public static final int CLUSTER_4 = 4;
    public static final int CLUSTER_5 = 5;
    public static final int CLUSTER_6 = 6;
    public static final int CLUSTER_7 = 7;
    public static final int CLUSTER_8 = 8;
    public static final int CLUSTER_9 = 9;
    public static final int CLUSTER_10 = 10;

    /**
     * Cluster that grid taps assign to; onClusterSelected changes it, and it is reset to the first
     * cluster each time the view is created.
     */
    private int mCurrentCluster = CLUSTER_1;
    /**
     * Indexes into mManualListChannels of the tapped start and stop, -1 while not chosen; once
     * setChannelRange has run, start is never above stop because the backward case swaps them.
     */
    private int mChannelStart;
    private int mChannelStop;

    private AdapterGrvCluster mAdapter;
    private Button mButManual;
    private Button mButAuto;
    private Button mButTrash;
    private Button mButExport;
    private Button mButUndo;
    private InterfaceStartStop mCallback;
    private ClusterStartStopImage mImvClusters;
    private GridView mGrv;
    private RelativeLayout mLilLoading;
    /**
     * True only while checkStartStop runs setChannels, telling setChannelRange that start and stop
     * are the same channel.
     */
    private boolean isFromCheckStartStop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_fragment_startstop, container, false);

        mImvClusters = (ClusterStartStopImage) v.findViewById(R.id.w_view_fragment_startstop_imv_clusters);
        // Cluster taps on the picker image arrive in onClusterSelected.
        mImvClusters.setOnClusterSelectedListener(this);

        mButTrash = (Button) v.findViewById(R.id.w_view_fragment_start_stop_but_trash);
        mButTrash.setOnClickListener(this);

        mButManual = (Button) v.findViewById(R.id.w_view_fragment_startstop_but_manual_level);
        mButManual.setOnClickListener(this);

        mButAuto = (Button) v.findViewById(R.id.w_view_fragment_startstop_but_auto_level);
        mButAuto.setOnClickListener(this);

        mButExport = (Button) v.findViewById(R.id.w_view_fragment_start_stop_but_export);
        mButExport.setOnClickListener(this);

        mLilLoading = (RelativeLayout) v.findViewById(R.id.w_view_fragment_start_stop_lil_loading);

        mButUndo = (Button) v.findViewById(R.id.w_view_fragment_start_stop_but_undo);
        mButUndo.setOnClickListener(this);

        // The shared lists are built only when none exist yet, also after a file that could not be
        // read. This lets earlier selections survive the view being recreated.
        if (AMAplication.mManualListChannels == null) {
            Log.d("RBM", "BaseActivity.IS_FROM_FILE) && AMAplication.mManualListChannel");
            initGrvItems();
            initClusterList();
        }
        // Any start or stop from an earlier view is dropped, so a half-made selection does not
        // carry over.
        setInitChannels();

        mGrv = (GridView) v.findViewById(R.id.w_view_fragment_startstop_grv);

        mAdapter = new AdapterGrvCluster(getActivity());

        mGrv.setAdapter(mAdapter);
        mGrv.setOnItemClickListener(this);
        // Taps go to the first cluster after each view creation, whatever cluster was current
        // before.
        mCurrentCluster = CLUSTER_1;

        // The grid takes 80 percent of the window width, for example 864 pixels on a 1080 pixel
        // wide window.
        Point wSize = WindowsSize.getWindowsSize(getActivity());
        ViewGroup.LayoutParams params = mGrv.getLayoutParams();
        params.width = (int) (wSize.x * 0.8);

        mGrv.setLayoutParams(params);

        return v;
    }

    /**
     * Shows the cluster picker image for the current configuration; a configuration that matches
     * no branch leaves the image unchanged.
     */
    public void setClustersImg() {
        if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_3_3) {
            mImvClusters.setImageResource(R.drawable.img_clusters_3_3);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_4_2) {
            mImvClusters.setImageResource(R.drawable.img_clusters_4_2);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_6_0) {
            mImvClusters.setImageResource(R.drawable.img_clusters_6_0);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_10_0_0) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_10_0_0_clusters);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_9_0_1) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_9_0_1_clusters);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_7_0_3) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_7_0_3_clusters);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_8_0) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_2_8_0_clusters);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_7_1) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_2_7_1_clusters);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_5_3) {
            mImvClusters.setImageResource(R.drawable.am3100_startstop_2_5_3_clusters);
        }
    }

    /**
     * The pending selection is committed before the switch because checkStartStop writes to
     * mCurrentCluster; in the other order, the old cluster's start channel would be written into
     * the new cluster's bean, and the new cluster would be blocked. The new cluster then begins
     * with no start or stop chosen.
     */
    @Override
    public void onClusterSelected(int cluster) {
        checkStartStop();
        mCurrentCluster = cluster;
        setInitChannels();
    }

    /**
     * Fills the shared channel list with one bean per channel from MIN_CHANNEL to MAX_CHANNEL
     * inclusive, so a channel's grid position equals its number minus MIN_CHANNEL.
     */
    private void initGrvItems() {
        AMAplication.mManualListChannels = new ArrayList<BeanChannel>();
        for (int i = EngelProParams.MIN_CHANNEL; i <= EngelProParams.MAX_CHANNEL; i++) {
            AMAplication.mManualListChannels.add(new BeanChannel(i));
        }
    }

    /**
     * Replaces the shared cluster list with fresh beans numbered 1 to getMaxClusters(), each with
     * an empty channel list; clearAllClusterChannels calls it to drop every range.
     */
    private void initClusterList() {
        AMAplication.mClusterList = new ArrayList<BeanCluster>();
        for (int i = 0; i < EngelProParams.getMaxClusters(); i++) {
            AMAplication.mClusterList.add(new BeanCluster(i + 1));
        }
        for (BeanCluster bc : AMAplication.mClusterList) {
            bc.setChannelList(new ArrayList<BeanChannel>());
        }
    }

    /**
     * A tap counts only when the current cluster has no finished range and the tapped channel is
     * free, so taps on channels of any cluster, the current one included, are ignored. The channel
     * is marked at once, so the grid shows it before the range is known.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        boolean isBlocked = AMAplication.mClusterList.get(mCurrentCluster - 1).isBlocked();
        if (!isBlocked) {
            if (AMAplication.mManualListChannels.get(pos).getCluster() == NO_CLUSTER) {
                AMAplication.mManualListChannels.get(pos).setCluster(mCurrentCluster);
                setAntenna(pos, mCurrentCluster);
                notifyAdapter();
                setChannels(pos);
            }
        }
    }

    /**
     * The first tap only records the start; the second records the stop, fills the range and
     * blocks the cluster, so later taps are ignored until undo or trash clears it. Once both are
     * set, further calls do nothing.
     */
    public void setChannels(int pos) {
        if (mChannelStart == -1) {
            mChannelStart = pos;

        } else {
            if (mChannelStop == -1) {
                mChannelStop = pos;
                setChannelRange();
                AMAplication.mClusterList.get(mCurrentCluster - 1).setBlocked(true);
            }
        }
    }

    /**
     * Builds the current cluster's channel list from mChannelStart to mChannelStop in either
     * direction and stores the range in its cluster bean. A gap of more than 6 positions is cut to
     * MAX_CHANNELS_CONSEC channels counted from the start, and the walk stops before the first
     * channel owned by any cluster. For example, with start index 10, tapped stop 12 and index 11
     * owned by another cluster, index 12 is freed, the loop meets 11 and breaks, and the range
     * becomes index 10 alone.
     */
    public void setChannelRange() {
        ArrayList<BeanChannel> mChannelList = new ArrayList<BeanChannel>();
        // The tapped start channel is the first channel of the range.
        mChannelList.add(AMAplication.mManualListChannels.get(mChannelStart));
        // Backward case: the stop was tapped at a lower position than the start, so the walk runs
        // downward and the two are swapped at the end.
        if (mChannelStart > mChannelStop) {
            // The tapped stop lies beyond the cap, so both its cluster and its antenna are freed,
            // as it falls outside the range.
            if (mChannelStart - mChannelStop > 6) {
                AMAplication.mManualListChannels.get(mChannelStop).setCluster(NO_CLUSTER);
                AMAplication.mManualListChannels.get(mChannelStop).setAntenna(NO_ANTENNA);
                mChannelStop = (mChannelStart - EngelProParams.MAX_CHANNELS_CONSEC) + 1;
            }
            // The tapped stop was marked with this cluster on tap, so it is cleared here to let the
            // loop walk through it. A stop pulled in by the cap above is left as it is, so a
            // channel of another cluster there ends the range. When called from checkStartStop the
            // stop equals the start, so this step is skipped to keep that single channel.
            if (!isFromCheckStartStop && AMAplication.mManualListChannels.get(mChannelStop).getCluster() == mCurrentCluster) {
                AMAplication.mManualListChannels.get(mChannelStop).setCluster(NO_CLUSTER);
            }
            // Each free channel gets the current cluster and its antenna and is appended, so in
            // this direction the list runs from the start downward.
            for (int i = mChannelStart - 1; i >= mChannelStop; i--) {
                if (AMAplication.mManualListChannels.get(i).getCluster() != NO_CLUSTER) {
                    // The owned channel ends the range just above it.
                    mChannelStop = i + 1;
                    break;
                }
                AMAplication.mManualListChannels.get(i).setCluster(mCurrentCluster);
                setAntenna(i, mCurrentCluster);
                mChannelList.add(AMAplication.mManualListChannels.get(i));
            }
            // Swapping makes mChannelStart the lower index, so the start and end values written
            // below are in ascending order.
            int aux = mChannelStart;
            mChannelStart = mChannelStop;
            mChannelStop = aux;
        } else {
            // Forward case, also taken when start equals stop, as from checkStartStop; the loop
            // below then has no steps and the range is the single start channel.
            if (mChannelStop - mChannelStart > 6) {
                AMAplication.mManualListChannels.get(mChannelStop).setCluster(NO_CLUSTER);
                AMAplication.mManualListChannels.get(mChannelStop).setAntenna(NO_ANTENNA);
                mChannelStop = (mChannelStart + EngelProParams.MAX_CHANNELS_CONSEC) - 1;
            }
            if (!isFromCheckStartStop && AMAplication.mManualListChannels.get(mChannelStop).getCluster() == mCurrentCluster) {
                AMAplication.mManualListChannels.get(mChannelStop).setCluster(NO_CLUSTER);
            }
            for (int i = mChannelStart + 1; i <= mChannelStop; i++) {
                if (AMAplication.mManualListChannels.get(i).getCluster() != NO_CLUSTER) {
                    // The owned channel ends the range just below it.
                    mChannelStop = i - 1;
                    break;
                }
                AMAplication.mManualListChannels.get(i).setCluster(mCurrentCluster);
                setAntenna(i, mCurrentCluster);
                mChannelList.add(AMAplication.mManualListChannels.get(i));
            }
        }
        // Indexes are turned back into channel numbers by adding MIN_CHANNEL; for example, index 0
        // is stored as MIN_CHANNEL.
        AMAplication.mClusterList.get(mCurrentCluster - 1).setNull(false);
        AMAplication.mClusterList.get(mCurrentCluster - 1).setStartValue(mChannelStart + EngelProParams.MIN_CHANNEL);
        AMAplication.mClusterList.get(mCurrentCluster - 1).setEndValue(mChannelStop + EngelProParams.MIN_CHANNEL);
        AMAplication.mClusterList.get(mCurrentCluster - 1).setChannelList(mChannelList);
        notifyAdapter();
    }

    /**
     * Picks the grid tile image for a channel of the given cluster, grouping clusters the same way
     * setAntenna does so that tile image and antenna agree; for example, in CLUSTER_CONFIG_9_0_1
     * only cluster 10 gets the third tile.
     */
    public void setItemGridImageResource(ImageView imv, int cluster) {
        if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_3_3) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2 || cluster == CLUSTER_3) {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_4_2) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2 || cluster == CLUSTER_3 || cluster == CLUSTER_4) {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_6_0) {
            imv.setImageResource(R.drawable.img_startstop_channel_1);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_10_0_0) {
            imv.setImageResource(R.drawable.img_startstop_channel_1);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_9_0_1) {
            if (cluster == CLUSTER_10) {
                imv.setImageResource(R.drawable.img_am3100_startstop_channel_3);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_7_0_3) {
            if (cluster == CLUSTER_8 || cluster == CLUSTER_9 || cluster == CLUSTER_10) {
                imv.setImageResource(R.drawable.img_am3100_startstop_channel_3);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_8_0) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_7_1) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            } else if (cluster == CLUSTER_10) {
                imv.setImageResource(R.drawable.img_am3100_startstop_channel_3);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_5_3) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                imv.setImageResource(R.drawable.img_startstop_channel_1);
            } else if (cluster == CLUSTER_8 || cluster == CLUSTER_9 || cluster == CLUSTER_10) {
                imv.setImageResource(R.drawable.img_am3100_startstop_channel_3);
            } else {
                imv.setImageResource(R.drawable.img_startstop_channel_2);
            }
        }
    }

    /**
     * Sets the antenna of the channel at pos from the cluster's group in the current
     * configuration. For example, in CLUSTER_CONFIG_2_5_3 clusters 1 and 2 get ANTENA_1, clusters
     * 8 to 10 get ANTENA_3, and clusters 3 to 7 get ANTENA_2. Any change to a grouping here needs
     * the same change in setItemGridImageResource.
     */
    public void setAntenna(int pos, int cluster) {
        if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_3_3) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2 || cluster == CLUSTER_3) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_4_2) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2 || cluster == CLUSTER_3 || cluster == CLUSTER_4) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_6_0) {
            AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_10_0_0) {
            AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_9_0_1) {
            if (cluster == CLUSTER_10) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_3);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_7_0_3) {
            if (cluster == CLUSTER_8 || cluster == CLUSTER_9 || cluster == CLUSTER_10) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_3);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_8_0) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_7_1) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            } else if (cluster == CLUSTER_10) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_3);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_2);
            }
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_2_5_3) {
            if (cluster == CLUSTER_1 || cluster == CLUSTER_2) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_1);
            } else if (cluster == CLUSTER_8 || cluster == CLUSTER_9 || cluster == CLUSTER_10) {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_3);
            } else {
                AMAplication.mManualListChannels.get(pos).setAntenna(EngelProParams.ANTENA_2);
            }
        }
    }

    /**
     * Redraws the grid from the shared channel list; it is needed after every change to that list
     * because the adapter reads the list directly and keeps no state of its own.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks start and stop as not chosen, so the next grid tap becomes a new start.
     */
    public void setInitChannels() {
        mChannelStart = -1;
        mChannelStop = -1;
    }

    /**
     * Undo for the current cluster only: frees its channels, resets its bean to an empty,
     * unblocked state with start and end of -1, and lets the user pick a new range. Other clusters
     * keep their channels.
     */
    public void clearClusterChannelsSelection() {
        for (BeanChannel c : AMAplication.mManualListChannels) {
            if (c.getCluster() == mCurrentCluster) {
                c.setCluster(NO_CLUSTER);
                c.setAntenna(NO_ANTENNA);
            }
        }
        setInitChannels();
        BeanCluster mCluster = AMAplication.mClusterList.get(mCurrentCluster - 1);
        mCluster.setChannelList(new ArrayList<BeanChannel>());
        mCluster.setBlocked(false);
        mCluster.setStartValue(-1);
        mCluster.setEndValue(-1);
        mCluster.setNull(true);
        notifyAdapter();
    }

    /**
     * Trash: frees every channel and rebuilds the cluster list, so every cluster becomes empty and
     * unblocked.
     */
    public void clearAllClusterChannels() {
        for (BeanChannel c : AMAplication.mManualListChannels) {
            c.setCluster(NO_CLUSTER);
            c.setAntenna(NO_ANTENNA);
        }
        setInitChannels();
        initClusterList();
        notifyAdapter();
    }

    /**
     * Manual and auto first commit a half-made selection as a single channel, so the callback sees
     * finished ranges. mCallback must have been set through setOnStartStopButtonClickListener
     * first, as it is used without a null check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mButTrash.getId()) {
            clearAllClusterChannels();
        } else if (id == mButManual.getId()) {
            checkStartStop();
            mCallback.onStartStopButtonClick(BUTTON_MANUAL);
        } else if (id == mButAuto.getId()) {
            checkStartStop();
            mCallback.onStartStopButtonClick(BUTTON_AUTO);
        } else if (id == mButExport.getId()) {
            exportData();
        } else if (id == mButUndo.getId()) {
            clearClusterChannelsSelection();
        }
    }

    public void setOnStartStopButtonClickListener(InterfaceStartStop callback) {
        mCallback = callback;
    }

    /**
     * Hidden uses GONE, so the overlay takes no layout space while not shown.
     */
    public void setVisibleLoadingLayout(boolean visible) {
        if (visible) {
            mLilLoading.setVisibility(View.VISIBLE);
        } else {
            mLilLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to react to the manual and auto buttons, which send BUTTON_MANUAL or
     * BUTTON_AUTO.
     */
    public static interface InterfaceStartStop {
        void onStartStopButtonClick(int button);
    }

    /**
     * Grid adapter over the shared channel list; its count and content follow any change made
     * through AMAplication once notifyDataSetChanged runs.
     */
    public class AdapterGrvCluster extends BaseAdapter {

        private Context mContext;

        public AdapterGrvCluster(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return AMAplication.mManualListChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return AMAplication.mManualListChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid's click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Cells are recycled through a ViewHolder kept in the view's tag, so findViewById runs
            // only when a cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cluster_grid_startstop, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mTevHolder = (AutofitTextView) convertView.findViewById(R.id.w_item_clustergrid_tev);
                viewHolder.mImvHolder = (ImageView) convertView.findViewById(R.id.w_item_clustergrid_imv);
                viewHolder.mTevClusterNum = (AutofitTextView) convertView.findViewById(R.id.w_item_clustergrid_tevcluster);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mTevHolder.setText(AMAplication.mManualListChannels.get(position).getValue() + "");

            // A free channel shows cluster 0 in black on the unselected tile; an owned one shows
            // its cluster number in white on the tile chosen by setItemGridImageResource.
            if (AMAplication.mManualListChannels.get(position).getCluster() == NO_CLUSTER) {
                viewHolder.mTevClusterNum.setText("0");
                viewHolder.mImvHolder.setImageResource(R.drawable.img_startstop_channel_unselected);

                viewHolder.mTevClusterNum.setTextColor(getResources().getColor(android.R.color.black));
                viewHolder.mTevHolder.setTextColor(getResources().getColor(android.R.color.black));

            } else {
                viewHolder.mTevClusterNum.setText(AMAplication.mManualListChannels.get(position).getCluster() + "");
                setItemGridImageResource(viewHolder.mImvHolder, AMAplication.mManualListChannels.get(position).getCluster());
                viewHolder.mTevClusterNum.setTextColor(getResources().getColor(R.color.color_white_activity_main_button_text));
                viewHolder.mTevHolder.setTextColor(getResources().getColor(R.color.color_white_activity_main_button_text));
                viewHolder.mImvHolder.setActivated(true);
            }
            return convertView;
        }

        class ViewHolder {
            AutofitTextView mTevHolder;
            ImageView mImvHolder;
            AutofitTextView mTevClusterNum;
        }
    }

    /**
     * Asks for a file name and, on OK, writes the channel list, configuration state and cluster
     * list as one Gson JSON object to the root of external storage, with an extension chosen by
     * whether the device type is AM1000. An empty name, or an error opening or writing the file,
     * shows the not-saved toast instead of the success one.
     */
    public void exportData() {
        final EditText edt = new EditText(getActivity());
        edt.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        final ExportObject exportObject = new ExportObject();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.export_dialog_title)
                .setView(edt)
                .setMessage(getActivity().getString(R.string.txt_saved_data_message))
                .setPositiveButton(R.string.short_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The shared state is read when OK is tapped, not when the dialog opens.
                        if (edt.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
                        } else {
                            String fileName = edt.getText().toString();
                            exportObject.setChannelList(AMAplication.mManualListChannels);
                            exportObject.setClusterConfigState(AMAplication.mConfigState);
                            exportObject.setClusterList(AMAplication.mClusterList);

                            Gson gson = new Gson();
                            String result = gson.toJson(exportObject);

                            // Declared outside the try so the finally block can close the stream
                            // when opening succeeded but writing failed.
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + "." + (AMAplication.deviceType == AMAplication.DeviceType.AM1000 ? FragmentUHFSplit.MANUAL_FORMAT_AM1000 : FragmentUHFSplit.MANUAL_FORMAT_AM3100)));
                                out.write(result.getBytes());
                                Toast.makeText(getActivity(), R.string.export_result, Toast.LENGTH_SHORT).show();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.txt_data_no_saved), Toast.LENGTH_SHORT).show();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.short_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Builds a timestamp as day, month and year, a dot, then hour, minute and second, each padded
     * to two digits. The month gets 1 added because Calendar months start at 0; for example, day
     * 5, Calendar month 2 and hour 9 give 05, 03 and 09.
     */
    public String getCurrentDateAndTime() {
        String res;

        Calendar c = Calendar.getInstance();
        res = getTwoCharsDate(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        res += getTwoCharsDate(String.valueOf(c.get(Calendar.MONTH) + 1));
        res += getTwoCharsDate(String.valueOf(c.get(Calendar.YEAR)));
        res += "." + getTwoCharsDate(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
        res += getTwoCharsDate(String.valueOf(c.get(Calendar.MINUTE)));
        res += getTwoCharsDate(String.valueOf(c.get(Calendar.SECOND)));

        return res;
    }

    /**
     * Left-pads a one-character number with 0, for example 7 to 07; longer strings, such as a
     * four-digit year, pass through unchanged.
     */
    public String getTwoCharsDate(String s) {
        return (s.length() < 2 ? "0" + s : s);
    }

    /**
     * When a start was tapped but no stop, this treats the start as the stop, so the cluster gets
     * a one-channel range and is blocked; the flag tells setChannelRange not to free that channel.
     * With no start, or with a finished range, nothing happens.
     */
    public void checkStartStop() {
        if (mChannelStart != -1 && mChannelStop == -1) {
            isFromCheckStartStop = true;
            setChannels(mChannelStart);
            isFromCheckStartStop = false;
        }
    }

    /**
     * True while the loading overlay is visible.
     */
    public boolean isLoading() {
        return mLilLoading.getVisibility() == View.VISIBLE;
    }
}
