/*
 * Shows a sheet anchored at the bottom of the screen with take-picture, photo-album and cancel
 * entries. It forwards the first two to an OnItemClickListener and dismisses itself on cancel.
 * Views are bound in onCreate, while showDialog sets the window to full screen width, a fixed
 * pixel height and a transparent background before showing it; calling plain show skips those
 * window settings.
 */
package com.alsatia.account.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsatia.account.R;
import com.alsatia.utils.ScreenUtils;

public class PictureBottomDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private TextView mTakePicture;
    private TextView mPhotoAlbum;
    private TextView mCancel;

    public OnItemClickListener mListener;

    public PictureBottomDialog(@NonNull Context context) {
        // Uses the BottomDialog style by default; the second constructor accepts any theme.
        super(context, R.style.BottomDialog);
        this.mContext = context;
    }

    public PictureBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);  //可设置dialog的位置
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除title
        getWindow().setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
        setContentView(R.layout.dialog_select_picture);  // 设置布局
        mTakePicture = findViewById(R.id.dialog_take_picture);
        mPhotoAlbum = findViewById(R.id.dialog_photo_album);
        mCancel = findViewById(R.id.dialog_select_picture_canel);

        mTakePicture.setOnClickListener(this);
        mPhotoAlbum.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    public void showDialog() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The screen width is read from the stored context each time the dialog is opened.
        layoutParams.width = ScreenUtils.getScreenWidthPx(mContext); // 宽度充满屏幕
        layoutParams.height = 572; // 固定高度（像素）
        getWindow().setAttributes(layoutParams);

        // 设置透明的window背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 点击外部区域关闭dialog
        setCanceledOnTouchOutside(true);
        show();
    }

    /**
     * Without a listener, the picture and album entries do nothing and the dialog stays open; only
     * cancel dismisses it.
     */
    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.mListener = onItemClick;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_take_picture) {
            if (mListener != null) {
                mListener.takePicture();
            }
        } else if (v.getId() == R.id.dialog_photo_album) {
            if (mListener != null)
            mListener.photoAlbum();
        }  else if (v.getId() == R.id.dialog_select_picture_canel) {
            dismiss();
        }
    }

    public interface OnItemClickListener {
        // 拍照
        void takePicture();
        // 相册
        void photoAlbum();
    }
}
