/*
 * Menu screen that opens the footprint, strategy or activity editor, or closes itself. The
 * activity is the click listener for all four rows and dispatches on the view id; each editor is
 * started without waiting for a result and leaves this screen on the back stack.
 */
package cn.velvofen.app.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.PublishActiActivity;
import cn.velvofen.app.footprint.FootprintEditor;
import cn.velvofen.app.strategy.StrategyEditorActivity;

public class PublishCenterActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout pubFoot,pubRaiders, pubActi, back, pubMlxc, pubMlfj, pubMsmw, pubRwfq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//隐藏标题头
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_chooser);
		
		// initView must follow setContentView, because findViewById searches the layout set there.
		initView();
	}
	
	public void initView(){
		pubFoot = (RelativeLayout) findViewById(R.id.pub_foot);
		pubRaiders = (RelativeLayout) findViewById(R.id.pub_raiders);
		pubActi = (RelativeLayout) findViewById(R.id.pub_acti);
		back = (RelativeLayout) findViewById(R.id.pub_chooser_back);
		
		pubFoot.setOnClickListener(this);
		pubRaiders.setOnClickListener(this);
		pubActi.setOnClickListener(this);
		
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through the switch and do nothing.
		switch(v.getId()){
		case R.id.pub_foot:
			Intent footIntent = new Intent(PublishCenterActivity.this, FootprintEditor.class);
			startActivity(footIntent);
			break;
		case R.id.pub_acti:
			Intent actiIntent = new Intent(PublishCenterActivity.this, PublishActiActivity.class);
			startActivity(actiIntent);
			break;
		case R.id.pub_raiders:
			Intent raidersIntent = new Intent(PublishCenterActivity.this, StrategyEditorActivity.class);
			startActivity(raidersIntent);
			break;
		case R.id.pub_chooser_back:
			finish();
			break;
		}
	}
	

}
