/*
 * Builds a delete confirmation alert whose confirm button runs the caller's DeleteCallback and
 * whose other button cancels the dialog. It is shown with the builder's own show().
 */
package cn.velvofen.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DeleteWarningDialog extends AlertDialog.Builder {
    private DeleteCallback mDeleteCallback;

    public DeleteWarningDialog(Context context, DeleteCallback cb) {
        super(context);
        mDeleteCallback = cb;
        this.setTitle("提示");
        this.setMessage("您确定要删除吗？");
        this.setIcon(android.R.drawable.ic_dialog_alert);
        // The cancel label sits on the positive button and the confirm label on the negative one,
        // and buttonListener relies on this mapping.
        this.setPositiveButton("取消", buttonListener);
        this.setNegativeButton("确定", buttonListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is passed to the buttons.
     */
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {// "取消"按钮关闭对话框
                dialogInterface.cancel();
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {// "确定"按钮执行删除
                // The alert closes itself after any button click, so only the deletion needs to
                // run here.
                mDeleteCallback.doDelete();
            }
        }
    };

    public interface DeleteCallback {
        public void doDelete();
    }
}
