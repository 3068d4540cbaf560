/*
 * Home learning screen: it shows study totals, a practice tip, word book progress and a banner of
 * activities, and on a tap it opens the practice lists, the word book or a web page. On view setup
 * it first draws the home data cached in shared preferences under "home_info", then asks the
 * server. A successful reply replaces homeData, is written back to the cache and is redrawn. A
 * second request finds the user's word book of type WORDBOOK_TYPE, which decides what a tap on the
 * word book area does. Opening a practice list sets needRefresh, so onResume loads everything
 * again.
 */
package com.alsatia.toefl.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.HomeData;
import com.alsatia.toefl.model.words.UserWordBooksList;
import com.alsatia.toefl.ui.view.CustomToast;
import com.alsatia.toefl.ui.view.HomeTopImageView;
import com.alsatia.toefl.ui.view.ScrollView;
import com.alsatia.wordbook_module.WordBookSwitchUtil;
import com.alsatia.toefl.model.words.WordBookInfo;

import org.json.JSONObject;

import com.alsatia.utils.LogUtil;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.utils.ScreenUtils;

/**
 * 学习中心
 */
public class LearningCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Word book type searched for among the user's books; a book with this type enables the
     * memorize button.
     */
    public static final int WORDBOOK_TYPE = 17;

    /**
     * Starts as an empty object and is replaced by the cached copy or the server reply;
     * showHomeData returns early when it is null.
     */
    private HomeData homeData = new HomeData(); // 向服务器请求的数据
    /**
     * Set when a practice list is opened and cleared in onResume after reloading, so returning
     * from practice shows fresh totals.
     */
    private boolean needRefresh;
    /**
     * Becomes true once a matching word book arrives; until then, taps on the word book area only
     * show a toast.
     */
    private boolean hasWordBook = false;

    private Button memorizeButton;

    private HomeTopImageView topBgImage;
    private TextView practiceButton;
    private TextView listeningButton;
    private TextView oralButton;
    private TextView writingButton;
    private ScrollView bannerView;
    private View topDataLayout;  // 顶部学习数据区
    // 学习数据区：学习时长，练习套数，词汇量
    private TextView timeText;
    private TextView questionsText;
    private TextView wordsText;

    private TextView practiceTipText;  // 练习提示
    private TextView wordsProgressText; // 词汇书进度
    /**
     * The last book of type WORDBOOK_TYPE in the server's list; it is passed on when the word book
     * is opened.
     */
    private WordBookInfo wordBookInfo;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_learning_center;
    }

    @Override
    protected void initView(View v) {
        // 沉浸式状态栏
        ScreenUtils.setTranslucentStatusBar(getActivity());
        ScreenUtils.setStatusBarColor(getActivity(), R.color.transparence);
        // 四个按键
        practiceButton = (TextView) v.findViewById(R.id.btn_practice);
        listeningButton = (TextView) v.findViewById(R.id.btn_listening);
        oralButton = (TextView) v.findViewById(R.id.btn_oral);
        writingButton = (TextView) v.findViewById(R.id.btn_writing);

        memorizeButton = (Button) v.findViewById(R.id.btn_memorizing_words);
        topBgImage = (HomeTopImageView) v.findViewById(R.id.iv_top_bg);
        topDataLayout = v.findViewById(R.id.ll_top_data);
        // 学习数据区
        timeText = (TextView) v.findViewById(R.id.tv_time);
        questionsText = (TextView) v.findViewById(R.id.tv_questions);
        wordsText = (TextView) v.findViewById(R.id.tv_words);
        // 提示
        practiceTipText = (TextView) v.findViewById(R.id.tv_practice_tip);
        wordsProgressText = (TextView) v.findViewById(R.id.tv_words_progress);
        bannerView = (ScrollView) v.findViewById(R.id.view_banner);
        // 点击事件
        v.findViewById(R.id.wordbook_layout).setOnClickListener(this);
        practiceButton.setOnClickListener(this);
        listeningButton.setOnClickListener(this);
        oralButton.setOnClickListener(this);
        writingButton.setOnClickListener(this);
        memorizeButton.setOnClickListener(this);

        bannerView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only acts when the clicked view is the banner itself, whose current
                // activity ID and URL are read from it.
                if (v instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) v;
                    saveActivityClick(scrollView.getActivityID());
                    String url = scrollView.getUrl();
                    // The click is recorded first, then the activity page opens in the web shell
                    // under the activities title.
                    WebShellActivity.start(getActivity(), url, getActivity().getResources().getString(R.string.activities_title), true);
                }
            }
        });

        //加载缓存完成后，请求数据
        String info = AccountSharedPreference.getString(getActivity(), "home_info", "");
        // Cached data is drawn at once so the screen is not empty while the request runs; the
        // request is sent whether or not a cache exists.
        if (!TextUtils.isEmpty(info)) {
            Gson gson = new Gson();
            homeData = gson.fromJson(info, HomeData.class);
            showHomeData();
        }
        loadHomeData();
    }

    /**
     * 展示首页数据
     */
    private void showHomeData() {
        if (homeData == null) {
            return;
        }
        // 学习数据：时长，练习套数，词汇量
        if (homeData.getHasStudyData() > 0) {   // 如果有学习数据
            topDataLayout.setVisibility(View.VISIBLE);
            topBgImage.setImageResource(R.drawable.bg_home_top);
            updateStudyTime();
            //练习套数
            if (homeData.getPracticeCount() > 9999) {
                setStyledText(questionsText, "9999", getResources().getString(R.string.way),
                        getResources().getString(R.string.sum_practice));
            } else {
                setStyledText(questionsText, homeData.getPracticeCount() + "",
                        getResources().getString(R.string.way), getResources().getString(R.string.sum_practice));
            }
            //词汇量
            if (homeData.getWordsCount() > 9999) {
                setStyledText(wordsText, "9999", getResources().getString(R.string.an), getResources().getString(R.string.sum_word));
            } else {
                setStyledText(wordsText, homeData.getWordsCount() + "", getResources().getString(R.string.an),
                        getResources().getString(R.string.sum_word));
            }
        } else {
            topDataLayout.setVisibility(View.GONE);
            topBgImage.setImageResource(R.drawable.bg_home_top_no_data);
        }

        practiceTipText.setText(homeData.getPracticeTip());
        // The progress line shows only when the server sent a word book whose progress text is not
        // empty.
        if (homeData.getWordbook() != null
                && !TextUtils.isEmpty(homeData.getWordbook().getProgress())) {
            wordsProgressText.setText(getResources().getString(R.string.word_rogress) + homeData.getWordbook().getProgress());
            wordsProgressText.setVisibility(View.VISIBLE);
        } else {
            wordsProgressText.setVisibility(View.GONE);
        }
        bannerView.setNewsItem(homeData.getEnrollActivities());
        // INVISIBLE rather than GONE keeps the banner's space in the layout when there are no
        // activities; the activity list must not be null here.
        if (homeData.getEnrollActivities().size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 从网络加载学习中心数据
     */
    public void loadHomeData() {
        HttpCallback<HomeData> callback = new HttpCallback<HomeData>() {
            @Override
            public void onSuccess(HomeData data) {
                // A reply that comes after the screen is gone is dropped.
                if (!isAdded()) {
                    return;
                }
                handleHomeData(data);
            }

            @Override
            public void onError(String error) {
                LogUtil.d("Pobj:error", error);
            }

            /**
             * 在网络请求成功后，存储数据到缓存中，设置UI相应内容
             */
            public void handleHomeData(HomeData data) {
                // The reply wraps the home data, and the inner object is what gets cached and
                // shown. The JSON stored here is what initView reads back on the next start.
                homeData = data.getData();
                //将homeData 存储到缓存中
                Gson gson = new Gson();
                String homeJson = gson.toJson(homeData);
                AccountSharedPreference.saveString(getActivity(), "home_info", homeJson);
                showHomeData();
            }
        };
        HttpTaskUtil.getTask().reqHttpGet("https://api.example/home", null, callback, HomeData.class);
        // The word book request is sent alongside the home request, not after it, so the two
        // replies can arrive in either order.
        loadUserWordBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            loadHomeData();
            needRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_practice:
                // Module types 1 to 4 go with the reading, listening, speaking and writing titles,
                // and each has its own list endpoint handed to PracticeListActivity.
                openPractice(1, getString(R.string.reading), "https://api.example/tpo/reading/findPassages");
                break;
            case R.id.btn_listening:
                openPractice(2, getString(R.string.listening), "https://api.example/tpo/listening/findListenings");
                break;
            case R.id.btn_oral:
                openPractice(3, getString(R.string.speaking), "https://api.example/tpo/speaking/findSpeakingTasks");
                break;
            case R.id.btn_writing:
                openPractice(4, getString(R.string.writing), "https://api.example/tpo/writing/findWritings");
                break;
            case R.id.wordbook_layout:
            case R.id.btn_memorizing_words:
                // Both the word book area and the memorize button lead here; without a matching
                // book only a toast is shown.
                if (hasWordBook) {
                    WordBookSwitchUtil.switchToWordBookActivity(v.getContext(), wordBookInfo);
                } else {
                    CustomToast.showToast(getContext(), "尚未拥有这本词汇书");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入对应模块的练习列表
     *
     * @param moduleType 练习的模块类型
     * @param title      标题
     * @param featureUrl 发送给服务器的url，获取试卷信息
     */
    private void openPractice(int moduleType, String title, String featureUrl) {
        PracticeListActivity.start(getActivity(), moduleType, title, featureUrl);
        // Marks the data stale so the next onResume reloads it after the user comes back.
        needRefresh = true;
    }

    /**
     * 设置学习时长显示
     */
    private void updateStudyTime() {
        // Study time is treated as seconds: 7300 gives 2 hours, capped at 999. Under an hour it
        // shows minutes, so 2000 gives 33, because integer division drops the remainder.
        int hours = homeData.getStudyTime() / 3600;
        String number;
        String companyStr;
        if (hours >= 1) {
            number = hours > 999 ? "999" : hours + "";
            companyStr = getResources().getString(R.string.hour);
        } else {
            number = homeData.getStudyTime() / 60 + "";
            companyStr = getResources().getString(R.string.min);

        }
        String text = getResources().getString(R.string.sum_tiem);
        setStyledText(timeText, number, companyStr, text);
    }

    /**
     * 以不同字号显示数字、单位和标题
     */
    private void setStyledText(TextView textView, String number, String company, String title) {
        // The text is the number, the unit, a line break and the title. With number "12" and a
        // one-character unit, the spans cover 0-2 at the size-23 dimension, 2-3 at size 13, and
        // from 3 to the end, including the break, at size 14.
        SpannableString spannableString = new SpannableString(number + company + "\n" + title);
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_23));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_13));
        AbsoluteSizeSpan smallMore = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_14));
        spannableString.setSpan(bigSpan, 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(smallSpan, number.length(), (number + company).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(smallMore, (number + company).length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 记录用户点击动态事件
     *
     * @param id 动态ID
     */
    private void saveActivityClick(String id) {
        JSONObject postParam = new JSONObject();
        try {
            // The body names the clicked activity with an action type of 0; the server's reply is
            // ignored.
            postParam.put("enrollActivityID", id);
            postParam.put("actionType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //保存点击事件
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(result);
            }

            public void handleResult(String result) {
            }

            @Override
            public void onError(String error) {
            }
        };
        HttpTaskUtil.getTask().reqHttpPost("https://api.example/enrollActivities/saveClickAction", postParam.toString(), callback, String.class);
    }

    private void loadUserWordBooks() {
        HttpTaskUtil.getTask().reqHttpGet("https://wordbook.example/wordBooks/findUserWordBooks", null, new HttpCallback<UserWordBooksList>() {

            @Override
            public void onSuccess(UserWordBooksList list) {
                handleWordBooks(list);
            }

            @Override
            public void onError(String error) {

            }

            public void handleWordBooks(UserWordBooksList list) {
                // Each matching book overwrites the previous one, so the last book of that type in
                // the list wins; books of other types are skipped.
                for (WordBookInfo wordBookInfo : list.getUserWordBookList()) {
                    if (wordBookInfo.getWordBookType() == WORDBOOK_TYPE) {
                        LearningCenterFragment.this.wordBookInfo = wordBookInfo;
                        hasWordBook = true;
                    }
                }
            }
        }, UserWordBooksList.class);
    }
}
