/*
 * Shows the signed-in user's avatar and nickname and lets the user replace the avatar with a
 * camera photo or a gallery image. Tapping the avatar opens a bottom popup; camera or gallery
 * start through startActivityForResult, onActivityResult sends the image to the system crop
 * activity, which writes to a fixed temp path, and the crop result starts uploadAvatar. A
 * successful upload re-requests user info after a delay, and refreshAvatar then redraws from
 * AccountManger. tempFile (camera output, kept across recreation), tempPath (crop output) and the
 * handler, whose pending work is cleared in onDestroy, are shared between these steps.
 */
package com.alsatia.toefl.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alsatia.account.model.UserInfo;
import com.alsatia.toefl.BaseActivity;
import com.alsatia.toefl.R;
import com.alsatia.toefl.ui.view.MineMultipurposeItemView;
import com.alsatia.toefl.ui.view.PersonalTitleBar;
import com.alsatia.toefl.ui.view.CustomToast;

import java.io.File;

import com.alsatia.account.AccountManger;
import com.alsatia.net.HttpCallback;
import com.alsatia.toefl.util.LoadingUtils;
import com.alsatia.utils.LogUtil;
import com.alsatia.utils.StringUtil;

public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
     */
    private static final int REQUEST_PICK = 160;
    private static final int REQUEST_CAMERA = 161;
    private static final int REQUEST_CROP = 162;

    private static int avatarWidth = 600;
    private static int avatarHeight = 600;

    /**
     * Camera output file, made afresh in each openCamera call and read back when the camera
     * returns.
     */
    private File tempFile;
    /**
     * Crop output path, computed once by getTempImagePath; every crop overwrites the same file.
     */
    private String tempPath;

    private PersonalTitleBar titleBar;
    private MineMultipurposeItemView avatarItem;
    private MineMultipurposeItemView nameItem;
    private MineMultipurposeItemView passwordItem;

    private AccountManger accountManager;
    private View shadowView;
    private PopupWindow popupWindow;
    private String lastAvatarUrl;

    /**
     * Delay in ms used both before refreshing after a successful upload and before hiding the
     * loading view.
     */
    private final int delayMillis = 2000;

    /**
     * Bound to the thread that creates the activity, the main thread, so runnables posted from
     * network callbacks can touch views.
     */
    private Handler handler = new Handler();
    private LoadingUtils uploadHelper = new LoadingUtils();

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is ready if that call reaches initView or initData,
        // which both use it.
        accountManager = AccountManger.getInstance();
        super.onCreate(savedInstanceState);
        // The camera's photo file outlives a restart of this screen while the camera is in front.
        if (savedInstanceState != null && savedInstanceState.getString("temp_file") != null) {
            tempFile = new File(savedInstanceState.getString("temp_file"));
        }
    }

    @Override
    protected void onDestroy() {
        // The upload's delayed steps die with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only present once the camera has been opened; restored in onCreate so the camera result
        // can still find its file.
        if (tempFile != null) {
            outState.putString("temp_file", tempFile.getPath());
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        titleBar = (PersonalTitleBar) findViewById(R.id.titlebar);
        titleBar.setOnTitleBarClickListener(new PersonalTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
        avatarItem = (MineMultipurposeItemView) findViewById(R.id.user_acater);
        // All three items share this activity's onClick, which dispatches on the view id.
        avatarItem.setOnClickListener(this);
        nameItem = (MineMultipurposeItemView) findViewById(R.id.user_name);
        nameItem.setOnClickListener(this);
        passwordItem = (MineMultipurposeItemView) findViewById(R.id.change_password);
        passwordItem.setOnClickListener(this);
        passwordItem.setVisibility(View.GONE);

        shadowView = findViewById(R.id.shadow);
        refreshAvatar();
    }

    /**
     * Reads the avatar and name from AccountManger, not from a response object.
     */
    private void refreshAvatar() {
        if (StringUtil.isEmpty(accountManager.getUserAvatar(this))) {
            avatarItem.setImage(R.drawable.default_user_avatar);
        } else {
            String newImgUrl = accountManager.getUserAvatar(this);
            // True only when this URL equals the last one drawn: the first call has no previous
            // URL, so it passes false; a later call with an unchanged URL passes true.
            boolean isLoaded = !StringUtil.isEmpty(lastAvatarUrl) && newImgUrl.equals(lastAvatarUrl);
            avatarItem.loadImage(this, accountManager.getUserAvatar(this), R.drawable.default_user_avatar, isLoaded);

            lastAvatarUrl = newImgUrl;
        }
        nameItem.setRightText(accountManager.getUserName(this));
    }

    @Override
    public void initData() {
        // Requests user info at once; the same method runs again with a delay after an upload.
        fetchUserInfo(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored name on each resume, so a name saved while another screen was in
        // front shows on return.
        nameItem.setRightText(accountManager.getUserName(this));
    }

    /**
     * The returned data is not read; on success refreshAvatar is posted after the given delay and
     * reads AccountManger. Errors leave the views as they were.
     */
    private void fetchUserInfo(final int delay) {
        accountManager.requestUserInfo(this, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAvatar();
                    }
                }, delay);
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id, then passes the click on to BaseActivity as well.
        switch (v.getId()) {
            case R.id.user_acater: {
                showAvatarPopup();
                break;
            }
            case R.id.user_name: {
                EditNicknameActivity.start(this, accountManager.getUserName(this));
                break;
            }
            default:
                break;
        }

        super.onClick(v);
    }

    private void showAvatarPopup() {
        // Shadow is shown first on every path; on the toggle path below, dismiss fires the dismiss
        // listener, which hides it again.
        shadowView.setVisibility(View.VISIBLE);
        // The popup is built once and reused; a tap while it shows closes it instead of showing it
        // again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View popupLayout = View.inflate(this, R.layout.select_picture_popup_window, null);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupLayout.setLayoutParams(viewParams);

            View viewCancel = popupLayout.findViewById(R.id.cancel);
            viewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            View viewSelectCamera = popupLayout.findViewById(R.id.take_photo);
            viewSelectCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                    popupWindow.dismiss();
                }
            });
            View viewSelectAlbum = popupLayout.findViewById(R.id.select_picture);
            viewSelectAlbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openGallery();
                    popupWindow.dismiss();
                }
            });

            //点击弹框外部消失
            View rlContainer = popupLayout.findViewById(R.id.rl_container);
            rlContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setContentView(popupLayout);
            // A background drawable plus setOutsideTouchable lets a touch outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    shadowView.setVisibility(View.GONE);
                }
            });
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        popupWindow.setAnimationStyle(R.style.bottom_popup_anim);
        popupWindow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM, 0,
                0);
        popupWindow.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK:
                // The gallery returns the picked image's URI in data; a cancelled pick skips
                // cropping.
                if (resultCode == RESULT_OK) {
                    //如果是直接从相册获取
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    //从相机返回的数据
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //android7.0以上
                        imageUri = FileProvider.getUriForFile(UserInfoActivity.this, getPackageName() + ".fileprovider", tempFile);
                        cropImage(imageUri);
                    } else {
                        imageUri = Uri.fromFile(tempFile);
                        cropImage(imageUri);
                    }
                }
                break;
            case REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    // Crop has written to getTempImagePath, which uploadAvatar reads.
                    uploadAvatar();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Prefers the external cache directory when external storage is mounted, otherwise the
     * internal cache, under a "file" subdirectory.
     */
    private String getTempImagePath() {
        if (tempPath == null) {
            String save = Environment
                    .getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED) ? (getExternalCacheDir()
                    .getAbsolutePath() + "/file")
                    : (getCacheDir().getAbsolutePath() + "/file");
            tempPath = save + "/outtemp.png";
        }
        LogUtil.d("mFile = " + tempPath);
        return tempPath;
    }

    private void openCamera() {
        // Named by the current time in milliseconds, so each capture gets a new file.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(),
                System.currentTimeMillis() + ".png");

        //如果是7.0android及以上的系统使用FileProvider的方式创建一个Uri
        Uri uriForFile;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags and gives the camera app write access to the content
            // URI.
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            LogUtil.i("getPicFromCamera", uriForFile.toString());
        } else {
            uriForFile = Uri.fromFile(tempFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 100×100, written to the temp file
     * instead of returned in the result intent.
     */
    protected void cropImage(Uri uri) {
        if (uri == null) {
            LogUtil.d("tag", "The uri is not exist.");
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // Read and write grants let the crop app open a FileProvider content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", false);
        File file = new File(this.getTempImagePath());
        // Created here because the crop app writes into this directory and it may not exist yet.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        intent.putExtra("output", Uri.fromFile(file));
        this.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The loading view covers the container until the upload callback's runnable hides it.
     */
    private void uploadAvatar() {
        uploadHelper.showLoading((ViewGroup) findViewById(R.id.container));
        accountManager.uploadAvatar(this, new File(getTempImagePath()), new AccountManger.UploadCallback() {
            @Override
            public void onUploadResult(boolean success) {
                if (success) {
                    // Re-requests user info so the new avatar URL reaches AccountManger; its
                    // refresh runs delayMillis after that response.
                    fetchUserInfo(delayMillis);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadHelper.hideLoading();
                            CustomToast customToast = new CustomToast(getApplicationContext());
                            customToast.showWithLayout(getApplicationContext(), getString(R.string.save_acater_success), R.layout.custom_toast);
                        }
                    }, delayMillis);
                } else {
                    // Posted to the handler so the loading view and toast are handled on the main
                    // thread whatever thread delivered the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadHelper.hideLoading();
                            CustomToast customToast = new CustomToast(getApplicationContext());
                            customToast.showWithLayout(getApplicationContext(), getString(R.string.save_acater_fail), R.layout.custom_toast);
                        }
                    });
                }

            }
        });
    }

}
