/*
 * Two-column topic picker built in code. The left list holds the callback's topics, and the right
 * list holds the children of the picked topic. Picking a topic checks only that topic and refills
 * the right list. If the topic has no children, it is reported at once through onOneResults.
 * Otherwise, a pick on the right is reported through onTwoResults with the topic and the child's
 * position.
 */
package com.alsatia.toefl.ui.sizer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.practice.Topics;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-level topic filter: topics on the left, the picked topic's sub-topics on the right. A
 * topic without sub-topics is picked whole.
 */
public class PracticeSizerDoubleLayer extends LinearLayout {
    private final OneSizerCallback mCallback;
    private final SizerDoubleLayerAdapter mTopicAdapter;
    private final SizerSingleLayerAdapter mChildAdapter;
    private final ClassifySizerTwoCallback mChildCallback = new ClassifySizerTwoCallback();
    /**
     * The topic last picked on the left, sent with every onTwoResults; null until a topic is
     * picked.
     */
    private Topics mTopic;

    public interface OneSizerCallback {
        void onOneResults(Topics value);

        void onTwoResults(Topics value, int position);

        List<Topics> getData();
    }

    public PracticeSizerDoubleLayer(Context context, OneSizerCallback callback) {
        super(context);
        mCallback = callback;
        LayoutInflater.from(context).inflate(R.layout.practice_sizer_double_layer, this);
        RecyclerView topics = (RecyclerView) findViewById(R.id.rv_one);
        RecyclerView children = (RecyclerView) findViewById(R.id.rv_two);
        topics.setLayoutManager(new LinearLayoutManager(context));
        children.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets a shallow copy: topics added to or removed from the callback's list
        // later do not reach it, but the Topics objects themselves are shared.
        mTopicAdapter = new SizerDoubleLayerAdapter(context, new ArrayList<>(callback.getData()));
        mTopicAdapter.setOnItemClickListener(new SizerDoubleLayerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                selectTopic(position);
            }
        });
        topics.setAdapter(mTopicAdapter);
        mChildCallback.setSizerResults(new ClassifySizerTwoCallback.TweSizerResults() {
            @Override
            public void results(int position) {
                mCallback.onTwoResults(mTopic, position);
            }
        });
        // Starts empty; the children arrive through mChildCallback once a topic is picked.
        mChildAdapter = new SizerSingleLayerAdapter(context, new ArrayList<>());
        mChildAdapter.setSizerCallback(mChildCallback);
        children.setAdapter(mChildAdapter);
    }

    private void selectTopic(int position) {
        List<Topics> topics = mCallback.getData();
        // Only the tapped topic stays checked.
        for (int i = 0; i < topics.size(); i++) {
            topics.get(i).setChecked(i == position);
        }
        mTopic = topics.get(position);
        mTopicAdapter.notifyDataSetChanged();
        mChildCallback.setData(mTopic.getChildren());
        mChildAdapter.setSizerCallback(mChildCallback);
        mChildAdapter.notifyDataSetChanged();
        // A topic with an empty child list is final: it is reported right away, and the right list
        // shows empty.
        if (mTopic.getChildren().isEmpty()) {
            mCallback.onOneResults(mTopic);
        }
    }
}
