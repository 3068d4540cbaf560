/*
 * Shows the user's profile header (name, target score, exam countdown, avatar) above a two-row
 * menu, and runs the in-app update check from that menu. initView binds the views, wires the
 * header clicks and installs MenuAdapter, whose row clicks pass a string key into a switch;
 * onResume refills the header on every resume. The update row creates UpgradeManager on first use,
 * shows a checking toast, and posts each UpgradeCallback event through mHandler, skipping UI work
 * once the fragment is detached. Row content comes from three parallel sources indexed by adapter
 * position: the mine_item_name string array, menuIcons and menuKeys.
 */
package com.alsatia.toefl.ui.personal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.UserInfoManager;
import com.alsatia.toefl.ui.view.CustomToast;

import java.util.ArrayList;
import java.util.Date;

import com.alsatia.account.AccountManger;
import unnamed.ImageLoader;
import unnamed.UpgradeCallback;
import unnamed.UpgradeManager;
import com.alsatia.utils.ScreenUtils;
import com.alsatia.utils.LogUtil;
import com.alsatia.utils.StringUtil;

public class PersonalHomeFragment extends BaseFragment {

    /**
     * Set from outside through setUserInfo; if still null at onResume it is taken from
     * UserInfoManager, and if that is also null the header is left as the layout drew it.
     */
    private UserInfo userInfo;

    private ImageView avatarView;
    private TextView nameView;
    private View countdownLayout;
    private TextView countdownView;
    private TextView targetScoreView;
    private RecyclerView menuList;

    private MenuAdapter menuAdapter;
    private String[] menuNames;
    /**
     * Index i here, in menuKeys and in menuNames describes the same row, so entries must be added
     * in matching order.
     */
    private ArrayList<Integer> menuIcons = new ArrayList<>();
    private ArrayList<String> menuKeys = new ArrayList<>();

    private LayoutInflater inflater;
    private UpgradeManager updateChecker;
    /**
     * Fixed row count reported by the adapter regardless of list sizes; it matches the two entries
     * initMenu adds.
     */
    private final int itemCount = 2;
    private String lastAvatar;

    /**
     * Compile-time constant strings, which is what lets them serve both as menuKeys entries and as
     * case labels in the click switch.
     */
    private final String KEY_SET_THE = "set_the";
    private final String KEY_EVALUATION = "evaluation";
    private final String KEY_UPDATE = "update";
    private final String KEY_FEEDBACK = "feedback";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the 24L keeps the product in long arithmetic.
     */
    private final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    public PersonalHomeFragment() { }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home_personal;
    }

    /**
     * Must run before the adapter binds rows, because onCreateViewHolder uses inflater and
     * onBindViewHolder and onClick read the name, icon and key lists. Only the settings and update
     * rows are added; the evaluation and feedback keys have switch cases but no rows.
     */
    private void initMenu() {
        inflater = LayoutInflater.from(getActivity());
        menuNames = getResources().getStringArray(R.array.mine_item_name);

        menuIcons.add(R.drawable.icon_set_the);
        menuKeys.add(KEY_SET_THE);

        menuIcons.add(R.drawable.icon_update);
        menuKeys.add(KEY_UPDATE);
    }

    @Override
    protected void initView(View view) {
        //设置padding
        view.setPadding(0, ScreenUtils.getStatusBarHeight((Context) getActivity()), 0, 0);

        // Called before the adapter is created below, so the lists are filled when the first rows
        // bind.
        initMenu();
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        countdownLayout = view.findViewById(R.id.ll_conuntdown_score);
        countdownView = (TextView) view.findViewById(R.id.tv_countdown);
        targetScoreView = (TextView) view.findViewById(R.id.tv_target_score);
        menuList = (RecyclerView) view.findViewById(R.id.rv_context);

        countdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamPlanActivity.start(getActivity());
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(getActivity());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        menuList.setLayoutManager(linearLayoutManager);
        // The row count is the constant itemCount, so the list's size never changes with its
        // content.
        menuList.setHasFixedSize(true);
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);

        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String key) {
                switch (key) {
                    case KEY_SET_THE: {
                        SetTheActivity.start(getActivity());
                        break;
                    }
                    case KEY_EVALUATION: {
                        LogUtil.d("给个好评");
                        break;
                    }
                    case KEY_UPDATE: {
                        // Created on the first update tap and reused on later taps.
                        if (updateChecker == null) {
                            updateChecker = UpgradeManager.getInstance(getContext().getApplicationContext());
                        }
                        final CustomToast toast = new CustomToast(getContext());
                        toast.showWithLayout(getContext(), getString(R.string.check_update), R.layout.custom_toast);
                        // Start time is kept so the result appears no sooner than one second after
                        // the check began.
                        final long startTime = System.currentTimeMillis();
                        updateChecker.checkUpdate("https://api.example/apps/checkVersion", new UpgradeCallback() {
                            @Override
                            public void onUpdateChecked(final boolean updateAvailable) {
                                // Remaining wait = 1000 ms minus elapsed time: a result after 300
                                // ms waits 700 ms more; one after 1500 ms gives -500, clamped to 0
                                // below.
                                long gapMillis = 1000 + startTime - System.currentTimeMillis();
                                if (gapMillis < 0) {
                                    gapMillis = 0;
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The check may finish after the fragment is detached;
                                        // getContext and getString would then have no host, so the
                                        // result is dropped.
                                        if (!isAdded() || getActivity() == null) return;
                                        if (toast != null) toast.cancel();

                                        if (!updateAvailable) {
                                            CustomToast customToast = new CustomToast(getContext());
                                            customToast.showWithLayout(getContext(), getString(R.string.current_is_lastest_version), R.layout.custom_toast);
                                        } else {
                                            updateChecker.showUpgradeDialog(getActivity());
                                        }
                                    }
                                }, gapMillis);
                            }

                            @Override
                            public void onDownloadStarted() {
                                // Each download event is likewise posted through mHandler and
                                // ignored once the fragment is detached.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded() || getActivity() == null) return;
                                        updateChecker.showProgressDialog(getActivity());
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgress(final int progress) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded() || getActivity() == null) return;
                                        updateChecker.updateProgress(getActivity(), progress);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailed() {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs outside the attachment check, so it receives
                                        // whatever getActivity returns at that moment, including
                                        // null.
                                        updateChecker.dismissProgressDialog(getActivity());
                                    }
                                });
                            }
                        });

                        break;
                    }
                    case KEY_FEEDBACK: {
                        FeedbackActivity.start(getActivity());
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A UserInfo supplied through setUserInfo takes precedence over the manager's copy.
        if (userInfo == null) {
            userInfo = UserInfoManager.getInstance().getUserInfo();
        }
        if (userInfo != null) {
            // The name is taken from AccountManger first, then from userInfo, then replaced by a
            // fixed placeholder text.
            String userName = AccountManger.getInstance().getUserName(getActivity());
            if (StringUtil.isEmpty(userName)) userName = userInfo.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                nameView.setText(userName);
            } else {
                nameView.setText("神秘人");
            }

            String targetScore = "";
            String[] targetScores = getResources().getStringArray(R.array.target_score_list);
            // The target score is an index into target_score_list; a value such as -1 or one equal
            // to the array length leaves the text empty, shown as "- -".
            if (userInfo.getTargetScore() < targetScores.length && userInfo.getTargetScore() >= 0) {
                targetScore = targetScores[userInfo.getTargetScore()];
            }
            if (!TextUtils.isEmpty(targetScore)) {
                targetScoreView.setText(targetScore);
            } else {
                targetScoreView.setText("- -");
            }

            // A negative day count or an exam date below 1 shows the not-registered text without
            // calling formatExamCountdown.
            if (userInfo.getExamDays() < 0 || userInfo.getExamDate() < 1) {
                countdownView.setText("未报考");
            } else {
                countdownView.setText(formatExamCountdown(userInfo.getExamDate()));
            }
            // Same precedence as the name: the account manager's avatar first, then userInfo's.
            String avatarName = AccountManger.getInstance().getUserAvatar(getActivity());
            if (StringUtil.isEmpty(avatarName)) {
                avatarName = userInfo.getAvatar();
            }
            ImageLoader.getInstance().loadImage(getActivity(), avatarName, avatarView, R.color.transparence, R.drawable.default_user_avatar);
            lastAvatar = avatarName;
        }
    }

    //格式化[距离考试]
    public String formatExamCountdown(int examDate) {
        // examDate is in epoch seconds; multiplying by 1000L makes the product a long, so a large
        // int does not overflow.
        if (examDate <= 0) {
            return "未报考";
        } else {
            Date currDate = new Date(System.currentTimeMillis());
            // One day is added, so the exam day itself still counts, as in PersonalFragment.
            Date examDay = new Date(1000L * examDate + ONE_DAY_MILLIS);
            // Integer division truncates to whole days: 60 hours before the shifted exam time
            // gives 2, and 12 hours before gives 0, which is shown as the same-day text.
            long gap = (examDay.getTime() - currDate.getTime()) / 1000 / 60 / 60 / 24;
            // The sign is read before the division, which rounds a part of a day past toward 0.
            if (examDay.getTime() < currDate.getTime()) {
                return "报考时间已过";
            } else if (gap == 0) {
                return "当天";
            } else {
                return gap + "天";
            }
        }
    }

    /**
     * Looks up the icon and title once per inflated row so binding does not search the view tree
     * again.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public MenuViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            title = (TextView) v.findViewById(R.id.tv_name);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Raw-typed adapter that is also the click listener for every row; binding stores each row's
     * position as its tag, and onClick reads it back to find the key.
     */
    class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private OnItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            //界面布局，应该返回ViewHolder的子类
            View view = inflater.inflate(R.layout.item_mine, parent, false);
            MenuViewHolder menuViewHolder = new MenuViewHolder(view);
            // One listener instance serves all rows; the tag tells them apart.
            view.setOnClickListener(this);
            return menuViewHolder;  //子类
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //绑定数据到视图上
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            // Because itemCount is fixed, a shorter name array or icon list would otherwise throw;
            // such a row is left without icon and title.
            if (menuIcons.size() > position && menuNames.length > position) {
                viewHolder.getIcon().setImageResource(menuIcons.get(position));
                viewHolder.getTitle().setText(menuNames[position]);
            }

            // Set on every bind, so a recycled row reports its current position rather than the
            // one it was created for.
            viewHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the bound position, used as an index into menuKeys; with two rows and
                // two keys it is always in range.
                int index = (Integer) v.getTag();
                listener.onItemClick(index, menuKeys.get(index));
            }
        }
    }

    /**
     * Receives the clicked row's position together with its menuKeys entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String key);
    }
}
