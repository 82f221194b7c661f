package com.velrabex.statussaver.velrabex.directmessage.gallery.tabs;

import androidx.fragment.app.Fragment;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.BaseActivity;

/**
 * Hosts must be a BaseActivity: both helpers cast i() and throw ClassCastException otherwise.
 */
public abstract class BaseGalleryFragment extends Fragment {
    public void updateHostToolbar() {
        ((BaseActivity) i()).updateToolbar();
    }

    @Override
    public void m0() {
        super.m0();
    }

    public void updateHostCount() {
        ((BaseActivity) i()).updateCount();
    }
}
