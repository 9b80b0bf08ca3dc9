/*
 * Shows a row of tab buttons over a pager of band pages, and imports a saved configuration from a
 * JSON file into the application's global state. onCreateView reads the device type to set the
 * page count and the visible tabs, builds the page fragments once into mFragments, and hands them
 * to a FragmentStatePagerAdapter. A tab press moves the pager, and onPageSelected shows the info
 * text, next arrow and import button on page 0 and hides them on pages 1 to 4. Both import paths
 * parse an ExportObject with Gson, write channels, config state and slot-ordered clusters into
 * AMAplication, then push the state into the UHF page. While the fragment is resumed, EventBus
 * events route readings to pages by type and trigger file imports.
 */
package com.lanvatec.am1000.cluster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.cluster.pager_fragments.BaseFragment;
import com.lanvatec.am1000.cluster.pager_fragments.FragmentFI;
import com.lanvatec.am1000.cluster.pager_fragments.FragmentUHF;
import com.lanvatec.am1000.cluster.pager_fragments.FragmentVUHFBDIIIIFM;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ConfigurationEvent;
import com.lanvatec.am1000.events.ImportEvent;
import com.lanvatec.am1000.events.ReadInfoVuhfBDEvent;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.NonSwipeableViewPager;
import com.lanvatec.am1000.utils.WindowsSize;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The fragment is its own listener, so a single onClick serves every tab button and the import
 * button.
 */
public class FragmentUHFSplit extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Page indices into mFragments and the pager: AM1000 builds indices 0 to 2, AM3100 builds 0 to
     * 4.
     */
    private static final int FRG_UHF = 0;

    private static final int FRG_VUHF = 1;

    private static final int FRG_BDIII = 2;

    private static final int FRG_BDI = 3;

    private static final int FRG_FI = 4;

    /**
     * Same index as FRG_BDIII. Page 2 is the BDIII page on both devices: newInstance(TYPE_BDIII) on
     * AM1000 and newInstance(TYPE_BDIII3100) on AM3100. Only one of the two BDIII buttons is
     * visible per device.
     */
    private static final int FRG_BDIII3100 = 2;

    private NonSwipeableViewPager mPager;

    private Button mButImport;

    private Button mUhfBtn;

    private Button mVuhfBtn;

    private Button mBdIIIFMBtn;

    private Button mBIFMBtn;

    private Button mBIIIDABBtn;

    private Button mFIBtn;

    /**
     * Page instances built once by setFragments and returned as-is by the adapter, so other
     * methods can cast entries and call them directly; its length is the pager's page count.
     */
    private Fragment[] mFragments;

    private TextView mInfoTev;

    private Button mNextBtn;

    private InterfaceUHFSPlit mCallback;

    /**
     * Tab pressed last; it is null until the first tab press, which is why onCreateView activates
     * the UHF button itself.
     */
    private Button activeBtn;

    /**
     * All six tab buttons, hidden ones included, so setActiveButton also clears the hidden ones.
     */
    private ArrayList<Button> btnsList;

    /**
     * Set by both import paths to the file being read, whether or not it parses.
     */
    protected File file;

    /**
     * Stays 3 for a device type that is neither AM1000 nor AM3100; setFragments then fills no
     * entries and the array holds three nulls.
     */
    private int mPageCount = 3;

    public interface InterfaceUHFSPlit {

        void onConfigButtonPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_fragment_uhfsplit, container, false);

        // Must be set before setFragments, which sizes mFragments from it.
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            mPageCount = 3;
        } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            mPageCount = 5;
        }
        btnsList = new ArrayList<Button>();

        mPager = (NonSwipeableViewPager) v.findViewById(R.id.uhfsplit_pager);
        mButImport = (Button) v.findViewById(R.id.w_view_fragment_uhfsplit_but_import);
        mUhfBtn = (Button) v.findViewById(R.id.button_uhf);
        btnsList.add(mUhfBtn);

        mVuhfBtn = (Button) v.findViewById(R.id.button_vuhf);
        btnsList.add(mVuhfBtn);

        mBdIIIFMBtn = (Button) v.findViewById(R.id.button_bdiiifm);
        btnsList.add(mBdIIIFMBtn);

        mBIFMBtn = (Button) v.findViewById(R.id.button_bdi);
        btnsList.add(mBIFMBtn);

        mBIIIDABBtn = (Button) v.findViewById(R.id.button_bdiii);
        btnsList.add(mBIIIDABBtn);

        mFIBtn = (Button) v.findViewById(R.id.button_fi);
        btnsList.add(mFIBtn);

        // After this, AM1000 has three visible tabs for its three pages and AM3100 five for its
        // five, and each visible button maps to a built page index.
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            mBIIIDABBtn.setVisibility(View.GONE);
            mBIFMBtn.setVisibility(View.GONE);
            mFIBtn.setVisibility(View.GONE);
        } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            mBdIIIFMBtn.setVisibility(View.GONE);
        }

        mInfoTev = (TextView) v.findViewById(R.id.w_view_fragment_uhfsplit__tev_info);

        mNextBtn = (Button) v.findViewById(R.id.w_manual_arrow_right);

        mButImport.setOnClickListener(this);

        // Status import
        if (getArguments().getBoolean("isFromFile")) {
            String pathFile = getArguments().getString("pathFile");
            // Runs before setFragments and setAdapter, so only the global lists are filled here;
            // the UHF page receives the state later through the runnable that importData(path)
            // posts.
            importData(pathFile);
        }

        setFragments();
        // With at most five pages, a limit of 4 keeps every page alive at once, so the casts on
        // mFragments in onEvent and the import code reach live fragments.
        mPager.setOffscreenPageLimit(4);
        // The pages are this fragment's children, so they go and come back with its view.
        mPager.setAdapter(new UHFPagerAdapter(getChildFragmentManager()));
        mPager.setOnPageChangeListener(this);

        mUhfBtn.setActivated(true);

        mUhfBtn.setOnClickListener(this);
        mVuhfBtn.setOnClickListener(this);
        mBdIIIFMBtn.setOnClickListener(this);
        mBIIIDABBtn.setOnClickListener(this);
        mBIFMBtn.setOnClickListener(this);
        mFIBtn.setOnClickListener(this);
        Point wSize = WindowsSize.getWindowsSize(getActivity());
        ViewGroup.LayoutParams params = mPager.getLayoutParams();

        // The pager takes 80% of the window width, truncated: a 1280-pixel-wide window gives 1024.
        params.width = (int) (wSize.x * 0.8);
        mPager.setLayoutParams(params);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so the onEvent methods receive events only while
        // the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void setFragments() {
        mFragments = new Fragment[mPageCount];
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            mFragments[FRG_UHF] = new FragmentUHF();
            mFragments[FRG_VUHF] = FragmentVUHFBDIIIIFM.newInstance(FragmentVUHFBDIIIIFM.TYPE_VUHF);
            mFragments[FRG_BDIII] = FragmentVUHFBDIIIIFM.newInstance(FragmentVUHFBDIIIIFM.TYPE_BDIII);
        } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            mFragments[FRG_UHF] = new FragmentUHF();
            mFragments[FRG_VUHF] = FragmentVUHFBDIIIIFM.newInstance(FragmentVUHFBDIIIIFM.TYPE_VUHF);
            mFragments[FRG_BDIII3100] = FragmentVUHFBDIIIIFM.newInstance(FragmentVUHFBDIIIIFM.TYPE_BDIII3100);
            mFragments[FRG_BDI] = FragmentVUHFBDIIIIFM.newInstance(FragmentVUHFBDIIIIFM.TYPE_BDI);
            mFragments[FRG_FI] = FragmentFI.newInstance();
        }

    }

    @Override
    public void onClick(View v) {
        // Import returns early and skips setActiveButton, so the highlighted tab stays as it was.
        int id = v.getId();
        if (id == mButImport.getId()) {
            importData();
            return;
        } else if (id == mUhfBtn.getId()) {
            activeBtn = mUhfBtn;
            mPager.setCurrentItem(FRG_UHF);
        } else if (id == mVuhfBtn.getId()) {
            activeBtn = mVuhfBtn;
            mPager.setCurrentItem(FRG_VUHF);
        } else if (id == mBdIIIFMBtn.getId()) {
            activeBtn = mBdIIIFMBtn;
            mPager.setCurrentItem(FRG_BDIII);
        } else if (id == mBIIIDABBtn.getId()) {
            activeBtn = mBIIIDABBtn;
            // The BDIII tab on AM3100 uses index 2, the same page slot that the other BDIII tab
            // uses on AM1000.
            mPager.setCurrentItem(FRG_BDIII3100);

        } else if (id == mBIFMBtn.getId()) {
            activeBtn = mBIFMBtn;
            mPager.setCurrentItem(FRG_BDI);

        } else if (id == mFIBtn.getId()) {
            activeBtn = mFIBtn;
            mPager.setCurrentItem(FRG_FI);
        }

        // Runs after setCurrentItem, so the highlight moves together with the page.
        setActiveButton();
    }

    private void setActiveButton() {
        // Compares by reference: exactly the pressed button ends up activated and every other one
        // cleared.
        for (Button btn : btnsList) {
            if (btn == activeBtn) {
                btn.setActivated(true);
            } else {
                btn.setActivated(false);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {
        // Pages 1 to 4 share one layout state, with all three controls gone; an unknown page
        // changes nothing.
        switch (page) {
            case FRG_UHF:
                mInfoTev.setVisibility(View.VISIBLE);
                mNextBtn.setVisibility(View.VISIBLE);
                mButImport.setVisibility(View.VISIBLE);
                break;

            case FRG_VUHF:
                mInfoTev.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mButImport.setVisibility(View.GONE);
                break;
            case FRG_BDIII:
                mInfoTev.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mButImport.setVisibility(View.GONE);
                break;
            case FRG_BDI:
                mInfoTev.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mButImport.setVisibility(View.GONE);
                break;
            case FRG_FI:
                mInfoTev.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mButImport.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class UHFPagerAdapter extends FragmentStatePagerAdapter {

        public UHFPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the stored instance rather than a new one, so a page the adapter asks for
            // again is the same object held in mFragments.
            return mFragments[i];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page must extend BaseFragment, otherwise this cast throws.
            return ((BaseFragment) mFragments[position]).getTitle();
        }
    }

    public void setButtonCallback(InterfaceUHFSPlit callback) {
        mCallback = callback;
    }

    public static final String MANUAL_FORMAT_AM1000 = "engelprom";

    public static final String MANUAL_FORMAT_AM3100 = "engelpro3100m";

    public void importData() {
        ArrayList<String> list = new ArrayList<String>();
        final String mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(mStoragePath);
        // listFiles returns null when the path is not a readable directory, which the next check
        // turns into an empty list.
        File[] files = dir.listFiles(); // Get all the files in the directory
        if (files == null) {
            // Directory unreadable or not available
            files = new File[0];
        }
        for (int i = 0; i < files.length; i++) {
            // Substring match on the name, with the marker chosen by device type: on AM1000 any
            // file whose name contains "engelprom" is listed.
            if (files[i].getName()
                    .contains(
                            AMAplication.deviceType == AMAplication.DeviceType.AM1000 ? MANUAL_FORMAT_AM1000
                                    : MANUAL_FORMAT_AM3100)) {
                list.add(files[i].getName());
            }
        }
        // With no matching file the dialog still opens, with a single item holding the no-file
        // message.
        if (list.size() == 0) {
            list.add(getResources().getString(R.string.no_file_to_import));
        }

        final CharSequence[] listItems = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.import_dialog_title);
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the full path from the storage root and the picked name, because the
                // list holds names only.
                file = new File(mStoragePath + "/" + listItems[which].toString());

                int content;
                StringBuffer strContent = new StringBuffer("");
                FileInputStream inStream = null;

                try {
                    inStream = new FileInputStream(file);
                    // Reads one byte per call and widens each byte to one char, until read returns
                    // -1 at end of file.
                    while ((content = inStream.read()) != -1) {
                        strContent.append((char) content);
                    }

                    String json = strContent.toString();
                    Gson gson = new Gson();
                    ExportObject importObject = gson.fromJson(json, ExportObject.class);
                    // Gson yields null for an empty string; throwing here sends that case to the
                    // catch below before any global is written.
                    if (importObject == null)
                        throw new JsonParseException("empty file");
                    // These three globals are replaced together from one parsed object before the
                    // UI is told.
                    AMAplication.mManualListChannels = importObject.getChannelList();
                    AMAplication.mConfigState = importObject.getClusterConfigState();
                    AMAplication.mClusterList = clustersBySlot(importObject);

                    // AM1000 reapplies the state by simulating a button press on the UHF page,
                    // while AM3100 hands that page a ConfigurationEvent directly.
                    if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
                        setConfigStateToImport();
                    } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
                        // The dialog is clicked long after onCreateView, so mFragments is already
                        // filled here.
                        FragmentUHF frg = (FragmentUHF) mFragments[FRG_UHF];
                        frg.onEvent(new ConfigurationEvent(AMAplication.mConfigState));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    // An empty or malformed file changes nothing.
                    e.printStackTrace();
                } finally {
                    // Closes the stream on every path, including a parse failure; a close failure
                    // is only printed.
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.show();
    }

    public void importData(String path) {
        // Same parse-and-store steps as the dialog version, reached from onCreateView and from
        // ImportEvent.
        file = new File(path);

        int content;
        StringBuffer strContent = new StringBuffer("");
        FileInputStream inStream = null;

        try {
            inStream = new FileInputStream(file);
            while ((content = inStream.read()) != -1) {
                strContent.append((char) content);
            }

            String json = strContent.toString();
            Gson gson = new Gson();
            ExportObject importObject = gson.fromJson(json, ExportObject.class);
            if (importObject == null)
                throw new JsonParseException("empty file");
            AMAplication.mManualListChannels = importObject.getChannelList();
            AMAplication.mConfigState = importObject.getClusterConfigState();
            AMAplication.mClusterList = clustersBySlot(importObject);

            // From onCreateView the UHF page does not exist yet, and building it resets the
            // state: the imported state is applied once the pager has built the page.
            final int importedState = AMAplication.mConfigState;
            // The post defers the UHF update to a later turn of the UI thread, after onCreateView
            // has returned and the pager has had the chance to build its pages.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    // Writes the captured value back before applying it, because page creation
                    // between the post and this run can overwrite the global.
                    AMAplication.mConfigState = importedState;
                    if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
                        setConfigStateToImport();
                    } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
                        FragmentUHF frg = (FragmentUHF) mFragments[FRG_UHF];
                        frg.onEvent(new ConfigurationEvent(AMAplication.mConfigState));
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The imported clusters as mClusterList keeps them, the cluster of device slot k at index k;
     * getClusterList() hands them sorted by start channel. A cluster file numbers its clusters
     * from 1, a status read from the device numbers them by slot from 0.
     */
    private static ArrayList<BeanCluster> clustersBySlot(ExportObject importObject) {
        ArrayList<BeanCluster> clusters = new ArrayList<BeanCluster>();
        int count = importObject.getClusterList().size();
        // Detects the numbering scheme from whether id 0 exists. Example: a file with clusters 1,
        // 2, 3 gives first 1, so the loop reads ids 1 to 3 into indices 0 to 2; a device read with
        // ids 0, 1, 2 gives first 0.
        int first = importObject.getClusterById(0) != null ? 0 : 1;
        for (int n = first; n < first + count; n++) {
            clusters.add(importObject.getClusterById(n));
        }
        return clusters;
    }

    /**
     * Reapplies an imported config state by simulating a press on the matching FragmentUHF button.
     * Values other than 3_3, 4_2 and 6_0 get the same button as 6_0.
     */
    public void setConfigStateToImport() {
        // Page 0 is a FragmentUHF on both devices, and its button fields are read directly to
        // stand in for a real click.
        FragmentUHF frg = (FragmentUHF) mFragments[FRG_UHF];
        if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_3_3) {
            frg.onClick(frg.mBut33);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_4_2) {
            frg.onClick(frg.mBut42);
        } else if (AMAplication.mConfigState == EngelProParams.CLUSTER_CONFIG_6_0) {
            frg.onClick(frg.mBut60);
        } else {
            frg.onClick(frg.mBut60);
        }

    }

    public void onEvent(ReadInfoVuhfBDEvent event) {
        // Each reading goes to the page built for that type; mFragments is indexed by page
        // constant, not by event type.
        switch (event.getType()) {
            case FragmentVUHFBDIIIIFM.TYPE_VUHF:
                ((FragmentVUHFBDIIIIFM) mFragments[FRG_VUHF]).setValue(event.getValue());
                break;
            // TYPE_BDIII is the AM1000 BDIII page and TYPE_BDIII3100 the AM3100 one. Both land on
            // index 2 because each device builds only one of them there.
            case FragmentVUHFBDIIIIFM.TYPE_BDIII:
                ((FragmentVUHFBDIIIIFM) mFragments[FRG_BDIII]).setValue(event.getValue());
                break;
            case FragmentVUHFBDIIIIFM.TYPE_BDIII3100:
                ((FragmentVUHFBDIIIIFM) mFragments[FRG_BDIII3100]).setValue(event.getValue());
                break;
            case FragmentVUHFBDIIIIFM.TYPE_BDI:
                ((FragmentVUHFBDIIIIFM) mFragments[FRG_BDI]).setValue(event.getValue());
                break;
            default:
                break;
        }
    }

    public void onEvent(ImportEvent event) {
        // Imports from the path held in AMAplication.filePathToImportStatus, going through the
        // deferred path variant so the UHF page is updated after the pager is ready.
        importData(AMAplication.filePathToImportStatus);
    }

}
