/*
 * Shows a modal loading dialog with a frame animation and a message, and can switch it to a
 * success image that closes itself shortly after. createDialog builds the dialog from the loading
 * layout, makes it non-cancelable and caches its views. display() shows it and starts the
 * animation. dismissForSuccess() swaps in the success image and posts a delayed message whose
 * handler dismisses the dialog and then runs the optional callback.
 */
package cn.velvofen.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvofen.app.R;

/**
 * Each dialog keeps its own views, so display() and dismissForSuccess() on an older instance act
 * on its own views even after another dialog has been created.
 */
public class CustomProgressDialog extends Dialog {
    /**
     * Static, so it is shared by all instances: it holds the context of the latest createDialog
     * call or one-argument constructor.
     */
    private static Context mContext = null;
    /**
     * Holds the last dialog returned by createDialog; each new call replaces it.
     */
    private static CustomProgressDialog customProgressDialog = null;
    private TextView msgText;
    private ImageView loadingImageView;
    private ImageView successImg;
    private LinearLayout loadPan;

    public CustomProgressDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Back and outside touches cannot close the dialog. The views are looked up here so display()
     * and dismissForSuccess() can use them, and the message keeps the layout's text.
     */
    public static CustomProgressDialog createDialog(Context context) {
        mContext = context;
        customProgressDialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading);
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);
        customProgressDialog.msgText = (TextView) customProgressDialog.findViewById(R.id.message);
        customProgressDialog.successImg = (ImageView) customProgressDialog.findViewById(R.id.success);
        customProgressDialog.loadingImageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
        customProgressDialog.loadPan = (LinearLayout) customProgressDialog.findViewById(R.id.loading_pan);
        return customProgressDialog;
    }

    /**
     * Works like the one-argument factory, but also centres the window and sets the message to
     * msg.
     */
    public static CustomProgressDialog createDialog(Context context, String msg) {
        mContext = context;
        customProgressDialog = new CustomProgressDialog(context,
                R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCanceledOnTouchOutside(false);
        customProgressDialog.setCancelable(false);
        customProgressDialog.successImg = (ImageView) customProgressDialog.findViewById(R.id.success);
        customProgressDialog.loadingImageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
        customProgressDialog.loadPan = (LinearLayout) customProgressDialog.findViewById(R.id.loading_pan);
        customProgressDialog.msgText = (TextView) customProgressDialog.findViewById(R.id.message);
        customProgressDialog.msgText.setText(msg);
        return customProgressDialog;

    }

    /**
     * Runs after the success image has been shown and the dialog has been dismissed.
     */
    public interface DisplaySuccessCallback {
        public void cancel();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog and runs
     * the delayed dismissal queued by dismissForSuccess.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obtainMessage() leaves what at 0, so every message from dismissForSuccess lands
                // here, and the dismissal happens before the callback runs.
                case 0:
                    CustomProgressDialog.this.dismiss();
                    if (msg.obj != null) {
                        DisplaySuccessCallback dsc = (DisplaySuccessCallback) msg.obj;
                        dsc.cancel();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 提示内容
     */
    public void setMessage(int id) {
        // The view is looked up again instead of using msgText, and a missing message view is
        // skipped.
        TextView tvMsg = (TextView) findViewById(R.id.message);
        if (tvMsg != null) {
            tvMsg.setText(id);
        }
    }

    /**
     * 提示内容
     */
    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.message);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

    /**
     * The loadingImageView background must be an AnimationDrawable, or the cast throws. The view
     * fields are set only by createDialog.
     */
    public void display() {
        show();
        // Only the GONE case needs resetting, because dismissForSuccess leaves the panel GONE and
        // the success image VISIBLE.
        if (loadPan.getVisibility() == View.GONE) {
            loadPan.setVisibility(View.VISIBLE);
            successImg.setVisibility(View.GONE);
        }
        AnimationDrawable ad = (AnimationDrawable) loadingImageView.getBackground();
        ad.start();

    }

    /**
     * Example: called at t=0, the dialog closes and cb.cancel() runs at about t=500 ms on the
     * handler's thread. A null cb just closes the dialog.
     */
    public void dismissForSuccess(DisplaySuccessCallback cb) {
        loadPan.setVisibility(View.GONE);
        successImg.setVisibility(View.VISIBLE);
        Message msg = mHandler.obtainMessage();
        if (cb != null) {
            msg.obj = cb;
        }
        mHandler.sendMessageDelayed(msg, 500);
    }
}
