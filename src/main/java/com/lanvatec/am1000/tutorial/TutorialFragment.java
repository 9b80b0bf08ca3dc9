/*
 * Builds one of 19 tutorial pages, with indices 0 to 18. onCreateView reads the page index from
 * the fragment arguments and inflates the shared tutorial layout. onViewCreated sets the image,
 * title, body text and control image for that page, and can show an extra button when the optional
 * flag is true. Pages 4 and 10 are section headers with a centred image and no text, and page 18
 * offers a button that finishes the host activity.
 */
package com.lanvatec.am1000.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvatec.am1000.R;
import com.lanvatec.am1000.cluster.pager_fragments.BaseFragment;
import com.lanvatec.am1000.utils.AutoResizeTev;
import com.lanvatec.am1000.utils.WindowsSize;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared between the newInstance factories and the two lifecycle methods that read
     * them.
     */
    private static final String PAGE = "page";
    private static final String SHOW_BT_BUTTON = "showBTBtn";
    /**
     * Page to render. An index with no matching case leaves the inflated layout unchanged.
     */
    private int mPage;
    private ImageView mImv;
    private TextView mTev;
    private AutoResizeTev mTitle;
    /**
     * Secondary image that several pages change and four pages (0, 4, 10 and 18) hide.
     */
    private ImageView mControl;
    private Button mBtnEnd;

    /**
     * SHOW_BT_BUTTON is not stored, and getBoolean returns false for a missing key, so
     * onViewCreated skips the button setup.
     */
    public static TutorialFragment newInstance(int page) {
        TutorialFragment frg = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        frg.setArguments(args);
        return frg;
    }

    /**
     * With showBTSetBtn true, onViewCreated shows the extra button; with false it acts like the
     * single-argument factory.
     */
    public static TutorialFragment newInstance(int page, boolean showBTSetBtn) {
        TutorialFragment frg = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        args.putBoolean(SHOW_BT_BUTTON, showBTSetBtn);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Runs before onViewCreated in the fragment lifecycle, which is why the switch can rely on
     * mPage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must come from newInstance. If none were set, getArguments() is null and
        // this throws.
        mPage = getArguments().getInt(PAGE);
        return inflater.inflate(R.layout.view_fragment_tutorial_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the extra button and anchors the scroll view above it with an ABOVE rule. This
        // requires the scroll view's layout params to be RelativeLayout.LayoutParams, otherwise
        // the cast throws.
        if (getArguments().getBoolean(SHOW_BT_BUTTON)) {
            view.findViewById(R.id.w_tuto_btn_bt_settings).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.scrollView).getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.w_tuto_btn_bt_settings);
        }
        mImv = (ImageView) view.findViewById(R.id.w_tuto_imv);
        mTev = (TextView) view.findViewById(R.id.w_tuto_tev);
        mTitle = (AutoResizeTev) view.findViewById(R.id.w_tuto_title);
        mControl = (ImageView) view.findViewById(R.id.tuto_imv_control);
        mBtnEnd = (Button) view.findViewById(R.id.btn_end_tuto);
        // Every page registers the click listener, but only page 18 makes the end button visible
        // here.
        mBtnEnd.setOnClickListener(this);

        switch (mPage) {
            // Welcome page. The title is made INVISIBLE, so its space is kept, and the text is
            // centred. A missing PAGE argument reads as 0 and also shows this page.
            case 0:
                mImv.setImageResource(R.drawable.engelpro_big);
                mTitle.setVisibility(View.INVISIBLE);
                mTev.setText(getActivity().getString(R.string.txt_welcome_tuto));
                mTev.setGravity(Gravity.CENTER);
                mControl.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // The connection text is two strings separated by an empty line.
                mControl.setImageResource(R.drawable.control);
                mImv.setImageResource(R.drawable.conexions);
                mTitle.setText(getString(R.string.connection));
                mTev.setText(getString(R.string.txt_connection_tuto1) + "\n\n" + getString(R.string.txt_connection_tuto2));
                break;
            case 2:
                mControl.setImageResource(R.drawable.settings_control_tuto);
                // Here and on most later pages, the main drawable comes from
                // WindowsSize.ResizeImage instead of setImageResource.
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.ajustes));
                mTitle.setText(getString(R.string.settings));
                mTev.setText(getString(R.string.txt_settings_tuto));
                break;
            case 3:
                // The status page uses its own control image.
                mControl.setImageResource(R.drawable.status_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.status));
                mTitle.setText(getString(R.string.status));
                mTev.setText(getString(R.string.txt_status_tuto));
                break;

            case 4:
                // Auto mode header: the text becomes GONE and releases its space, and the image
                // gets CENTER_IN_PARENT.
                mControl.setVisibility(View.INVISIBLE);
                mImv.setImageResource(R.drawable.auto_control_tuto);
                mTitle.setText(getString(R.string.automode));
                mTev.setVisibility(View.GONE);

                // The rule is added to the existing params and the object is set back on the
                // image. The image's parent must be a RelativeLayout for the cast to succeed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImv.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mImv.setLayoutParams(params);
                break;

            // Pages 5 to 9 leave mControl as the layout set it.
            case 5:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_cluster));
                mTitle.setText(getString(R.string.autocluster));
                mTev.setText(getString(R.string.txt_autocluster_tuto));
                break;
            case 6:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_level));
                mTitle.setText(getString(R.string.autolevel));
                mTev.setText(getString(R.string.txt_autolevel_tuto));
                break;
            case 7:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_loading));
                mTitle.setText(getString(R.string.autolevel_cluster_process));
                mTev.setText(getString(R.string.txt_autocluster_level_process));
                break;
            case 8:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_levelstatus));
                mTitle.setText(getString(R.string.level_status));
                mTev.setText(getString(R.string.txt_level_status_tuto));
                break;
            case 9:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_gainstatus));
                mTitle.setText(getString(R.string.gain_status));
                mTev.setText(getString(R.string.txt_gain_status_tuto_));
                break;

            // Manual mode header with the same treatment as page 4.
            case 10:
                mControl.setVisibility(View.INVISIBLE);
                mImv.setImageResource(R.drawable.manual_control_tuto);
                mTitle.setText(getString(R.string.manualmode));

                mTev.setVisibility(View.GONE);

                RelativeLayout.LayoutParams paramsManual = (RelativeLayout.LayoutParams) mImv.getLayoutParams();
                paramsManual.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mImv.setLayoutParams(paramsManual);
                break;
            // Each manual-mode page from 11 to 17 first sets the manual control image.
            case 11:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_uhf_split_vuhf));
                mTitle.setText(getString(R.string.ganancia_entr_vuhf_bd));
                mTev.setText(getString(R.string.txt_vuhf_tuto));
                break;
            case 12:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_uhf_split_uhf));
                mTitle.setText(getString(R.string.uhfsplit));
                mTev.setText(getString(R.string.txt_uhf_split_tuto));
                break;
            case 13:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_startstop));
                mTitle.setText(getString(R.string.start_stop));
                mTev.setText(getString(R.string.txt_start_stop_tuto));
                break;
            case 14:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_autolevel));
                mTitle.setText(getString(R.string.autolevel));
                mTev.setText(getString(R.string.txt_autolevel_manual_tuto));
                break;
            case 15:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_loading));
                mTitle.setText(getString(R.string.autolevel_process));
                mTev.setText(getString(R.string.txt_autolevel_process));
                break;

            case 16:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_level_status));
                mTitle.setText(getString(R.string.level_status));
                mTev.setText(getString(R.string.txt_level_status_manual_tuto));
                break;
            case 17:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.manual_gainstatus));
                mTitle.setText(getString(R.string.gain_status));
                // Unlike page 9, the manual gain status page uses its own text string.
                mTev.setText(getString(R.string.txt_gain_status_manual_tuto));
                break;
            // Last page. The end button is made visible only here.
            case 18:
                mControl.setVisibility(View.INVISIBLE);
                mImv.setImageResource(R.drawable.engelpro_big);
                mTitle.setText(getActivity().getString(R.string.txt_end_tuto));
                mTev.setText(getActivity().getString(R.string.txt_pree_end_btn));
                mBtnEnd.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Only the end button uses this listener, and it finishes the host activity without reading
     * the view argument.
     */
    @Override
    public void onClick(View view) {
        getActivity().finish();
    }
}
