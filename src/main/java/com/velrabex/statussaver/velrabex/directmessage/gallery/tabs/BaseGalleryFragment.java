package com.velrabex.statussaver.velrabex.directmessage.gallery.tabs;

import androidx.fragment.app.Fragment;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.BaseActivity;

/**
 * Hosts must be a BaseActivity: both helpers cast getActivity() and throw ClassCastException otherwise.
 */
public abstract class BaseGalleryFragment extends Fragment {
    public void updateHostToolbar() {
        ((BaseActivity) getActivity()).updateToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateHostCount() {
        ((BaseActivity) getActivity()).updateCount();
    }
}
