/*
 * Shows a web page inside a child WebViewFragment and loads it only once, on whichever comes
 * first: the view being built in initUI or onFragmentSelected after the fragment is added.
 * mHasInit is the shared guard that stops a second load. setUrl must be called before that first
 * load, because the URL is handed to the web fragment only then.
 */
package com.alsatia.toefl.ui;

import android.view.View;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.utils.ScreenUtils;

public class CurriculumFragment extends BaseFragment {
    private WebViewFragment mWebViewFragment;
    private String mUrl;
    private boolean mHasInit;
    private boolean mCanShowData=true;
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home_curriculum;
    }

    @Override
    protected void initUI(View v) {
        // Pushes the content below the status bar by padding the top with its height.
        v.setPadding(0,ScreenUtils.getStatusBarHeight(getActivity()),0,0);
        if(mCanShowData&&!mHasInit){
            showData();
        }
    }

    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();
        mCanShowData=true;
        if(isAdded()&&!mHasInit){
            showData();
        }
    }

    private void showData(){
        // The flag is set first, so a later selection of this fragment does not reload the page.
        mHasInit=true;
        // The web fragment is declared in this fragment's own layout, so it is looked up through
        // the child fragment manager.
        mWebViewFragment = (WebViewFragment) getChildFragmentManager().
                findFragmentById(R.id.fragment_webview);
        mWebViewFragment.updateData(mUrl);
        mWebViewFragment.isAddToken(true);
        mWebViewFragment.isShowBack(false);
        mWebViewFragment.setFinishListener(()->{

        });
    }

    public void destoryWebFragment(){
        if(mWebViewFragment!=null){
            mWebViewFragment.destoryWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContainer=null;
    }
}
