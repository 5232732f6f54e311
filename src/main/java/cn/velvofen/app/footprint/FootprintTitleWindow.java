package cn.velvofen.app.footprint;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.velvofen.app.R;

import java.util.List;

/**
 * 足迹提交窗口
 *
 */
public class FootprintTitleWindow extends PopupWindow {

    private View mMenuView;
    private Button confirm, cancel;
    private EditText titleEt;

    private Context mContext;
    private List<String> data;
    private PopWinCallback cb;

    /**
     * A full-screen popup that asks for a title and passes it to the callback only on confirm.
     */
    public FootprintTitleWindow(Context context, PopWinCallback popWinCallback) {
        super(context);
        mContext = context;
        cb = popWinCallback;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.footprint_title_model, null);
        
        confirm = (Button) mMenuView.findViewById(R.id.confirm);
        cancel = (Button) mMenuView.findViewById(R.id.cancel);
        confirm.setOnClickListener(ocl);
        cancel.setOnClickListener(ocl);
        titleEt = (EditText) mMenuView.findViewById(R.id.title_et); 
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Focusable so the EditText can receive the keyboard.
        setFocusable(true);
        // Alpha 0x60 (96 of 255, about 38%) dims the screen behind the popup with black.
        ColorDrawable dw = new ColorDrawable(0x60000000);
        setBackgroundDrawable(dw);
        // Resizes the window to sit above the soft keyboard, so the buttons stay reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
                String title = titleEt.getText().toString();
                // toString on the text never yields null, so only the empty check matters here. A
                // title of only spaces is accepted.
                if (title == null || title.equals("")) {
                    Toast.makeText(mContext, "请输入内容!", Toast.LENGTH_SHORT).show();
                    titleEt.requestFocus();
                    return;

                }
                // The popup is dismissed before the callback runs. Cancel closes it without
                // calling back.
                dismiss();
                cb.submitData(title);

            } else if (v.getId() == R.id.cancel) {
                dismiss();
            } 
            
        }
    };



    public interface PopWinCallback {
        void submitData(String data);

    }
}
