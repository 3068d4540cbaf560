/*
 * Shows an ordering question whose choices the user arranges by dragging rows up and down in a
 * list. initUI writes the numbered question and any instructions, and when a saved answer exists
 * it rebuilds the choice list in that order, marking each position right or wrong, before handing
 * the list to DragSortAdapter. Once the choices are revealed during practice the question counts
 * as answered, the parent's Next is enabled, and a one-time drag guide covers the screen. On
 * submit the adapter's current order is stored as the user answer before the base class sends it.
 */
package com.alsatia.toefl.ui.listening;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.ChoiceData;
import com.alsatia.toefl.ui.OnSubmitAnswerListener;
import com.alsatia.toefl.ui.reading.ArticleSpanParser;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序题：
 */

public class SortFragment extends ListeningQuestionFragment {
    /**
     * Holds the choices in their on-screen order; submit reads the user answer from it.
     */
    private DragSortAdapter mAdapter;
    /**
     * Row picked up by the current drag, kept so its highlight can be undone when the drag ends.
     */
    private DragSortAdapter.ChoiceItemView mSelectedViewHolder;
    private TextView mInstructions;
    private TextView mQuestionText;
    /**
     * Set when the choices are revealed during practice; any order counts as a complete answer, so
     * no selection step follows.
     */
    private boolean mEnableNextBt;
    private WindowManager mWindowManager;

    @Override
    public boolean isFinishedAnswer() {
        return mEnableNextBt;
    }

    @Override
    public void showAnswerResult() {
        super.showAnswerResult();
    }

    @Override
    public void submit(OnSubmitAnswerListener listener) {
        // The answer is read from the adapter at submit time, so it is whatever order the rows are
        // in right now.
        mQuestion.setUserAnswer(mAdapter.getUserAnswer());
        super.submit(listener);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_listening_sort;
    }

    @Override
    protected void initUI(View view) {
        mQuestionText = (TextView) view.findViewById(R.id.quest);
        mInstructions = (TextView) view.findViewById(R.id.instructions);
        String index = "(" + mIndex + "/" + mTotalSize + ") ";
        SpannableString span = ArticleSpanParser.getSpanString(index + mQuestion.getQuestText(), mQuestion.getSysListeningQuestID()).getSpannableString();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_797979));
        // Only the "(n/total) " prefix is greyed, from 0 to its length, e.g. "(3/6) " covers six
        // characters.
        span.setSpan(colorSpan, 0, index.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mQuestionText.setText(span);
        if (!StringUtil.isEmpty(mQuestion.getInstructions())) {
            mInstructions.setText(ArticleSpanParser.getSpanString(mQuestion.getInstructions(), mQuestion.getSysListeningQuestID()).getSpannableString());
        } else {
            mInstructions.setVisibility(View.GONE);
        }

        String userAnswer = mQuestion.getUserAnswer();
        // Saved and correct answers are strings of choice tags, one per position.
        char[] sysAnswers = mQuestion.getSysAnswer().toCharArray();
        if (!StringUtil.isEmpty(userAnswer)) {
            int chIndex = 0;
            List<ChoiceData> userChoices = new ArrayList<>();
            // Choices are collected in the order of the saved answer, and only those whose tag
            // appears in it are kept; each is marked right when the correct answer has the same
            // tag at that position, e.g. saved "BAC" against "ABC" marks B and A wrong and C
            // right.
            for (char ch : userAnswer.toCharArray()) {
                for (ChoiceData data : mQuestion.getQuestChoices()) {
                    if (String.valueOf(ch).contains(data.getChoiceTag())) {
                        if (sysAnswers.length > chIndex) {
                            data.setRightOption(sysAnswers[chIndex] == ch);
                        }
                        userChoices.add(data);
                    }
                }
                // chIndex counts every answer character, matched or not, so it stays aligned with
                // positions in the correct answer.
                chIndex++;
            }
            // Replaces the question's choices, so the adapter below shows the saved order.
            mQuestion.setQuestChoices(userChoices);
            showChoicesView();
        } else if (mShowAnswerResult) {
            showChoicesView();
        }
        RecyclerView recyclerView = (RecyclerView) mContainer.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new DragSortAdapter(getActivity());
        mAdapter.setData(mQuestion.getQuestChoices(), mShowAnswerResult);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The touch helper is created with the fragment and only attached here, once the list
        // exists.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void showChoicesView() {
        super.showChoicesView();
        // In result mode revealing the choices neither marks the question answered nor shows the
        // guide.
        if (!mShowAnswerResult) {
            mEnableNextBt = true;
            mOnAnserSelectedListener.onSelectedFinished(true);
            showGuideView();
        }
    }

    /**
     * Shows a full-screen animated drag guide the first time only; the flag is cleared before the
     * overlay is added, so it does not come back even if this one is closed at once.
     */
    public void showGuideView() {
        boolean showGuide = AccountSharedPreference.getBoolean(getContext(), "show_listening_sort_guide", true);
        if (showGuide) {
            AccountSharedPreference.saveBoolean(getContext(), "show_listening_sort_guide", false);
            mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = 0;
            params.windowAnimations = R.style.fullscreen_imageview_anim;
            params.format = PixelFormat.RGBA_8888;
            final View layout = View.inflate(mActivity, R.layout.listening_question_sort_guide, null);
            // The overlay takes focus in touch mode so it receives the back key.
            layout.setFocusableInTouchMode(true);
            ImageView imageView = (ImageView) layout.findViewById(R.id.sort_guide_frame);
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sort_guide_frame_anim);
            imageView.setBackground(animationDrawable);
            animationDrawable.start();

            // The overlay sits in the window manager rather than in the fragment's layout, so it
            // is removed only by the back key or a tap.
            mWindowManager.addView(layout, params);
            layout.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mWindowManager.removeView(layout);
                        return true;
                    }
                    return false;
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mWindowManager.removeView(layout);
                }
            });
        }
    }

    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows can be dragged vertically and never swiped.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null) {
                mSelectedViewHolder = ((DragSortAdapter.ChoiceItemView) viewHolder);
                mSelectedViewHolder.onMove(true);
                mSelectedViewHolder.itemView.setBackgroundResource(R.drawable.sort_select_item_bg);
            } else {
                if (mSelectedViewHolder != null) {
                    mSelectedViewHolder.onMove(false);
                    mSelectedViewHolder.itemView.setBackgroundResource(R.drawable.option_item_btn_selector);
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                RecyclerView.ViewHolder source,
                RecyclerView.ViewHolder target) {
            if (mAdapter != null) {
                // The adapter reorders its data; returning true lets the helper go on to onMoved,
                // which tells the list to animate the move.
                mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }
            return false;
        }

        @Override
        public void onMoved(RecyclerView recyclerView,
                RecyclerView.ViewHolder source,
                final int fromPos,
                RecyclerView.ViewHolder target,
                final int toPos,
                int x,
                final int y) {
            super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
            if (mAdapter != null) {
                mAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (mAdapter != null) {
                mAdapter.onSwipe(viewHolder.getAdapterPosition());
            }
        }

    });


}
