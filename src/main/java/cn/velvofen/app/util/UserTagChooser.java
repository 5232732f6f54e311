package cn.velvofen.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.personal.UserTags;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen popup of personal tags to tick, at most four. It offers the app's tag list plus
 * any current tag not in it, with the current ones ticked. On submit it closes and hands back a
 * new list of every offered tag, each with its ticked state.
 */
public class UserTagChooser extends PopupWindow {
	private static final int MAX_TAG_COUNT = 4;
	private Context mContext;
	private List<UserTags> tagList = new ArrayList<UserTags>();

	public interface PopWinCallback {
		public void submitData(List<UserTags> tagList);
	}

	public UserTagChooser(Context context, List<UserTags> current, final PopWinCallback cb) {
		super(context);
		mContext = context;
		View menuView = LayoutInflater.from(context).inflate(R.layout.tag_chooser, null);
		ViewGroup chooserRoot = (ViewGroup) menuView.findViewById(R.id.chooser_root);
		List<String> names = new ArrayList<String>();
		for (String name : context.getResources().getStringArray(R.array.user_tag_names)) {
			names.add(name);
		}
		List<String> currentNames = new ArrayList<String>();
		for (UserTags ut : current) {
			currentNames.add(ut.getName());
			// An empty LABEL yields a tag with an empty name, which is not offered.
			if (!names.contains(ut.getName()) && ut.getName() != null && !ut.getName().equals("")) {
				names.add(ut.getName());
			}
		}
		for (String name : names) {
			UserTags ut = new UserTags();
			ut.setName(name);
			ut.setChecked(currentNames.contains(name));
			tagList.add(ut);
			CheckBox box = new CheckBox(context);
			box.setText(name);
			box.setChecked(ut.isChecked());
			box.setTag(ut);
			box.setOnCheckedChangeListener(occl);
			chooserRoot.addView(box);
		}
		menuView.findViewById(R.id.tag_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				cb.submitData(tagList);
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x60000000));
	}

	private CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int count = 0;
			for (UserTags ut : tagList) {
				if (ut.isChecked()) {
					count++;
				}
			}
			if (isChecked && count >= MAX_TAG_COUNT) {
				// Unticking calls this listener again, which records the tag as not chosen.
				buttonView.setChecked(false);
				Toast.makeText(mContext, "最多选" + MAX_TAG_COUNT + "个标签!", Toast.LENGTH_SHORT).show();
			} else {
				((UserTags) buttonView.getTag()).setChecked(isChecked);
			}
		}
	};
}
