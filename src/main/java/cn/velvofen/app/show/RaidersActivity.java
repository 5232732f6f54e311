/*
 * Shows a screen with a one-page image banner above a grid of twelve fixed categories, each grid
 * cell opening RaidersListActivity with that category's id, name and hot/newest flags. onCreate
 * fills listitem through setData, copies it into the grid adapter, sizes the grid from the screen
 * width and attaches the banner pager to imageViews. Every onResume runs a new ADLoadTask, whose
 * onPostExecute sets the banner images and starts a single-thread scheduler; ScrollTask then
 * advances currentItem and posts message 0 so the handler moves the pager on the UI thread.
 * onPause cancels the task and shuts the scheduler down. Grid cells are filled by bindDataToView:
 * the first cell's drawable is set at once, and the others after a 1.5-second background delay.
 */
package cn.velvofen.app.show;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.util.RoundAngleImageView;
import com.ralbetor.weipinyou.beans.ScreenInfo;

import com.ralbetor.weipinyou.beans.RaidersCategoryItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RaidersActivity extends FragmentActivity {
	private GridView gridView;
	private CategoryNamesRaidersBaseAdapter adapter;
	private List<RaidersCategoryItem> listitem;
	private Context con;
	private ScrollView radiers_sv;
	private ViewPager viewPager;
	private TextView tv_title;
	private PagerAdapter mPagerAdapter;
	private List<RoundAngleImageView> imageViews;
	private List<View> dots;
	/**
	 * Shared between threads: ScrollTask writes it on the scheduler thread, while onPageSelected
	 * writes it and the handler reads it on the UI thread.
	 */
	private int currentItem = 0;
	/**
	 * Indexed by pager position, and its length sets how many banner pages are built (one here);
	 * titles has three slots, but only index 0 is filled.
	 */
	private int[] imageResId;
	private String[] titles;
	BitmapUtils bitmapUtils = null;
	private ScheduledExecutorService scheduledExecutorService;
	private ADLoadTask adLoadTask;
	ScreenInfo info;
	/**
	 * Created during field initialisation on the UI thread, so the messages it handles run there.
	 * ScrollTask changes the pager only by sending what 0, and ADLoadTask sends what 1 to refresh
	 * the pager adapter after setting images.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				viewPager.setCurrentItem(currentItem);
			} else if (msg.what == 1) {
				mPagerAdapter.notifyDataSetChanged();
			}
		}
	};
	private List<Fragment> fragmentList;
	private RadioGroup rg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("===========oncreate start================");
		// 得到屏幕信息
		con = this;
		bitmapUtils = new BitmapUtils(this);
		// info.width sizes both the grid cells in getView and the grid height in
		// setListViewHeightBasedOnChildren, so it must exist before the adapter is attached.
		info = new ScreenInfo(con);
		setContentView(R.layout.activity_raiders);
		View distance = findViewById(R.id.distance);
		distance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RaidersActivity.this,
						RaidersDistanceActivity.class);
				startActivity(intent);
			}
		});
		// 回退按钮切换事件
		View backbutton = findViewById(R.id.backimg);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		View activity_title = findViewById(R.id.activity_title);
		activity_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		listitem = new ArrayList<RaidersCategoryItem>();

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new CategoryNamesRaidersBaseAdapter();
		// 以下为数据初始化方法
		setData(listitem);
		adapter.setList(listitem);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Only cells built by getView carry their item as the tag; its id, name and both
				// flags go into the extras.
				if (view.getTag() instanceof RaidersCategoryItem) {
					RaidersCategoryItem raidersitem = (RaidersCategoryItem) view
							.getTag();
					intent.setClass(RaidersActivity.this,
							RaidersListActivity.class);
					intent.putExtra("categoryid", raidersitem.getCategoryid());
					intent.putExtra("categoryname",
							raidersitem.getCategoryName());
					intent.putExtra("ishot", raidersitem.isIshot());
					intent.putExtra("isnewest", raidersitem.isIsnewest());
					startActivity(intent);
				}
			}

		});
		// Clears an existing list so that the loop below never adds a second set of banner pages.
		if (imageViews == null) {
			imageViews = new ArrayList<RoundAngleImageView>();
		} else {
			imageViews.clear();
		}
		radiers_sv = (ScrollView) findViewById(R.id.radiers_sv);
		// 一个小圆点
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot0));

		titles = new String[3];
		titles[0] = "全部";
		imageResId = new int[] { R.drawable.radierslist_total };
		// Builds one view per banner resource; the images themselves are assigned later, in
		// ADLoadTask.onPostExecute.
		for (int i = 0; i < imageResId.length; i++) {
			RoundAngleImageView imageView = new RoundAngleImageView(con);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(titles[0]);

		viewPager = (ViewPager) findViewById(R.id.vp);
		mPagerAdapter = new MyAdapter();
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Must run after setAdapter, because it reads the adapter's count and returns without
		// changes when no adapter is set.
		setListViewHeightBasedOnChildren(gridView);
		System.out.println("===========oncreate end================");
	}

	// 焦点发生变化时，将ScrollView的滚动坐标置为（0,0）
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		radiers_sv.scrollTo(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 当Activity不可见的时候停止切换
		// A banner task still queued is cancelled, so it starts no timer after this; onResume
		// queues a new one.
		adLoadTask.cancel(false);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("===========onResume start================");
		// 广告图自动轮播
		adLoadTask = new ADLoadTask();
		// A new task is made on every resume because an AsyncTask instance can be executed only
		// once.
		adLoadTask.execute();
		radiers_sv.scrollTo(0, 0);
		System.out.println("===========onResume end================");
	}

	private class ADLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			// Sends one what 1 message per image, and each makes the handler call
			// notifyDataSetChanged.
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView imageView = imageViews.get(i);
				imageView.setImageResource(imageResId[i]);

				handler.sendEmptyMessage(1);
			}

			// 广告图自动轮播
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			// 每隔4秒钟切换一张图片
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
					TimeUnit.SECONDS);
		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches a page to its view.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Reuses the prebuilt view for this position rather than inflating one. Its click
			// passes only the category name, with no id or flags, unlike a grid click.
			RoundAngleImageView imageView = (RoundAngleImageView) imageViews
					.get(position);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RaidersActivity.this,
							RaidersListActivity.class);
					intent.putExtra("categoryname", "全部");
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(imageViews.get(position));

			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Saves no pager state, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Syncing currentItem makes the next ScrollTask step continue from a page the user
			// swiped to. titles and dots need an entry for every page position.
			currentItem = position;
			tv_title.setText(titles[position]);
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;
		}

	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps to the first page, so it needs at least one banner view; for example, with
				// one image (0 + 1) % 1 = 0 keeps the pager still, and with three images page 2
				// moves to page 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.sendEmptyMessage(0);
			}
		}
	}

	private void setData(List<RaidersCategoryItem> list) {
		// 此处初始化数据信息
		RaidersCategoryItem item = null;
		// Index i picks each entry's name and an image string in the form "id:<number>", which
		// bindDataToView parses. Entry 0 is the only hot one and entry 1 the only newest one; no
		// category id is set here.
		for (int i = 0; i < 12; i++) {
			item = new RaidersCategoryItem();
			if (i == 0) {
				item.setImageurl("id:2130837791");
				item.setCategoryName("自由行");
				item.setIshot(true);
				item.setIsnewest(false);
			} else if (i == 1) {
				item.setImageurl("id:2130837802");
				item.setCategoryName("自驾游");
				item.setIshot(false);
				item.setIsnewest(true);
			} else if (i == 2) {
				item.setImageurl("id:2130837797");
				item.setCategoryName("亲子游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 3) {
				item.setImageurl("id:2130837796");
				item.setCategoryName("情侣游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 4) {
				item.setImageurl("id:2130837792");
				item.setCategoryName("结伴游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 5) {
				item.setImageurl("id:2130837794");
				item.setCategoryName("美食游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 6) {
				item.setImageurl("id:2130837801");
				item.setCategoryName("文化游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 7) {
				item.setImageurl("id:2130837795");
				item.setCategoryName("民俗游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 8) {
				item.setImageurl("id:2130837798");
				item.setCategoryName("摄影游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 9) {
				item.setImageurl("id:2130837799");
				item.setCategoryName("探险游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 10) {
				item.setImageurl("id:2130837793");
				item.setCategoryName("极限游");
				item.setIshot(false);
				item.setIsnewest(false);
			} else if (i == 11) {
				item.setImageurl("id:2130837790");
				item.setCategoryName("朝拜游");
				item.setIshot(false);
				item.setIsnewest(false);
			}
			list.add(item);
		}
	}

	class CategoryNamesRaidersBaseAdapter extends BaseAdapter {
		private List<RaidersCategoryItem> list = new ArrayList<RaidersCategoryItem>();

		/**
		 * Copies the element references, so the adapter's count does not follow later size changes
		 * in the caller's list, but it shares the same item objects.
		 */
		public List<RaidersCategoryItem> setList(List<RaidersCategoryItem> mlist) {
			list.clear();
			list.addAll(mlist);
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View contentview, ViewGroup vg) {
			View root = null;
			RaidersCategoryItem categoryitem = null;
			if (contentview == null) {
				root = LayoutInflater.from(con)
						.inflate(
								R.layout.activity_raiders_categoryitem, null);
				RelativeLayout radiers_item_layout = (RelativeLayout) root
						.findViewById(R.id.radiers_item_layout);
				ViewGroup.LayoutParams layoutParams = radiers_item_layout
						.getLayoutParams();
				layoutParams.height = (info.width - 20) / 2;
				layoutParams.width = (info.width - 20) / 2;
				radiers_item_layout.setLayoutParams(layoutParams);
				categoryitem = new RaidersCategoryItem();
				// This is the same object as the adapter list's entry i, so bindDataToView copies
				// that entry's fields onto itself.
				categoryitem = RaidersActivity.this.listitem.get(i);
				categoryitem
						.setImage((ImageView) root
								.findViewById(R.id.categoryitemimg));
				categoryitem.setText((TextView) root
						.findViewById(R.id.categoryitemname));
				root.setTag(categoryitem);
				bindDataToView(i, categoryitem, list);
			} else {
				root = contentview;
				categoryitem = (RaidersCategoryItem) root.getTag();

			}

			return root;
		}

	}

	// 根据GridView子项数目动态设置GridView高度
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int height = 0;
		int rows = 0;// 显示的行数
		// Two columns, with each row as tall as a square cell h; an odd count adds one row, and
		// both cases add half a row. For 12 items on a 720 px screen, h = 350 and rows = 6, giving
		// 6 * 350 + 175 = 2275. For 11 items, 5 * 350 + 350 + 175 gives the same 2275.
		int childSize = listView.getAdapter().getCount();

		// 动态计算
		rows = childSize / 2;

		height = (info.width - 20) / 2;
		if (childSize % 2 == 1) {
			height = (rows * height) + height + (height / 2);
		} else {
			height = (rows * height) + (height / 2);
		}

		// 设置GridView高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	private void bindDataToView(int pos, RaidersCategoryItem item,
			List<RaidersCategoryItem> list) {
		// Reads position pos from the adapter's list and copies its fields onto item before the
		// cell's views are filled.
		RaidersCategoryItem data = list.get(pos);
		item.setCategoryid(data.getCategoryid());
		item.setCategoryName(data.getCategoryName());
		item.setImageurl(data.getImageurl());
		item.setIshot(data.isIshot());
		item.setIsnewest(data.isIsnewest());
		// substring(3) strips the "id:" prefix and parses the rest as a drawable resource id. If
		// parsing fails, imageid stays 0 and that value is still passed to getDrawable.
		if (item.getImageurl() != null && item.getImageurl().contains("id:")) {
			int imageid = 0;
			if (pos == 0) {
				try {
					imageid = Integer.parseInt(item.getImageurl().substring(3));
					System.out.println("0====================" + imageid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				item.getImage().setImageDrawable(getResources().getDrawable(imageid));
			} else {
				// 其余图片延时加载
				new dataBackgroundTask(con, item)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}

		// The name is set for every cell, whether or not its image string has the "id:" form.
		item.getText().setText(item.getCategoryName());
	}

	// 背景线程
	private class dataBackgroundTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private RaidersCategoryItem item;

		public dataBackgroundTask(Context c, RaidersCategoryItem item) {
			ctx = c;
			this.item = item;
		}

		// 后台延时
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.currentThread();
				// An interrupt is only logged, so onPostExecute still runs and sets the image.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			int imageid = 0;
			try {
				// Runs on the UI thread after the delay; a parse error or a missing resource is
				// caught and printed, and the cell's image is not set here.
				imageid = Integer.parseInt(item.getImageurl().substring(3));
				System.out.println("====================" + imageid);
				item.getImage().setImageDrawable(getResources().getDrawable(imageid));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
