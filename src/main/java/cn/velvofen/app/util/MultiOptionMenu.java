/*
 * Shows a full-screen popup listing the given strings as a grid of checkboxes, lets the user tick
 * at most four, and returns the ticked texts through the callback when the submit button is
 * pressed. The adapter builds the boxes and attaches one shared change listener that keeps the
 * chosen list in step with the ticks. The click listener joins that list, passes it to the
 * callback and closes the popup. The chosen list is created on the first tick and is never
 * cleared, so ticks carry over if the same instance is shown again.
 */
package cn.velvofen.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.velvofen.app.R;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionMenu extends PopupWindow {
	private View mMenuView;
	private GridView itemGrid;
	private MyGridAdapter adapter;
	private List<String> dataList;// 从父界面传入的数据集合
	private Context mContext;
	private PopWinCallback cb;
	private Button submitChoose;
	/**
	 * Texts of the ticked options in the order they were ticked; null until the first checkbox
	 * change, and kept at no more than MAX_CHOICE_COUNT entries by the change listener.
	 */
	private List<String> chosen;
	private static final int MAX_CHOICE_COUNT = 4;

	public interface PopWinCallback {
		public void submitData(String choose);
	}

	public MultiOptionMenu(Context context, PopWinCallback popWinCallback,
			List<String> data) {
		super(context);
		mContext = context;
		cb = popWinCallback;
		dataList = data;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.multi_option_model, null);

		itemGrid = (GridView) mMenuView.findViewById(R.id.item_grid);
		adapter = new MyGridAdapter();
		itemGrid.setAdapter(adapter);

		submitChoose = (Button) mMenuView.findViewById(R.id.submit_choose);
		submitChoose.setOnClickListener(ocl);// 绑定监听器

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x60000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null data list gives an empty grid rather than failing.
			return null != dataList ? dataList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid hands back boxes made for other positions, so only a missing view is built
			// here; text and tick state are set below for every position.
			if (null == convertView) {
				convertView = new CheckBox(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				((CheckBox) convertView).setGravity(Gravity.CENTER);
				((CheckBox) convertView).setTextColor(Color.WHITE);
				((CheckBox) convertView).setTextSize(14);
				((CheckBox) convertView).setButtonDrawable(R.drawable.checkbox_bg);
			}
			// A recycled box shows whether its new option is chosen; the listener is held off
			// meanwhile, so this does not change the chosen list.
			((CheckBox)convertView).setOnCheckedChangeListener(null);
			((CheckBox)convertView).setText(dataList.get(position));
			((CheckBox)convertView).setChecked(null != chosen && chosen.contains(dataList.get(position)));
			((CheckBox)convertView).setOnCheckedChangeListener(occl);
			return convertView;
		}

	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With nothing ticked the callback is skipped, but the popup still closes.
			if (null != chosen && chosen.size() > 0) {
				// The list's own string form is stripped of its brackets, so ticking "A" then "B"
				// gives "[A, B]" and then "A, B".
				String backdata = chosen.toString().replace("[", "").replace("]", "");
				cb.submitData(backdata.trim());
			}
			dismiss();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d("bob", "====ischecked:" + buttonView.isChecked());
			if (null == chosen) {
				chosen = new ArrayList<String>();
			}
			Log.d("bob", "ischecked:" + buttonView.isChecked());
			if (buttonView.isChecked()) {
				if (chosen.size() == MAX_CHOICE_COUNT) {
					// Unticking here re-enters this listener with the box unchecked; its text is
					// not in the list, so nothing is removed and the count stays at the limit.
					buttonView.setChecked(false);
					Toast.makeText(mContext, "最多选" + MAX_CHOICE_COUNT + "个类型!", Toast.LENGTH_SHORT).show();
				} else {
					// The visible text is stored, so the callback receives option texts, not
					// positions.
					chosen.add(buttonView.getText().toString());
				}
			} else if (chosen.contains(buttonView.getText().toString())) {
				chosen.remove(buttonView.getText().toString());
			}
		}
	};
}
