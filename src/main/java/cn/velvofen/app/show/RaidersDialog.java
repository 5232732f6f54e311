/*
 * Shows a two-button screen after a raider day. One button opens the raider list in the 最新
 * category and closes this screen. The other returns RESULT_OK to the caller with the same
 * raider_ID and dayNum plus one. The back key is consumed, so the user must leave through a
 * button.
 */
package cn.velvofen.app.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.velvofen.app.R;

public class RaidersDialog extends Activity implements View.OnClickListener {
	private Button finish, nextday;
	private int dayNum;
	private String raider_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// dayNum defaults to 1 when the extra is absent, so nextday then reports 2.
		this.dayNum = intent.getIntExtra("dayNum", 1);
		this.raider_ID = intent.getStringExtra("raider_ID");
		// A missing raider_ID becomes an empty string, so the result Intent never carries null for
		// it.
		if (raider_ID == null)
			raider_ID = "";

		setContentView(R.layout.activity_raiders_dialog);

		finish = (Button) findViewById(R.id.finish);
		nextday = (Button) findViewById(R.id.nextday);

		finish.setOnClickListener(this);
		nextday.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			Intent intent = new Intent();
			intent.setClass(this, RaidersListActivity.class);
			intent.putExtra("categoryname", "最新");
			startActivity(intent);
			finish();
			break;
		case R.id.nextday:
			Intent intents = new Intent();
			intents.putExtra("raider_ID", raider_ID);
			intents.putExtra("dayNum", dayNum + 1);
			// The screen that opened this dialog goes on with the next day.
			setResult(RESULT_OK, intents);
			finish();
			break;
		}

	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
