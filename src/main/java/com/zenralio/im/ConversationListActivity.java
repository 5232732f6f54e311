/*
 * Activity whose only job is to show the conversation list layout.
 */
package com.zenralio.im;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.velvofen.app.R;

public class ConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);
    }
}
