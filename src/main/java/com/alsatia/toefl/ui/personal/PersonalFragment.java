/*
 * Builds the personal page: a header with avatar, name, target score and exam countdown, plus a
 * short menu list whose taps open settings or run an update check. onResume refreshes the header
 * from mUserInfo, which comes from setData or else from UserInfoManager. For the name and avatar,
 * it prefers the values stored in AccountManger. The menu is driven by lists filled in initData:
 * mItemIcon and mItemTypes share each row's index, and the row names come from a string array at
 * that same index. The update check keeps its checking toast up for at least one second and posts
 * every upgrade callback onto mHandler, where the UI steps run only while the fragment is added.
 */
package com.alsatia.toefl.ui.personal;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.account.AccountManger;
import com.alsatia.imageloader.ImageLoaderUtil;
import com.alsatia.toefl.BaseFragment;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.UserInfo;
import com.alsatia.toefl.ui.UserInfoManager;
import com.alsatia.toefl.ui.upgrade.CheckUpdateListener;
import com.alsatia.toefl.ui.upgrade.Upgrader;
import com.alsatia.toefl.ui.view.CustomToast;
import com.alsatia.toefl.util.StatusBarUtils;
import com.alsatia.utils.LogUtil;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class PersonalFragment extends BaseFragment {

    private ImageView mIvAvatar;
    private TextView mTvName;
    private View mLlCountdownScore;
    private TextView mTvCountdown;
    private TextView mTvTargetScore;
    private RecyclerView mRvContext;
    private RecyclerAdapter mRecyclerAdapter;
    private LayoutInflater mInflater;
    private Upgrader mUpgrader;

    private String[] mItemNames;
    /**
     * Row count reported by the adapter. It has to match the number of entries initData adds,
     * because onBindViewHolder and onClick index mItemIcon and mItemTypes by row position.
     */
    private final int ITEM_COUNT = 2;
    /**
     * Type keys matched in the click switch; a row can reach a case only if that key is added to
     * mItemTypes.
     */
    private final String ITEM_TYPE_SET_THE = "set_the";
    private final String ITEM_TYPE_EVALUATION = "evaluation";
    private final String ITEM_TYPE_UPDATE = "update";
    private final String ITEM_TYPE_FEEDBACK = "feedback";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before it is widened to long.
     */
    private final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private ArrayList<Integer> mItemIcon = new ArrayList<>();
    private ArrayList<String> mItemTypes = new ArrayList<>();

    /**
     * Avatar URL loaded on the previous onResume. It is compared with the current URL to decide
     * whether to bypass the image cache.
     */
    private String mAvatarUrl;
    private UserInfo mUserInfo;

    /**
     * Takes effect if called before onResume; otherwise onResume fetches the user from
     * UserInfoManager.
     */
    public void setData(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home_personal;
    }

    private void initData() {
        // The adapter inflates its rows with this inflater, so initData has to run before the
        // adapter is attached.
        mInflater = LayoutInflater.from(getActivity());
        mItemNames = getResources().getStringArray(R.array.mine_item_name);
        // Icons and types are added in pairs so both lists share an index: row 0 is settings and
        // row 1 is update.
        mItemIcon.add(R.drawable.icon_set_the);
        mItemTypes.add(ITEM_TYPE_SET_THE);
        mItemIcon.add(R.drawable.icon_update);
        mItemTypes.add(ITEM_TYPE_UPDATE);
    }

    @Override
    protected void initUI(View rootView) {
        // Top padding equal to the status bar height keeps the header below the status bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        initData();

        mIvAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) rootView.findViewById(R.id.tv_name);
        mLlCountdownScore = rootView.findViewById(R.id.ll_conuntdown_score);
        mTvCountdown = (TextView) rootView.findViewById(R.id.tv_countdown);
        mTvTargetScore = (TextView) rootView.findViewById(R.id.tv_target_score);
        mRvContext = (RecyclerView) rootView.findViewById(R.id.rv_context);

        mLlCountdownScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamPlanActivity.startExamPlanActivity(getActivity());
            }
        });

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.startUserInfoActivity(getActivity());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvContext.setLayoutManager(layoutManager);
        mRvContext.setHasFixedSize(true);
        mRecyclerAdapter = new RecyclerAdapter();
        mRvContext.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Dispatches on the type key stored for the row rather than on its position.
                switch (type) {
                    case ITEM_TYPE_SET_THE:
                        //设置
                        SetTheActivity.startSetTheActivity(getActivity());
                        break;
                    case ITEM_TYPE_EVALUATION:
                        //好评支持
                        LogUtil.i("给个好评");
                        break;
                    case ITEM_TYPE_UPDATE: {
                        //版本更新
                        if (null == mUpgrader) {
                            // Created on the first update tap with the application context, then
                            // reused for later taps.
                            mUpgrader = Upgrader.getInstance(getContext().getApplicationContext());
                        }

                        final CustomToast toast = new CustomToast(getContext());
                        toast.showCustomToast(getContext(), getString(R.string.check_update), R.layout.custom_toast);
                        // Time the checking toast went up, used below to keep it visible for at
                        // least one second.
                        final long timestamp = System.currentTimeMillis();
                        mUpgrader.checkUpgrade("https://app.example/apps/checkVersion", new CheckUpdateListener() {
                            @Override
                            public void checkFinished(final boolean haveNewVersion) {
                                // Delay left until one second has passed. A check finishing after
                                // 300 ms waits 700 ms; one taking 1500 ms gives -500, which is
                                // clamped to 0.
                                long times = 1000L + timestamp - System.currentTimeMillis();
                                if (times < 0) {
                                    times = 0;
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have been detached by the time the
                                        // delayed post runs, so the toast and dialog work is
                                        // skipped then.
                                        if (isAdded() && getActivity() != null) {
                                            if (toast != null) {
                                                toast.cancel();
                                            }
                                            if (!haveNewVersion) {
                                                CustomToast customToast = new CustomToast(getContext());
                                                customToast.showCustomToast(getContext(), getString(R.string.current_is_lastest_version), R.layout.custom_toast);
                                            } else {
                                                mUpgrader.showUpdateDialog(getActivity());
                                            }
                                        }
                                    }
                                }, times);
                            }

                            @Override
                            public void onDownloadStart() {
                                // Each download callback hands its dialog work to mHandler and
                                // checks that the fragment is still added when it runs.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null) {
                                            mUpgrader.showProgressDialog(getActivity());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void updateProgress(final int progress) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null) {
                                            mUpgrader.updateProgress(getActivity(), progress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                        }
                                        // The dialog is dismissed whether or not the fragment is
                                        // still added; only the toast depends on the check.
                                        mUpgrader.dismissDialog(getActivity());
                                    }
                                });
                            }
                        });
                    }
                    break;
                    case ITEM_TYPE_FEEDBACK:
                        //意见反馈
                        FeedbackActivity.startFeedbackActivity(getActivity());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(int position, String type);
    }

    class RecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private OnItemClickListener mItemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row shares this adapter as its click listener and is identified later by the
            // position tag.
            View view = mInflater.inflate(R.layout.item_mine, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
            // Icon and name are filled only when both the icon list and the name array have an
            // entry at this position.
            if (mItemIcon.size() > position && mItemNames.length > position) {
                viewHolder.getIvIcon().setImageResource(mItemIcon.get(position));
                viewHolder.getTvName().setText(mItemNames[position]);
            }
            // The tag is set even for unfilled rows; onClick looks up mItemTypes with it.
            viewHolder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            //监听
            if (mItemClickListener != null) {
                int position = (int) v.getTag();
                // mItemTypes.get throws IndexOutOfBoundsException for a position at or beyond its
                // size, which is why ITEM_COUNT must not exceed the entries added in initData.
                mItemClickListener.onClick(position, mItemTypes.get(position));
            }
        }
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvName;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public ImageView getIvIcon() {
            return ivIcon;
        }

        public TextView getTvName() {
            return tvName;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUserInfo == null) {
            mUserInfo = UserInfoManager.getInstance().getUserInfo();
        }
        if (mUserInfo != null) {
            // The name falls back in order: the AccountManger name, then the mUserInfo name, then
            // the placeholder "神秘人" when both are empty.
            String userName = AccountManger.getInstance().getUserName(getActivity());
            if (StringUtil.isEmpty(userName)) {
                userName = mUserInfo.getUserName();
            }

            if (!TextUtils.isEmpty(userName)) {
                mTvName.setText(userName);
            } else {
                mTvName.setText("神秘人");
            }

            String[] targetScoreArray = getResources().getStringArray(R.array.target_score_list);
            String targetScore = "";
            // getTargetScore is used as an index into target_score_list. A negative value, or one
            // equal to the array length, leaves targetScore empty, so "- -" is shown.
            if (mUserInfo.getTargetScore() < targetScoreArray.length && mUserInfo.getTargetScore() >= 0) {
                targetScore = targetScoreArray[mUserInfo.getTargetScore()];
            }
            if (!TextUtils.isEmpty(targetScore)) {
                mTvTargetScore.setText(targetScore);
            } else {
                mTvTargetScore.setText("- -");
            }

            // A negative day count or an exam date below 1 shows the not-registered text.
            // Otherwise dateDistance computes the countdown from the exam date.
            if (mUserInfo.getExamDays() < 0 || mUserInfo.getExamDate() < 1) {
                mTvCountdown.setText("未报考");
            } else {
                mTvCountdown.setText(dateDistance(mUserInfo.getExamDate()));
            }

            String avatarUrl = AccountManger.getInstance().getUserAvatar(getActivity());
            if (StringUtil.isEmpty(avatarUrl)) {
                avatarUrl = mUserInfo.getAvatar();
            }
            // A first load (mAvatarUrl empty) or a changed URL goes through the skip-cache load
            // with placeholder and error drawables. An unchanged URL uses the regular cached
            // circle-crop load.
            if (StringUtil.isEmpty(mAvatarUrl) || !mAvatarUrl.equals(avatarUrl)) {
                ImageLoaderUtil.getImageLoader().loadImageViewCircleCropSkipCache(getActivity(), avatarUrl, mIvAvatar, R.color.transparence, R.drawable.default_user_avatar);
            } else {
                ImageLoaderUtil.getImageLoader().loadImageViewCircleCrop(getActivity(), avatarUrl, mIvAvatar);
            }

            // Kept so that the next onResume can tell whether the avatar changed.
            mAvatarUrl = avatarUrl;
        }
    }

    /*
     * 考试倒计时
     */
    public String dateDistance(int endTime) {
        // Turns an exam time in seconds since the epoch into the text of days remaining. A value
        // of 0 or below returns the not-registered text.
        String dateNumStr = "";
        //后台没有返回考试的时间的时候使用
        if (endTime <= 0) {
            return "未报考";
        }
        Date currentTime = new Date(System.currentTimeMillis());
        // The long literal makes the multiplication long; in int, seconds since the epoch times
        // 1000 would overflow.
        Date examDate = new Date(endTime * 1000l);
        // Adding a day keeps the exam day from counting as past. With the exam at midnight and now
        // 10:00 that day, 14 hours remain, giving 0 days and "当天". At 10:00 the day before, 38
        // hours remain, giving "1天".
        examDate = new Date(examDate.getTime() + ONE_DAY_MILLIS);
        //日期相减得到日期差
        long longTime = (examDate.getTime() - currentTime.getTime()) / 1000 / 60 / 60 / 24;
        // The sign is read before the division, which rounds a part of a day past toward 0.
        if (examDate.getTime() < currentTime.getTime()) {
            // Reached only after the added day has also run out, that is, the whole exam day is
            // over.
            dateNumStr = "报考时间已过";
        } else if (longTime == 0) {
            dateNumStr = "当天";
        } else {
            dateNumStr = (longTime) + "天";
        }
        return dateNumStr;
    }
}
