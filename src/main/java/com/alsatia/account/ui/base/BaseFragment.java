package com.alsatia.account.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the account screens: inflates getLayoutRes() and hands the view to initUI.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutRes();

    protected abstract void initUI(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        initUI(view);
        return view;
    }
}
