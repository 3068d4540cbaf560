/*
 * Hosts the React Native "WordBook" screen and passes it the data that WordBookSwitchUtil put into
 * the intent, converted into launch-option bundles. A custom delegate inflates its own layout with
 * a root view and loading overlay, shows the overlay while the root view attaches and hides it
 * after a delay. The delay depends on whether a React instance already existed. The time between
 * each onResume and onPause is sent to the server as study duration in seconds, alongside Umeng
 * analytics session tracking.
 */
package com.alsatia.wordbook_module;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.alsatia.toefl.model.words.WordBookInfo;
import com.alsatia.toefl.model.words.WordBookLeakFilling;
import com.alsatia.toefl.model.words.WordBookTask;
import com.alsatia.toefl.model.words.WordBookUser;
import com.umeng.analytics.MobclickAgent;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsatia.utils.LogUtil;

public class WordBookActivity extends ReactActivity {
    private ViewGroup mLoadingContainer;
    private View mLoadingView;
    /**
     * These keys serve both as intent extra keys set by WordBookSwitchUtil and as launch-option
     * bundle keys read by the JS side.
     */
    public static final String TYPE = "to_type";
    public static final String HOME = "home";
    public static final String USER = "user";
    public static final String TASKS = "tasks";
    public static final String LEAK_FILLING = "leakFilling";
    private ReactRootView mReactRootView;
    private ReactActivityDelegate mReactActivityDelegate;
    /**
     * Time of the last onResume, used to measure the study period ending at onPause.
     */
    private long mTime;

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side.
        return "WordBook";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("start---"+System.currentTimeMillis());
        // The delegate already exists here because ReactActivity builds it through
        // createReactActivityDelegate during construction; the listener is added before
        // super.onCreate so it is in place when context creation begins.
        ReactInstanceManager reactInstanceManager = mReactActivityDelegate.getReactInstanceManager();
        reactInstanceManager.addReactInstanceEventListener(mReactInstanceEventListener);

        super.onCreate(savedInstanceState);
        // Below Lollipop the whole window is drawn on a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Volume keys adjust the music stream, which audio on this screen uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LogUtil.d("end---"+System.currentTimeMillis());
    }

    /**
     * Left empty because the React delegate passes its bare root view to this overload; ignoring
     * it keeps the wordbook_layout inflated in the delegate's onCreate, which holds the root view
     * and loading container.
     */
    @Override
    public void setContentView(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume---"+System.currentTimeMillis());
        mTime = System.currentTimeMillis();
        MobclickAgent.onResume(this);//友盟统计使用
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Integer division gives whole seconds; for example 90,500 ms becomes 90, reported on
        // every pause.
        long time =(System.currentTimeMillis()-mTime)/1000;
        putAddWordsStudySuration(time);
        MobclickAgent.onPause(this);//友盟统计使用
    }

    /**
     * Inflates the overlay once into the container, then restarts the frame animation on each
     * call; mLoadingContainer must already be bound by the delegate's onCreate.
     */
    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = View.inflate(this, R.layout.loading, null);
            mLoadingContainer.addView(mLoadingView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView loadingIcon = (ImageView) mLoadingView.findViewById(R.id.loading_icon);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_frame_anim);
        loadingIcon.setBackground(animationDrawable);
        animationDrawable.start();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.bringToFront();
        mLoadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay and detaches it and the container; it does nothing if showLoading never
     * ran.
     */
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingContainer.removeView(mLoadingView);
            mLoadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only logs the moment the React context is ready, then unregisters itself so it fires once.
     */
    private ReactInstanceManager.ReactInstanceEventListener mReactInstanceEventListener = new ReactInstanceManager.ReactInstanceEventListener() {
        @Override
        public void onReactContextInitialized(ReactContext reactContext) {
            LogUtil.d("onReactContextInitialized---"+System.currentTimeMillis());
            mReactActivityDelegate.getReactInstanceManager().removeReactInstanceEventListener(mReactInstanceEventListener);
        }
    };

    /**
     * Sends {"wordsStudyDuration": seconds} by PUT; success and errors are both ignored.
     */
    private void putAddWordsStudySuration(Long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wordsStudyDuration", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTaskUtil.getTask().reqHttpPut(null, "https://app.example/examPlanInfo/addWordsStudyDuration", jsonObject.toString(), new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String message) {
            }
        }, String.class);
    }
    /**
     * Milliseconds to wait after the root view attaches before hiding the overlay: 0 when a React
     * context was already under way, 2000 otherwise.
     */
    private int mHideLoadingDelay = 0;
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        mReactActivityDelegate = new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                LogUtil.d("wordbook", "getLaunchOptions");
                // HOME and USER extras are converted unconditionally, so both must be present;
                // TASKS or LEAK_FILLING is chosen by type.
                String type = WordBookActivity.this.getIntent().getStringExtra(TYPE);
                WordBookInfo wordBookInfo = (WordBookInfo) WordBookActivity.this.getIntent().getSerializableExtra(HOME);
                WordBookUser wordBookUser = (WordBookUser) WordBookActivity.this.getIntent().getSerializableExtra(USER);

                Bundle bundle = new Bundle();
                bundle.putBundle(HOME, Arguments.toBundle(wordBookInfo.toWritableMap()));
                bundle.putBundle(USER, Arguments.toBundle(wordBookUser.toWritableMap()));
                // The key not chosen gets an empty map, so for both known types the JS side always
                // receives TASKS and LEAK_FILLING; any other type adds neither.
                if (TextUtils.equals(WordBookConstant.FIND_TASKS, type)) {
                    WordBookTask wordBookTasks = (WordBookTask) WordBookActivity.this.getIntent().getSerializableExtra(TASKS);
                    bundle.putBundle(TASKS, Arguments.toBundle(wordBookTasks.toWritableMap()));
                    bundle.putBundle(LEAK_FILLING, Arguments.toBundle(new WritableNativeMap()));
                } else if (TextUtils.equals(WordBookConstant.GET_FA_STAT_IN_P2, type)) {
                    bundle.putBundle(LEAK_FILLING, Arguments.toBundle(((WordBookLeakFilling) WordBookActivity.this.getIntent().getSerializableExtra(LEAK_FILLING)).toWritableMap()));
                    bundle.putBundle(TASKS, Arguments.toBundle(new WritableNativeMap()));
                }
                return bundle;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // Layout and views are bound before super.onCreate because the base delegate then
                // builds the root view through createRootView, which uses mReactRootView and
                // mLoadingContainer.
                WordBookActivity.this.setContentView(R.layout.wordbook_layout);
                mReactRootView = (ReactRootView) findViewById(R.id.reactRootView);
                mLoadingContainer = (ViewGroup) findViewById(R.id.container);
                super.onCreate(savedInstanceState);
            }

            @Override
            protected ReactRootView createRootView() {
                // For example, a first launch with no React instance hides the overlay 2000 ms
                // after attaching; a later launch with a context already started hides it at once.
                mHideLoadingDelay = 0;
                if (!this.getReactNativeHost().hasInstance()) {
                    mHideLoadingDelay = 2000;
                } else if (!this.getReactInstanceManager().hasStartedCreatingInitialContext()) {
                    mHideLoadingDelay = 2000;
                }
                WordBookActivity.this.showLoading();
                mReactRootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
                    @Override
                    public void onAttachedToReactInstance(ReactRootView reactRootView) {
                        LogUtil.d("onAttachedToReactInstance---"+System.currentTimeMillis());
                        mReactRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WordBookActivity.this.hideLoading();
                            }
                        }, mHideLoadingDelay);

                    }
                });
                // Returns the root view from the inflated layout instead of creating a new one.
                return mReactRootView;
            }
        };
        return mReactActivityDelegate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
