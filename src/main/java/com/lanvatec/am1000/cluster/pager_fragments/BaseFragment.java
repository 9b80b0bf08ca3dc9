package com.lanvatec.am1000.cluster.pager_fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the pager pages: a support Fragment that carries the page title.
 */
public class BaseFragment extends Fragment {

    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
