/*
 * A full-screen dialog on a transparent window that plays back a recording and lets the user
 * record again or upload it. Upload is a two-step chain. A GET request with the task id returns
 * upload parameters and a target URL. Then the audio file is posted as a form with those
 * parameters. On success, the listener is notified and the dialog closes. On either failure, the
 * button comes back with a retry label and a toast is shown. show() sets up the player each time.
 * dismiss() stops playback, and release() frees the player.
 */
package com.alsatia.toefl.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.model.speaking.UploadParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.alsatia.utils.LogUtil;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;

/**
 * <p>功能：录音上传确认</p>
 */
public class UploadConfirmDialog extends Dialog {

	private PlayerView audioPlayer;
	private TextView againButton;
	private TextView uploadButton;
	private ProgressBar progressBar;
	private String audioUrl;
	/**
	 * Passed to the player only in show(), so it should be set before each show.
	 */
	private int totalTime;
	private String userSpeakingTaskId;

	private UploadListener listener;

	/**
	 * The task id is sent with the parameter request. The protected constructors leave it null.
	 */
	public UploadConfirmDialog(@NonNull Context context, String userSpeakingTaskId) {
		super(context);
		this.userSpeakingTaskId = userSpeakingTaskId;
	}

	protected UploadConfirmDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	protected UploadConfirmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_upload);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window dialogWindow = getWindow();
		lp.copyFrom(dialogWindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		audioPlayer = (PlayerView) findViewById(R.id.pv_confirm);
		againButton = (TextView) findViewById(R.id.tv_again);
		uploadButton = (TextView) findViewById(R.id.tv_upload);
		progressBar = (ProgressBar) findViewById(R.id.pb_upload);

		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed, which also stops playback, before the listener's
				// onCancel runs.
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadRecording(audioUrl);
			}
		});
		audioPlayer.setDiskPlayingUrl(audioUrl);
	}

	/**
	 * The url is a local file path that becomes the form upload's file. A progress bar and loading
	 * label stay up until one of the callbacks resets them.
	 */
	private void uploadRecording(final String url) {

		progressBar.setVisibility(View.VISIBLE);
		uploadButton.setText(getContext().getResources().getString(R.string.speaking_upload_load));
		// One upload at a time: the button takes taps again once this one ends.
		uploadButton.setClickable(false);

		HashMap<String, String> postParam = new HashMap<>();
		postParam.put("userSpeakingTaskID", userSpeakingTaskId);
		HttpCallback<UploadParam> callback = new HttpCallback<UploadParam>() {
			@Override
			public void onSuccess(UploadParam result) {
				handleUploadParam(result);
			}

			public void handleUploadParam(UploadParam uploadParam) {
				UploadParam data = uploadParam.getData();
				HashMap<String, String> params = new HashMap<>();
				// Turns the list of key/value entries into form fields. If a key appears twice,
				// the later value wins.
				for (Map<String, String> param : data.getParams()) {
					params.put(param.get("key"), param.get("value"));
				}
				// 先取上传参数，再上传录音文件
				HttpTaskUtil.getTask().reqHttpForm(data.getUploadUrl(),
				                 new File(url),
				                 params,
				                 new HttpCallback<String>() {
					                 @Override
					                 public void onSuccess(String result) {
						                 handleUploadResult(result);
					                 }

					                 public void handleUploadResult(String postParamResult) {
						                 if (listener != null) {
							                 // The listener is told first, then the button is
							                 // restored and the dialog closes.
							                 listener.onUploadSuccess();
						                 }
						                 progressBar.setVisibility(View.GONE);
						                 uploadButton.setText(getContext().getResources().getString(R.string.speaking_upload));
						                 uploadButton.setClickable(true);
						                 dismiss();
					                 }

					                 @Override
					                 public void onError(String error) {
						                 LogUtil.d("Pobj:error", error);
						                 progressBar.setVisibility(View.GONE);
						                 uploadButton.setText(getContext().getResources().getString(R.string.speaking_again_upload));
						                 uploadButton.setClickable(true);
						                 CustomToast.showToast(getContext(), "上传失败！");
					                 }
				                 },
				                 String.class);
			}

			@Override
			public void onError(String s) {
				LogUtil.d("Pobj:error", s);
				progressBar.setVisibility(View.GONE);
				uploadButton.setText(getContext().getResources().getString(R.string.speaking_again_upload));
				uploadButton.setClickable(true);
				CustomToast.showToast(getContext(), "上传失败！");
			}
		};
		HttpTaskUtil.getTask().reqHttpGet("https://app.example/tpo/speaking/getUploadParam", postParam, callback, UploadParam.class);
	}

	public UploadConfirmDialog setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
		return this;
	}

	public UploadConfirmDialog setTotalTime(int totalTime) {
		this.totalTime = totalTime;
		return this;
	}

	public void setListener(UploadListener listener) {

		this.listener = listener;
	}

	@Override
	public void dismiss() {
		// The player is created in onCreate, which runs on the first show.
		audioPlayer.stop();
		super.dismiss();
	}

	/**
	 * Called separately from dismiss, when the player is no longer needed.
	 */
	public void release() {
		if (audioPlayer != null) {
			audioPlayer.destory();
		}
	}

	@Override
	public void show() {
		// super.show() runs onCreate the first time, so the player exists before it is set up
		// below.
		super.show();
		// A dialog shown again plays the recording set for this show.
		audioPlayer.setDiskPlayingUrl(audioUrl);
		audioPlayer.setTotalTime(totalTime);
		audioPlayer.initData();
		progressBar.setVisibility(View.GONE);
	}

	public interface UploadListener {

		void onUploadSuccess();

		void onCancel();
	}
}
