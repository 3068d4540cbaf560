/*
 * Lets the user replay a recorded speaking answer and then either retake it or upload it.
 * Uploading takes two requests: a GET for upload parameters keyed by the speaking task ID, then a
 * form post of the audio file with those parameters to the returned upload URL. The record path
 * and duration are set through chained setters and applied in show(). Results reach the caller
 * through UploadCallback, and destory releases the player.
 */
package com.alsatia.toefl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;
import com.alsatia.toefl.R;
import com.alsatia.toefl.model.speaking.UploadParam;
import com.alsatia.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConfirmUploadDialog extends Dialog {
	private UploadCallback mUploadCallback;
	private PlayerView mPvConfirm;
	private TextView mTvAgain;
	private TextView mTvUpload;
	private String mRecordURL;
	private ProgressBar mPbUpload;
	private int mRecordingTime;
	private String mSpeakingID;

	/**
	 * Only this constructor records the speaking ID that is sent with the parameter request.
	 */
	public ConfirmUploadDialog(@NonNull Context context,String speakingID) {
		super(context);
		this.mSpeakingID=speakingID;
	}

	protected ConfirmUploadDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	protected ConfirmUploadDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_upload);

		// The window is stretched to fill the screen and given a transparent background, so only
		// the inflated layout's own drawing shows.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		mPvConfirm = findViewById(R.id.pv_confirm);
		mTvAgain = findViewById(R.id.tv_again);
		mTvUpload = findViewById(R.id.tv_upload);
		mPbUpload = findViewById(R.id.pb_upload);

		mTvAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retake: the dismiss override stops playback before onCancel is reported.
				dismiss();
				if (mUploadCallback != null) {
					mUploadCallback.onCancel();
				}
			}
		});

		mTvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pustSpeakingRequest(mRecordURL);
			}
		});

		mPvConfirm.setDiskPlayingUrl(mRecordURL);
	}

	private void pustSpeakingRequest(final String pathname) {
		mPbUpload.setVisibility(View.VISIBLE);
		mTvUpload.setText(getContext().getResources().getString(R.string.speaking_upload_load));
		// One upload at a time: the button takes taps again once this one ends.
		mTvUpload.setClickable(false);
		HashMap<String,String> params=new HashMap<>();
		params.put("userSpeakingTaskID",mSpeakingID);
		HttpTaskUtil.getTask().reqHttpGet("https://api.example/tpo/speaking/getUploadParam", params, new HttpCallback<UploadParam>() {
			@Override
			public void onSuccess(UploadParam param) {
				// The response wrapper carries the real parameters in getData(). Each key/value
				// entry becomes one form field, and a repeated key keeps its last value.
				UploadParam uploadParam = param.getData();
				HashMap<String, String> params = new HashMap<String, String>();
				for (Map<String,String> map:uploadParam.getParams()) {
					params.put(map.get("key"), map.get("value"));
				}
				File audioFile = new File(pathname);
				// The second request posts the recording found at pathname as a file, together
				// with those fields.
				HttpTaskUtil.getTask().reqHttpForm(uploadParam.getUploadUrl(), audioFile, params, new HttpCallback<String>() {
					@Override
					public void onSuccess(String t) {
						// The button is restored before dismiss, so a dialog shown again starts
						// ready for another upload.
						if(mUploadCallback!=null) {
							mUploadCallback.onSuccess();
						}
						mPbUpload.setVisibility(View.GONE);
						mTvUpload.setText(getContext().getResources().getString(R.string.speaking_upload));
						mTvUpload.setClickable(true);
						dismiss();

					}

					@Override
					public void onError(String errorMsg) {
						LogUtil.i("Pobj:error",errorMsg);
						// A failed file upload leaves the dialog open with a retry label and the
						// button re-enabled for another attempt.
						mPbUpload.setVisibility(View.GONE);
						mTvUpload.setText(getContext().getResources().getString(R.string.speaking_again_upload));
						mTvUpload.setClickable(true);
						CustomToast.showToast(getContext(), "上传失败！");
					}
				}, String.class);
			}

			@Override
			public void onError(String errorMsg) {
				// A failed parameter request resets the button the same way, and no file is sent.
				LogUtil.i("Pobj:error",errorMsg);
				mPbUpload.setVisibility(View.GONE);
				mTvUpload.setText(getContext().getResources().getString(R.string.speaking_again_upload));
				mTvUpload.setClickable(true);
				CustomToast.showToast(getContext(), "上传失败！");
			}
		}, UploadParam.class);
	}

	public ConfirmUploadDialog setRecordURL(String recordURL) {
		this.mRecordURL = recordURL;
		return this;
	}

	public ConfirmUploadDialog setRecordingTime(int recordingTime) {
		this.mRecordingTime = recordingTime;
		return this;
	}

	public void setUploadCallback(UploadCallback callback) {
		mUploadCallback = callback;
	}

	@Override
	public void dismiss() {
		// Playback stops on every dismiss, including the retake and the successful-upload paths.
		mPvConfirm.stop();
		super.dismiss();
	}

	/**
	 * 释放资源
	 */
	public void destory(){
		// Unlike dismiss, which only stops playback, this calls the player's destory. The null
		// check covers a dialog never shown, whose player was never looked up.
		if(mPvConfirm!=null){
			mPvConfirm.destory();
		}
	}

	@Override
	public void show() {
		super.show();
		// Set on every show, after super.show() has run onCreate and found the views.
		// setRecordingTime must therefore be called before show(). A dialog shown again plays the
		// recording set for this show.
		mPvConfirm.setDiskPlayingUrl(mRecordURL);
		mPvConfirm.setTotalTime(mRecordingTime);
		mPvConfirm.initData();
		// Hidden on each show, so a dialog shown again never starts in the loading state.
		mPbUpload.setVisibility(View.GONE);
	}

	public interface UploadCallback {
		void onCancel();

		void onSuccess();
	}
}
