/*
 * Shows a four-page swipe guide and then opens MainActivity. onCreate puts the page fragments into
 * one array. The pager adapter both counts and indexes that array, and a page-change listener
 * shows the enter view only on the last page. Tapping enter starts MainActivity and finishes this
 * screen.
 */
package cn.velvofen.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velvofen.app.other.myfragment.MyFragmentfour;
import cn.velvofen.app.other.myfragment.MyFragmentthree;
import cn.velvofen.app.other.myfragment.MyFragmenttwo;

/**
 * The first-run guide: four pages, the last one offers "enter", which opens the main screen.
 */
public class GuideActivity extends FragmentActivity {
	/**
	 * The order of this array is the swipe order. getItem and getCount both read it, so its length
	 * sets the number of pages.
	 */
	private Fragment[] pages;
	private View enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		pages = new Fragment[] { new FirstPage(), new MyFragmenttwo(this),
				new MyFragmentthree(this), new MyFragmentfour(this) };
		enter = findViewById(R.id.enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing removes the guide from the back stack, so pressing back on the main
				// screen does not come back here.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		// onPageSelected does not fire for the page shown first, so until the first swipe the
		// enter view keeps whatever visibility its layout gives it.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four pages only position 3 shows enter. GONE, rather than INVISIBLE, also
				// frees the space the view takes.
				enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** Page 1 has a layout but no class of its own. */
	public static class FirstPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_my01, container, false);
		}
	}
}
