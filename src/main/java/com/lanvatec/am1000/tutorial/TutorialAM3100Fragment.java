/*
 * Builds one of 19 tutorial pages, with indices 0 to 18. The page index and an optional flag
 * arrive as fragment arguments. onCreateView reads the index and inflates the shared tutorial
 * layout. onViewCreated then fills that layout's image, title, body text and control image for the
 * chosen page. Pages 4 and 10 act as section headers with no body text and a centred image; page 0
 * opens the sequence and page 18 closes it with a button that finishes the host activity. When the
 * flag is true, an extra button is shown and the scroll area is placed above it.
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

public class TutorialAM3100Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys written by both newInstance overloads and read back in onCreateView and
     * onViewCreated.
     */
    private static final String PAGE = "page";
    private static final String SHOW_BT_BUTTON = "showBTBtn";
    /**
     * Page index. Any value outside 0 to 18 matches no case, so every view keeps what the inflated
     * layout gives it.
     */
    private int mPage;
    private ImageView mImv;
    private TextView mTev;
    private AutoResizeTev mTitle;
    /**
     * Secondary image that most pages replace or hide.
     */
    private ImageView mControl;
    private Button mBtnEnd;

    /**
     * Leaves SHOW_BT_BUTTON unset, and Bundle.getBoolean then yields false, so the extra button
     * stays as the layout defines it.
     */
    public static TutorialAM3100Fragment newInstance(int page) {
        TutorialAM3100Fragment frg = new TutorialAM3100Fragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Use this overload when a page needs the extra button; passing false behaves like the
     * one-argument version.
     */
    public static TutorialAM3100Fragment newInstance(int page, boolean showBTSetBtn) {
        TutorialAM3100Fragment frg = new TutorialAM3100Fragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        args.putBoolean(SHOW_BT_BUTTON, showBTSetBtn);
        frg.setArguments(args);
        return frg;
    }

    /**
     * The framework calls this before onViewCreated, so mPage is already set when the switch below
     * reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs the arguments that newInstance sets. Without them getArguments() returns null and
        // this line throws.
        mPage = getArguments().getInt(PAGE);
        return inflater.inflate(R.layout.view_fragment_tutorial_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reveals the extra button and adds a RelativeLayout ABOVE rule so the scroll view is laid
        // out above that button. The cast requires the scroll view's parent to be a
        // RelativeLayout, or it throws ClassCastException.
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
        // The listener is attached on every page, but only case 18 makes this button visible here.
        mBtnEnd.setOnClickListener(this);

        switch (mPage) {
            // The title is INVISIBLE rather than GONE, so it still takes its space in the layout,
            // and the text is centred. Because mPage defaults to 0 in a Bundle, a missing PAGE key
            // also lands here.
            case 0:
                mImv.setImageResource(R.drawable.engelpro_big);
                mTitle.setVisibility(View.INVISIBLE);
                mTev.setText(getActivity().getString(R.string.txt_welcome_tuto));
                mTev.setGravity(Gravity.CENTER);
                mControl.setVisibility(View.INVISIBLE);
                break;
            // The body text joins two strings with a blank line between them.
            case 1:
                mControl.setImageResource(R.drawable.control);
                mImv.setImageResource(R.drawable.conexions);
                mTitle.setText(getString(R.string.connection));
                mTev.setText(getString(R.string.txt_connection_tuto1) + "\n\n" + getString(R.string.txt_connection_tuto2));
                break;
            // From this page on, most main images come from WindowsSize.ResizeImage with the
            // activity as context, rather than from setImageResource.
            case 2:
                mControl.setImageResource(R.drawable.settings_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.ajustes));
                mTitle.setText(getString(R.string.settings));
                mTev.setText(getString(R.string.txt_settings_tuto));
                break;
            case 3:
                mControl.setImageResource(R.drawable.settings_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_status_info));
                mTitle.setText(getString(R.string.status));
                mTev.setText(getString(R.string.txt_tuto_am3100_status_tuto));
                break;

            // Section header: the body text is GONE, so it frees its space, and CENTER_IN_PARENT
            // centres the image within its parent.
            case 4:
                mControl.setVisibility(View.INVISIBLE);
                mImv.setImageResource(R.drawable.auto_control_tuto);
                mTitle.setText(getString(R.string.automode));
                mTev.setVisibility(View.GONE);

                // The params object is changed and then set back on the image. The cast again
                // requires a RelativeLayout parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImv.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mImv.setLayoutParams(params);
                break;

            // Pages 5 to 9 never touch mControl, so it keeps whatever image or visibility the
            // layout gives it.
            case 5:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_autocluster));
                mTitle.setText(getString(R.string.autocluster));
                mTev.setText(getString(R.string.txt_tuto_am3100_autocluster));
                break;
            case 6:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_autolevel));
                mTitle.setText(getString(R.string.autolevel));
                mTev.setText(getString(R.string.txt_tuto_am3100_autolevel));
                break;
            case 7:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.auto_loading));
                mTitle.setText(getString(R.string.autolevel_cluster_process));
                mTev.setText(getString(R.string.txt_tuto_am3100_autolevel_en_proceso));
                break;
            case 8:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_auto_level_status));
                mTitle.setText(getString(R.string.level_status));
                mTev.setText(getString(R.string.txt_level_status_tuto));
                break;
            case 9:
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_auto_gain_status));
                mTitle.setText(getString(R.string.gain_status));
                mTev.setText(getString(R.string.txt_tuto_am3100_gain_status));
                break;

            // A second section header, laid out like page 4: the control image is hidden, the text
            // is GONE and the image is centred.
            case 10:
                mControl.setVisibility(View.INVISIBLE);
                mImv.setImageResource(R.drawable.manual_control_tuto);
                mTitle.setText(getString(R.string.manualmode));

                mTev.setVisibility(View.GONE);

                RelativeLayout.LayoutParams paramsManual = (RelativeLayout.LayoutParams) mImv.getLayoutParams();
                paramsManual.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mImv.setLayoutParams(paramsManual);
                break;
            // Pages 11 to 17 all set mControl to the manual control image before loading their own
            // main image.
            case 11:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_vuhf));
                mTitle.setText(getString(R.string.ganancia_entr_vuhf_bd));
                mTev.setText(getString(R.string.txt_tuto_am3100_vuhf_fi));
                break;
            case 12:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_manual_uhf_split));
                mTitle.setText(getString(R.string.uhfsplit));
                mTev.setText(getString(R.string.txt_tuto_am3100_uhf_split));
                break;
            case 13:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_manual_start_stop));
                mTitle.setText(getString(R.string.start_stop));
                mTev.setText(getString(R.string.txt_tuto_am3100_start_stop));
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
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_manual_level_status));
                mTitle.setText(getString(R.string.level_status));
                mTev.setText(getString(R.string.txt_level_status_manual_tuto));
                break;
            case 17:
                mControl.setImageResource(R.drawable.manual_control_tuto);
                mImv.setImageDrawable(WindowsSize.ResizeImage(getActivity(), R.drawable.am3100_manual_gain_status));
                mTitle.setText(getString(R.string.gain_status));
                mTev.setText(getString(R.string.txt_tuto_am3100_gain_status));
                break;
            // Closing page, and the only case that makes the end button visible.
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
     * Only mBtnEnd registers this listener, so tapping it finishes the host activity; the view
     * argument is not read.
     */
    @Override
    public void onClick(View view) {
        getActivity().finish();
    }
}
