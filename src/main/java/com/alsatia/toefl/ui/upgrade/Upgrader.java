/*
 * Keeps one app-wide upgrade coordinator that asks UpgradeManager for the latest version, stores
 * it when it is newer, and then drives the upgrade and progress dialogs. A single UpgradeListener
 * receives every UpgradeManager event and forwards it to the CheckUpdateListener given to the
 * latest checkUpgrade call. showUpdateDialog and showProgressDialog read the AppInfo stored by a
 * check, so a check has to come first. The download flag is set when a download starts and cleared
 * on success or error.
 */
package com.alsatia.toefl.ui.upgrade;

import android.app.Activity;
import android.content.Context;

import com.alsatia.toefl.R;
import com.alsatia.upgrader.AppInfo;
import com.alsatia.upgrader.UpgradeListener;
import com.alsatia.upgrader.UpgradeManager;
import com.alsatia.utils.AppUtil;
import com.alsatia.utils.StringUtil;

public class Upgrader {
	private static Upgrader mInstance;
	private AppInfo mAppInfo;
	private Context mContext;
	private boolean mDownloading = false;
	private CheckUpdateListener mCheckUpdateListener;
	private UpgradeDialog mDialog;
	private UpdateProgressDialog mUpdateProgressDialog;
	private UpgradeListener mUpgradeListener = new UpgradeListener() {
		@Override
		public void onError() {
			if (mCheckUpdateListener != null) {
				mCheckUpdateListener.onError();
			}
			mDownloading = false;
		}

		@Override
		public void onStartDownload() {
			mDownloading = true;
			if (mCheckUpdateListener != null) {
				mCheckUpdateListener.onDownloadStart();
			}
		}

		@Override
		public void progress(int progress) {
			if (mCheckUpdateListener != null) {
				mCheckUpdateListener.updateProgress(progress);
			}
		}

		@Override
		public void onSuccess() {
			mDownloading = false;
		}

		@Override
		public void onStartInstall() {

		}

		@Override
		public void onNewVersionFinded(AppInfo info) {
			if (mCheckUpdateListener != null) {
				boolean hasNewVersion = false;
				// A version counts as new only when the info exists, its update URL passes
				// StringUtil.isUrl, and its latest version code exceeds the installed one, for
				// example 42 against an installed 41. Otherwise checkFinished(false) is reported
				// and the earlier AppInfo stays. With no listener set, nothing is stored at all.
				if (info != null && StringUtil.isUrl(info.getUpdateUrl()) && (info.getLatestVersion() > AppUtil.getAppVerionCode(mContext, mContext.getPackageName()))) {
					// 有新版本
					mAppInfo = info;
					hasNewVersion = true;
				}
				mCheckUpdateListener.checkFinished(hasNewVersion);
			}
		}
	};

	private Upgrader(Context ctx) {
		mContext = ctx;
	}

	public static synchronized Upgrader getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (Upgrader.class) {
				if (mInstance == null) {
					// Holding the application context keeps the singleton from retaining the first
					// caller's activity.
					mInstance = new Upgrader(ctx.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	/**
	 * 校验新版本
	 */
	public void checkUpgrade(String url, CheckUpdateListener listener) {
		mCheckUpdateListener = listener;
		UpgradeManager.getInsatnce(mContext).checkUpgrade(url, mUpgradeListener);
	}

	/**
	 * 更新对话框
	 */
	public void showUpdateDialog(Activity act) {
		try {
			// Posted to the UI thread so this can be called from any thread. It does nothing until
			// a newer version has been stored.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAppInfo != null) {
						if (mDialog != null) {
							// Only one upgrade dialog is kept, so a repeated call replaces the
							// earlier one.
							mDialog.dismiss();
						}
						mDialog = new UpgradeDialog(act);
						String appName = mContext.getResources().getString(R.string.app_name);

						mDialog
								.setDialogCancelable(mAppInfo.getUpdateType() != 1)
								.setContent(mAppInfo.getDesc())
								.setVersion(appName + " v" + mAppInfo.getVersionName())
								.setOnDialogButtonClickListener(new UpgradeDialog.OnDialogButtonClickListener() {
									@Override
									public void onConfirm() {
										UpgradeManager.getInsatnce(mContext).startDownloadApk(appName, mAppInfo, mUpgradeListener);
									}

									@Override
									public void onCancel() {

									}
								})
								.show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showProgressDialog(Activity act) {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
		mUpdateProgressDialog = new UpdateProgressDialog(act);
		mUpdateProgressDialog.setDialogCancelable(mAppInfo.getUpdateType() != 1).show();
	}

	public void updateProgress(final Activity act, final int progress) {
		if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
			mUpdateProgressDialog.updateProgress(mContext.getString(R.string.download_progress) + progress + "%", progress);
			// At 100 the dialog closes itself, so a later dismissDialog call finds it hidden and
			// does nothing.
			if (progress == 100) {
				mUpdateProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 结束下载
	 */
	public void dismissDialog(Activity act) {
		if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
			mUpdateProgressDialog.dismiss();
		}
	}
}
