/*
 * Hosts the React Native "WordBook" screen, passing it home and user data plus either task or
 * fill-in data from the launching intent as initial properties. Each time the activity goes from
 * resumed to paused, it measures the seconds spent in front and sends them to the server as word
 * study duration in a PUT request. Analytics sessions are opened and closed in the same two
 * callbacks.
 */
package com.alsatia.toefl.ui.words;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableNativeMap;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.model.words.WordBookInfo;
import com.alsatia.toefl.model.words.WordBookLeakFilling;
import com.alsatia.toefl.model.words.WordBookTask;
import com.alsatia.toefl.model.words.WordBookUser;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词本 activity
 */
public class WordBookActivity extends ReactActivity {
    /**
     * Intent extra naming the route; its value picks whether TASKS or LEAK_FILLING data is read in
     * getLaunchOptions.
     */
    public static final String TYPE = "to_type";

    public static final String TASKS = "tasks";

    public static final String LEAK_FILLING = "leakFilling";

    public static final String USER = "user";

    public static final String HOME = "home";

    /**
     * Start of the current foreground stretch, reset on every resume and read on pause.
     */
    private long mTime;

    @Override
    protected String getMainComponentName() {
        return "WordBook";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On devices older than Lollipop the whole window is drawn into a hardware layer.
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTime = System.currentTimeMillis();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        long now = System.currentTimeMillis();
        // Milliseconds are converted by integer division, so 2,500 ms uploads as 2 and anything
        // under a second uploads as 0.
        putAddWordsStudySuration((now - mTime) / 1000);
        MobclickAgent.onPause(this);
    }

    /**
     * 上传单词学习时长
     *
     * @param time 时长（秒）
     */
    private void putAddWordsStudySuration(Long time) {
        //将请求的数据存入json串用以上传
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("wordsStudyDuration", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Neither callback acts on the outcome, so the screen does not depend on whether the
        // upload succeeds.
        HttpTaskUtil.getTask().reqHttpPut(null, "https://app.example/examPlanInfo/addWordsStudyDuration", requestObject.toString(), new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String message) {

            }
        }, String.class);

    }

    /**
     * 将首页、用户以及任务或漏填数据作为启动参数传给 React 页面
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                String toType = getIntent().getStringExtra(TYPE);
                WordBookInfo mHome = (WordBookInfo) getIntent().getSerializableExtra(HOME);
                WordBookUser mUser = (WordBookUser) getIntent().getSerializableExtra(USER);
                Bundle initialProperties = new Bundle();
                initialProperties.putBundle(HOME, Arguments.toBundle(mHome.toWritableMap()));
                initialProperties.putBundle(USER, Arguments.toBundle(mUser.toWritableMap()));
                // For "/findTasks" the tasks map is filled and leakFilling is an empty map;
                // "/getFaStatInP2" does the reverse, so on those two routes the React side finds
                // both keys.
                if(TextUtils.equals("/findTasks",toType)){
                    WordBookTask mTask = (WordBookTask) getIntent().getSerializableExtra(TASKS);
                    initialProperties.putBundle(TASKS, Arguments.toBundle(mTask.toWritableMap()));
                    initialProperties.putBundle(LEAK_FILLING, Arguments.toBundle(new WritableNativeMap()));
                }
                else if(TextUtils.equals("/getFaStatInP2",toType)){
                    WordBookLeakFilling mLeakFilling = (WordBookLeakFilling) getIntent().getSerializableExtra(LEAK_FILLING);
                    initialProperties.putBundle(LEAK_FILLING, Arguments.toBundle(mLeakFilling.toWritableMap()));
                    initialProperties.putBundle(TASKS, Arguments.toBundle(new WritableNativeMap()));
                }

                // Any other route value leaves out both TASKS and LEAK_FILLING, passing only HOME
                // and USER.
                return initialProperties;
            }
        };
    }
}
