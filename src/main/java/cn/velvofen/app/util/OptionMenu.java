package cn.velvofen.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.velvofen.app.R;

import java.util.List;

/**
 * A full-screen popup listing options, of which one is picked: a tap on an option closes the
 * popup and passes that option to the callback. A tap beside the list closes it without a pick.
 * MultiOptionMenu is the one for picking several.
 */
public class OptionMenu extends PopupWindow {
	private PopWinCallback cb;

	public interface PopWinCallback {
		public void submitData(String data);
	}

	public OptionMenu(Context context, PopWinCallback popWinCallback, final List<String> data) {
		super(context);
		cb = popWinCallback;
		View menuView = LayoutInflater.from(context).inflate(R.layout.option_model, null);
		ListView optionList = (ListView) menuView.findViewById(R.id.option_list);
		optionList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data));
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				cb.submitData(data.get(position));
			}
		});
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x60000000));
	}
}
