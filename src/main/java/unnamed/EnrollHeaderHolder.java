/*
 * Header row for a load-more list that shows an enrollment banner's title and, on tap, reports the
 * click to the server, opens the banner's activity URL in the in-app web screen and logs an
 * analytics event. The enroll object is read at bind time and at click time rather than copied, so
 * a setEnroll call after construction changes what the next bind shows and what a click opens.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatia.toefl.AnalyticsEvents;
import com.alsatia.toefl.R;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.ui.news.LoadMoreWrapper;
import com.alsatia.toefl.model.news.MachineObject;
import com.alsatia.toefl.ui.WebShellActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class EnrollHeaderHolder extends LoadMoreWrapper.HeaderViewHolder {

    View container, contentView;
    TextView titleView;

    MachineObject.Enroll enroll;

    public void setEnroll(MachineObject.Enroll enroll) {
        this.enroll = enroll;
    }

    public EnrollHeaderHolder(View itemView, MachineObject.Enroll enrollActivity) {
        super(itemView);
        enroll = enrollActivity;
        container = itemView.findViewById(R.id.ll_view);
        contentView = itemView.findViewById(R.id.rl_content);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int wrapPosition) {
        container.setVisibility(View.VISIBLE);
        titleView.setText(enroll.getBannerTitle());
        // A new listener replaces the previous one on every bind; it reads the enroll field when
        // clicked, not the value it had at bind time.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click report goes out before the screen opens, and its outcome never holds
                // up navigation because both callbacks below do nothing.
                recordClick(enroll.getEnrollActivityID());
                WebShellActivity.start(itemView.getContext(), enroll.getActivityUrl(), itemView.getContext().getResources().getString(R.string.activities_title), true);
                MobclickAgent.onEvent(itemView.getContext(), AnalyticsEvents.SITUATION_BANNER);
            }
        });
    }

    private void recordClick(String enroll) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enrollActivityID", enroll);
            // A failure in put is only printed, and the body is still sent with whatever fields
            // were set; actionType is always the fixed value 4.
            jsonObject.put("actionType", 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpTaskUtil.getTask().reqHttpPost("https://app.example/enrollActivities/saveClickAction", jsonObject.toString(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                handleResult(data);
            }

            public void handleResult(String object) {
            }

            @Override
            public void onError(String error) {
            }
        }, String.class);
    }
}
