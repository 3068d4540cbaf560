/*
 * Binds the enroll-activity banner shown as the article list's header: its title comes from the
 * current Enroll data. Tapping it records the click on the server, opens the activity URL in a web
 * page and logs an analytics event. setData swaps the Enroll reference, and the new value is used
 * the next time the holder is bound or tapped.
 */
package com.alsatia.toefl.ui.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.model.news.MachineObject;
import com.alsatia.toefl.ui.WebShellActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MachineHeaderViewHolder extends LoadMoreWrapper.HeaderViewHolder {

  View mLlView;
  View mRlContent;
  TextView mTvTitle;
  MachineObject.Enroll mEnroll;

  public void setData(MachineObject.Enroll enroll) {
    mEnroll = enroll;
  }

  public MachineHeaderViewHolder(View itemView, MachineObject.Enroll enroll) {
    super(itemView);
    mEnroll = enroll;
    mLlView = itemView.findViewById(R.id.ll_view);
    mRlContent = itemView.findViewById(R.id.rl_content);
    mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    mLlView.setVisibility(View.VISIBLE);
    mTvTitle.setText(mEnroll.getBannerTitle());
    // The listener reads mEnroll when tapped, so it uses whatever setData last stored.
    mRlContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveClickActionRequest(mEnroll.getEnrollActivityID());
        WebShellActivity
            .start(itemView.getContext(), mEnroll.getActivityUrl(), itemView.getContext().getString(R.string.activities_title), true);
        MobclickAgent.onEvent(itemView.getContext(), AnalyticsEvents.SITUATION_BANNER);

      }
    });
  }

  private void saveClickActionRequest(String id) {
    JSONObject jsonObject = new JSONObject();
    // put's checked JSONException is caught and printed, and the request is still sent with
    // whatever fields were added.
    try {
      jsonObject.put("enrollActivityID", id);
      jsonObject.put("actionType", 4);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Posted with empty callbacks, so the result and any failure are ignored, and the page opens
    // either way.
    HttpTaskUtil.getTask().reqHttpPost("https://app.example/enrollActivities/saveClickAction",
        jsonObject.toString(),
        new AccessTokenVerifyer<String>() {
          @Override
          public void onSuccess(String data) {

          }

          @Override
          public void onError(String msg) {

          }
        }, String.class);
  }
}
