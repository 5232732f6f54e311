package cn.velvofen.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RadioGroup;

import cn.velvofen.app.activities.ActiFragment;
import cn.velvofen.app.personal.PersonalCenterFragment;
import cn.velvofen.app.show.RaidersActivity;
import cn.velvofen.app.show.geek.RRGeeksActivity;

/**
 * The main screen: the tab bar below, the chosen tab's part above it in fragment_content (home
 * feed, geeks, events, mine); the discover tab opens the guide home. Each tab's fragment is made
 * once and then shown or hidden.
 */
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private final SparseArray<Fragment> tabs = new SparseArray<Fragment>();
	private RadioGroup tabGroup;
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.check(R.id.main_tab_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == currentTab || checkedId == -1) {
			return;
		}
		if (checkedId == R.id.main_tab_find) {
			// the guide home is a screen of its own; the tab shown before stays chosen
			startActivity(new Intent(this, RaidersActivity.class));
			group.check(currentTab);
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment shown = tabs.get(currentTab);
		if (shown != null) {
			ft.hide(shown);
		}
		Fragment fragment = tabs.get(checkedId);
		if (fragment == null) {
			fragment = newTab(checkedId);
			tabs.put(checkedId, fragment);
			ft.add(R.id.fragment_content, fragment);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		currentTab = checkedId;
	}

	/** The part a tab shows. */
	private Fragment newTab(int tabId) {
		if (tabId == R.id.main_tab_huodong) {
			return new ActiFragment();
		} else if (tabId == R.id.main_tab_daren) {
			return new RRGeeksActivity();
		} else if (tabId == R.id.main_tab_wode) {
			return new PersonalCenterFragment();
		}
		return new RecommendFragment();
	}
}
