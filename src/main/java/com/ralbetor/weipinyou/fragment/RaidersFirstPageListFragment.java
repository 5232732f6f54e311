/*
 * Android fragment that shows a pull-to-refresh list of items and answers the list's refresh and
 * load-more callbacks. onCreate grabs the host activity as its context and builds an image loader
 * before onCreateView inflates the layout, so the context is ready by the time views exist.
 */
package com.ralbetor.weipinyou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velvofen.app.R;
import cn.velvofen.app.other.adapter.RaidersBaseAdapter;
import cn.velvofen.app.other.utils.DataFromWeb;

import com.ralbetor.weipinyou.beans.ListItem;
import com.ralbetor.weipinyou.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class RaidersFirstPageListFragment extends Fragment implements XListView.IXListViewListener {
	private XListView listview;
	private BitmapUtils bitmapUtils;
	private DataFromWeb dataFromWeb;
	private List<ListItem> list = new ArrayList<ListItem>();
	private RaidersBaseAdapter adapter;
	private Context con;
	private RelativeLayout fragmentlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
		bitmapUtils = new BitmapUtils(con);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("oncreate-------------view");
		// Passes false so the fragment manager, not the inflater, attaches the layout to the
		// container.
		fragmentlayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_raiders_list, container, false);
		return fragmentlayout;
	}

	@Override
	public void onRefresh() {
		// Refresh and load-more both make the same static call with the same argument, so the two
		// gestures behave alike here.
		DataFromWeb.getJsonFromUrl("");
	}

	@Override
	public void onLoadMore() {
		DataFromWeb.getJsonFromUrl("");
	}
}
