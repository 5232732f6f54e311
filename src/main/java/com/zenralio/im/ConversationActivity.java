/*
 * Chat screen that takes its title from the launching URI and offers a back button and a
 * dismissible message bar. One shared click listener dispatches on view id.
 */
package com.zenralio.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvofen.app.R;

public class ConversationActivity extends FragmentActivity {
    private RelativeLayout msgBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Requires the activity to be started with a data URI, because getData() is dereferenced
        // directly.
        String title = intent.getData().getQueryParameter("title");
        setContentView(R.layout.conversation);
        TextView titleView = (TextView)findViewById(R.id.title);
        // A missing or empty title falls back to a fixed chat-room name.
        if (null == title || title.equals("")) {
            title = "唯品游聊天室";
        }
        titleView.setText(title);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(ocl);
        msgBar = (RelativeLayout) findViewById(R.id.msg_bar);
        ImageView closeMsg = (ImageView) findViewById(R.id.close_msg);
        closeMsg.setOnClickListener(ocl);
    }

    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.close_msg) {
                // GONE frees the bar's space in the layout instead of only hiding it.
                msgBar.setVisibility(View.GONE);
            }
        }
    };
}
