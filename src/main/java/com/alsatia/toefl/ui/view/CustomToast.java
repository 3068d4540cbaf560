/*
 * Wraps Toast with static helpers for short and long plain text toasts. It also has an instance
 * method that shows a message inside a custom layout, centred vertically.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.toefl.R;

/**
 * 自定义Toast
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * 短时间显示Toast
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


    /**
     * The layout must contain a TextView with id content, or setText fails on null. The message
     * shows for the short duration.
     */
    public void showWithLayout(Context context, String message, int layout) {
        //setGravity方法用于设置位置，此处为垂直居中
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        //获取自定义布局文件的视图
        View toastRoot = View.inflate(context, layout, null);
        //设置中定义的TextView内容
        TextView msg = (TextView) toastRoot.findViewById(R.id.content);
        msg.setText(message);
        //添加自定义布局
        setView(toastRoot);
        //setDuration方法设置显示的长短，此处显示短
        setDuration(LENGTH_SHORT);
        //显示Toast
        show();
    }

}
