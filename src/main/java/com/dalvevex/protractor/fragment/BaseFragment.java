package com.dalvevex.protractor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Base of the main tabs. context is the host activity, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
}
