package cn.velvofen.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RadioGroup;

/**
 * The main screen: the tab bar below, the chosen tab's part above it in fragment_content. Each
 * tab's fragment is made once and then shown or hidden.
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
		Fragment fragment = tabs.get(checkedId);
		if (fragment == null) {
			fragment = newTab(checkedId);
			if (fragment == null) {
				return;
			}
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment shown = tabs.get(currentTab);
		if (shown != null) {
			ft.hide(shown);
		}
		if (tabs.get(checkedId) == null) {
			tabs.put(checkedId, fragment);
			ft.add(R.id.fragment_content, fragment);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		currentTab = checkedId;
	}

	/** The part a tab shows; null for a tab that opens a screen of its own. */
	private Fragment newTab(int tabId) {
		if (tabId == R.id.main_tab_home) {
			return new RecommendFragment();
		}
		return null;
	}
}
