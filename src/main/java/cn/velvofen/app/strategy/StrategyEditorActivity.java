/*
 * Lets a user create or edit a strategy made of a cover photo, a form (title, city, date, type,
 * people count, cost) and a row of day tiles, each backed by a DayModel. A "sysno" extra opens an
 * existing strategy. InitDataTask then fills the form and the day list, and InitPhotoTask
 * downloads the images and builds the tiles. Without that extra a single empty first day is shown.
 * Saving, cover uploads, publishing and deletes run as AsyncTasks or xUtils requests and report
 * back through mHandler or their own callbacks, all sharing the progress dialog pd. strategyId,
 * dayDataList and dayIndex are shared state: most server actions need strategyId from a first
 * save, and each day is edited in DayStrategyEditor, whose result updates the selected day.
 */
package cn.velvofen.app.strategy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.DayModelView;
import cn.velvofen.app.util.DeleteWarningDialog;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MultiOptionMenu;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.UserLocalData;
import cn.velvofen.app.util.Utils;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener of every interactive view, including each day tile, so onClick
 * checks the view's type first and then its id.
 */
public class StrategyEditorActivity extends Activity implements View.OnClickListener {

	/**
	 * Created when the add-cover button is tapped; a TAKE_PICTURE result is only handled while it
	 * is set, because cropping goes through it.
	 */
	private MyPhotoPicker myPhotoPicker;
	private ImageView addMainPhoto;
	private ImageView mainPhoto;
	/**
	 * Cover image that was chosen or taken. SaveDataTask and EditPhotoTask upload the file at its
	 * source path, and null means there is no cover.
	 */
	public ImageModel mImageModel;

	/**
	 * Request codes for onActivityResult: TAKE_PICTURE and CHOOSE_PHOTO both end in the cover,
	 * EDIT_DAY returns from DayStrategyEditor and CHOOSE_CITY returns from the city list.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PHOTO = 1;
	private static final int EDIT_DAY = 2;
	private static final int CHOOSE_CITY = 3;
	private ScreenInfo mScreenInfo;
	private ImageView deleteMainPhoto;

	private Context mContext;
	private LinearLayout mBack;
	private ImageView save;

	/**
	 * Message codes for mHandler, sent from background work. They are matched only against
	 * msg.what, so they form a set separate from the request codes.
	 */
	private static final int COMMIT_FAILURE = 0;
	private static final int COMMIT_SUCCESS = 1;
	private static final int EDIT_PHOTO_SUCCESS = 2;
	private static final int EDIT_ACT_SUCCESS = 3;
	/**
	 * A request code in onActivityResult, where it sets the date field.
	 */
	private static final int SET_DATE = 4;
	private static final int DELETE_TOPIC_SUCCESS = 4;

	/**
	 * One dialog is reused for every load, save, publish and delete. showProgressBar creates it,
	 * and whichever handler or callback ends the work dismisses it.
	 */
	private CustomProgressDialog pd;
	/**
	 * Server id of the strategy. It is null until the first save succeeds, unless one arrives in
	 * the intent, and most actions that reach the server refuse to run without it.
	 */
	private String strategyId;
	private EditText title;
	private EditText city;
	private EditText date;
	private EditText peopleCount;
	private EditText type;

	private EditText cost;

	/**
	 * Cover height as three quarters of the screen width; for example, 1080 px wide gives 810 px.
	 */
	private int mainPhotoHeight;

	private DayModelView day1;
	private LinearLayout dayList;
	private ImageView addDay;
	private ImageView deleteDay;
	private LinearLayout newDay;
	private ImageView editDay;
	/**
	 * Days in display order. The add and remove paths keep each model's day index equal to its
	 * position, and the child of dayList at the same position is read as that day's tile.
	 */
	private List<DayModel> dayDataList;

	private ImageView delete;
	private ImageView publish;
	/**
	 * Position in dayDataList of the selected day tile; edit, delete and the EDIT_DAY result all
	 * act on this day.
	 */
	private int dayIndex;
	/**
	 * Set by a successful publish or by the loaded ispublish flag; while true, the publish button
	 * only shows a toast.
	 */
	private boolean isPublish;

	/**
	 * Operation codes passed to MyDeleteCallback and OperationTask. DELETE_MAIN_PHOTO never
	 * reaches OperationTask; it is handled locally.
	 */
	private static final int PUBLISH = 100;
	private static final int DELETE_TOPIC = 200;
	private static final int DELETE_MAIN_PHOTO = 300;
	private static final int DELETE_DAY = 400;

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views; background code reports its outcome through it.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case COMMIT_FAILURE:
				pd.dismiss();
				Toast.makeText(mContext, "数据提交失败", Toast.LENGTH_SHORT).show();
				break;
			case COMMIT_SUCCESS:
				pd.dismissForSuccess(null);
				// raider_id from the save response becomes the strategy id, text or number alike.
				strategyId = String.valueOf(msg.obj);
				// Day 0 was created before any id existed, so it receives the new id here; later
				// days take strategyId when they are added, and DayStrategyEditor gets the id from
				// the day.
				dayDataList.get(0).setStrategyId(strategyId);
				Toast.makeText(mContext, "攻略主题保存成功，请进行每天的行程攻略",
						Toast.LENGTH_SHORT).show();
				// Once saved, the strategy can be deleted, so the delete button is shown from now
				// on.
				if (delete.getVisibility() == View.GONE) {
					delete.setVisibility(View.VISIBLE);
				}

				break;
			case EDIT_PHOTO_SUCCESS:
				pd.dismissForSuccess(null);
				break;
			case EDIT_ACT_SUCCESS:
				pd.dismissForSuccess(null);
				break;
			case DELETE_TOPIC_SUCCESS:
				finish();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_editor);
		mContext = this;
		mScreenInfo = new ScreenInfo(this);
		// Views must be bound before initData, which writes to delete and day1.
		initView();
		initData();
	}

	private void initData() {
		dayDataList = new ArrayList<DayModel>();
		// An id in the sysno extra opens an existing strategy; an empty string is treated like no
		// id.
		strategyId = getIntent().getStringExtra("sysno");
		if (strategyId != null && !strategyId.equals("")) {
			delete.setVisibility(View.VISIBLE);
			showProgressBar(mContext, "正在加载...");
			new InitDataTask().execute(strategyId);
		} else {
			initFirstDayView();
		}
	}

	/**
	 * Seeds the single Day1 model and binds it to the day1 tile, which stands for index 0.
	 * strategyId may still be null here, and the first save fills it in.
	 */
	private void initFirstDayView() {
		DayModel d1 = new DayModel();
		d1.setDayIndex(0);
		d1.setName("Day1");
		d1.setStrategyId(strategyId);
		dayDataList.add(d1);
		day1.setDayData(d1);
		day1.setSelected(true);
	}

	private MultiOptionMenu typeOption;

	private void initView() {
		title = (EditText) findViewById(R.id.title);
		city = (EditText) findViewById(R.id.city);
		date = (EditText) findViewById(R.id.date);
		peopleCount = (EditText) findViewById(R.id.people_count);
		type = (EditText) findViewById(R.id.type);
		cost = (EditText) findViewById(R.id.cost);

		date.setOnClickListener(this);
		type.setOnClickListener(this);
		city.setOnClickListener(this);

		addMainPhoto = (ImageView) findViewById(R.id.add_main_photo);
		addMainPhoto.setOnClickListener(this);
		mainPhoto = (ImageView) findViewById(R.id.main_photo);
		deleteMainPhoto = (ImageView) findViewById(R.id.delete_main_photo);
		deleteMainPhoto.setOnClickListener(this);

		dayList = (LinearLayout) findViewById(R.id.day_list);
		addDay = (ImageView) findViewById(R.id.add_day);
		editDay = (ImageView) findViewById(R.id.edit_day);
		deleteDay = (ImageView) findViewById(R.id.delete_day);
		addDay.setOnClickListener(this);
		editDay.setOnClickListener(this);
		deleteDay.setOnClickListener(this);

		save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(this);
		newDay = (LinearLayout) findViewById(R.id.new_day);
		newDay.setOnClickListener(this);

		mBack = (LinearLayout) findViewById(R.id.back);

		publish = (ImageView) findViewById(R.id.publish);
		delete = (ImageView) findViewById(R.id.delete_trip);
		mBack.setOnClickListener(this);
		publish.setOnClickListener(this);
		delete.setOnClickListener(this);

		day1 = (DayModelView) findViewById(R.id.day1);
		day1.setOnClickListener(this);

		mainPhotoHeight = mScreenInfo.width * 3 / 4;
		addMainPhoto.setMaxHeight(mainPhotoHeight);
		mainPhoto.setMaxHeight(mainPhotoHeight);
	}

	/**
	 * With isAdd true, this appends a tile for the model already added at index and selects that
	 * tile. With isAdd false, it removes the tile and the model at index, renumbers the later
	 * tiles and selects the last one. Example: with days 0, 1 and 2 and index 1, the old third
	 * tile becomes Day2 at index 1 and is selected, and dayIndex ends as 1.
	 */
	private void handleDayView(int index, boolean isAdd) {
		if (isAdd) {
			DayModelView dmv = new DayModelView(mContext);
			DayModel dm = dayDataList.get(index);
			dmv.setDayData(dm);
			dmv.name.setText(dm.getName());
			dmv.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 30;
			dayList.addView(dmv, lp);
			// Clears the selection on every tile. The loop count comes from dayDataList, which
			// already holds the new day, and each position is read as a child of dayList.
			for (int i = 0; i < dayDataList.size(); i++) {
				DayModelView child = (DayModelView) dayList.getChildAt(i);
				if (child.isSelected()) {
					child.setSelected(false);
				}
			}
			dmv.setSelected(true);
		} else {
			dayList.removeViewAt(index);
			int count = dayList.getChildCount();
			// When the last tile was removed, nothing after it needs renumbering, so the new last
			// tile is simply selected; for example, removing index 2 of 3 days selects child 1.
			if (index == count) {
				DayModelView child = (DayModelView) dayList.getChildAt(count - 1);
				child.setSelected(true);
			} else {
				for (int i = index; i < dayList.getChildCount(); i++) {
					DayModelView child = (DayModelView) dayList.getChildAt(i);
					DayModel dm = child.getDayData();
					dm.setName("Day" + (i + 1));
					dm.setDayIndex(i);
					child.name.setText(dm.getName());
					if (i == dayList.getChildCount()-1) {
						child.setSelected(true);
					}
				}
			}
			// After the model is removed, the last remaining day becomes the selection, and its
			// image or the add placeholder is shown.
			dayDataList.remove(index);
			displayDayImage(dayDataList.get(dayDataList.size() - 1).getImage());
			dayIndex = dayDataList.size()-1;
		}
	}

	/**
	 * Builds tiles for days loaded from the server. Day 0 reuses day1, and each further day gets a
	 * new tile with a 30 px left margin, the same as handleDayView.
	 */
	private void initDayModelView() {

		for (int i = 0; i < dayDataList.size(); i++) {
			DayModel dm = dayDataList.get(i);
			if (i == 0) {
				day1.setDayData(dm);
				day1.setSelected(true);
			} else {
				DayModelView dmv = new DayModelView(mContext);
				dmv.setDayData(dm);
				dmv.name.setText(dm.getName());
				dmv.setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 30;
				dayList.addView(dmv, lp);
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Day tiles are recognised by type rather than id: the tapped day becomes dayIndex, its
		// image or the placeholder is shown, and only that tile stays selected.
		if (v instanceof DayModelView) {
			DayModelView dmv = (DayModelView) v;
			DayModel day = dmv.getDayData();
			dayIndex = day.getDayIndex();
			displayDayImage(day.getImage());
			for (int i = 0; i < dayDataList.size(); i++) {
				DayModelView child = (DayModelView) dayList.getChildAt(i);
				if (child.isSelected()) {
					child.setSelected(false);
				}
			}
			dmv.setSelected(true);
		}

		switch (v.getId()) {
		// Validation comes first. With an id, only the fields are edited; without one, a create
		// uploads the form together with the cover. Only null selects the create path.
		case R.id.save:
			if (checkFormNotEmpty()) {
				if (strategyId != null) { // 修改攻略主题
					showProgressBar(mContext, "正在修改攻略主题...");
					new EditDataTask().execute();
				} else {

					showProgressBar(mContext, "正在保存攻略主题...");
					new SaveDataTask().execute();

				}
			}

			break;
		case R.id.add_main_photo:
			// 封面图片
			myPhotoPicker = new MyPhotoPicker(this, getWindow().getDecorView(),
					CHOOSE_PHOTO);
			break;
		case R.id.delete_main_photo:
			// A saved strategy's cover is cleared only after confirmation. Either way, only the
			// screen and mImageModel are cleared.
			if (strategyId != null) { // 如果攻略已经存在于服务器
				new DeleteWarningDialog(mContext, new MyDeleteCallback(
						DELETE_MAIN_PHOTO)).show();
			} else {
				deleteMainPhoto();
			}
			break;
		case R.id.city:
			// Opens the city list through an intent action; the chosen name comes back under
			// cityname in onActivityResult.
			startActivityForResult(new Intent("com.zenralio.citylist"), CHOOSE_CITY);

			break;
		case R.id.back:
			finish();
			break;
		case R.id.publish:
			// 发布操作
			if (isPublish) {
				Toast.makeText(mContext, "此攻略已经发布过，请不要重复发布!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Publishing needs a saved strategy whose first day has a server id. The day gets
				// that id from a DayStrategyEditor result or when the strategy is loaded.
				if (strategyId == null || dayDataList.size() <= 0 || dayDataList.get(0).getId() == null) {
					Toast.makeText(mContext, "请先保存攻略主题和添加一天攻略",  Toast.LENGTH_SHORT).show();
				} else {
					showProgressBar(mContext, "正在发布攻略...");
					new OperationTask().execute(PUBLISH);
				}
			}

			break;
		case R.id.date:
			DatePickerDialog datePicker = new DatePickerDialog(mContext,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							// Both strings are built from the zero-based month that the picker and
							// Calendar report, so the comparison treats both sides alike. Only the
							// text written to the field adds one; for example, month index 2 is
							// shown as 3.
							String chooseDate = new StringBuilder()
									.append(year).append("-").append(month)
									.append("-").append(day).toString();
							Calendar calendar = Calendar.getInstance();
							String currentDateStr = new StringBuilder()
									.append(calendar.get(Calendar.YEAR))
									.append("-").append(calendar.get(Calendar.MONTH)).append("-")
									.append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								Date startDate = sdf.parse(chooseDate);
								
								Date currentDate = sdf.parse(currentDateStr);
								
								
								// Only days before today are refused; today passes, because both
								// strings parse to midnight.
								if (startDate.before(currentDate)) {
									Toast.makeText(mContext, "日期不能小于当前日期",
											Toast.LENGTH_SHORT).show();
								} else {
									StringBuilder sbr = new StringBuilder();
									sbr.append(year).append(".").append(month + 1)
											.append(".").append(day);
									date.setText(sbr.toString());
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}, Calendar.getInstance().get(Calendar.YEAR), Calendar
							.getInstance().get(Calendar.MONTH), Calendar
							.getInstance().get(Calendar.DAY_OF_MONTH));
			datePicker.show();
			break;
		case R.id.type:
			// The type menu is built once from the strategy_type array and then reused; its
			// callback writes the chosen value into the type field.
			if (typeOption == null) {
				String[] types = getResources().getStringArray(
						R.array.strategy_type);
				List<String> dataList = new ArrayList<String>();
				for (String type : types) {
					dataList.add(type);
				}
				typeOption = new MultiOptionMenu(mContext,
						new MultiOptionMenu.PopWinCallback() {

							@Override
							public void submitData(String data) {
								type.setText(data);
							}
						}, dataList);
			}
			typeOption.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.delete_day:
			// At least one day is always kept. Whether a confirmation and a server delete are
			// needed depends on whether the selected day has a server id.
			if (dayDataList.size() > 1) {
				DayModel dm = dayDataList
						.get(dayIndex);
				if (dm.getId() != null) {
					new DeleteWarningDialog(mContext, new MyDeleteCallback(
							DELETE_DAY)).show();
				} else {
					handleDayView(dayIndex, false);
				}
			} else {
				Toast.makeText(mContext, "至少要有一天的攻略!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.new_day:
		case R.id.edit_day:
			// Day editing needs a saved strategy. Only dayNo, strategy id and day id are copied
			// into a fresh DayModel for the editor, so the tile's name, index and image are not
			// sent.
			if (strategyId != null && !strategyId.equals("")) {
				Intent i = new Intent();
				i.setClass(mContext, DayStrategyEditor.class);
				DayModel currentDay = dayDataList.get(dayIndex);
				DayModel day = new DayModel();
				day.setDayNo(currentDay.getDayNo());
				day.setStrategyId(currentDay.getStrategyId());
				day.setId(currentDay.getId());
				i.putExtra("DAY_DATA", day);
				startActivityForResult(i, EDIT_DAY);
			} else {
				Toast.makeText(mContext, "请先保存攻略主题!",Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.add_day:
			DayModel lastDay = dayDataList
					.get(dayDataList.size() - 1);
			// A new day is allowed only when the last day has a server id. For example, with two
			// days the new model gets index 2 and name Day3, and it becomes dayIndex.
			if (lastDay.getId() != null) {
				DayModel day = new DayModel();
				day.setDayIndex(dayDataList.size());
				day.setName("Day" + (dayDataList.size() + 1));
				dayIndex = dayDataList.size();
				day.setStrategyId(strategyId);
				dayDataList.add(day);
				// The new day has no image yet, so the add placeholder replaces the edit image.
				if(newDay.getVisibility() == View.GONE){
					newDay.setVisibility(View.VISIBLE);
					editDay.setVisibility(View.GONE);
				}
				handleDayView(dayIndex, true);

			} else {
				Toast.makeText(
						mContext,
						"抱歉，您的第" + (lastDay.getDayIndex() + 1)
								+ "天的攻略还未编辑完成!", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.delete_trip:
			// Deleting needs a saved strategy; only a null id counts as unsaved here.
			if (strategyId != null) {
				new DeleteWarningDialog(mContext, new MyDeleteCallback(
						DELETE_TOPIC)).show();
			} else {
				Toast.makeText(mContext, "请先保存攻略数据!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * Runs the action chosen by type after the user confirms in DeleteWarningDialog; topic and day
	 * deletes go to the server through OperationTask.
	 */
	private class MyDeleteCallback implements
			DeleteWarningDialog.DeleteCallback {

		private int type;

		public MyDeleteCallback(int type) {
			this.type = type;
		}

		@Override
		public void doDelete() {
			switch (type) {
			case DELETE_TOPIC:
				showProgressBar(mContext, "正在删除攻略...");
				new OperationTask().execute(DELETE_TOPIC);
				break;
			case DELETE_MAIN_PHOTO:
				deleteMainPhoto();
				break;
			case DELETE_DAY:
				showProgressBar(mContext, "正在删除当天攻略...");
				new OperationTask().execute(DELETE_DAY);
				break;
			}

		}

	}

	/**
	 * Both overloads reuse the same dialog and create it only on first use, so later calls just
	 * change its message and show it again.
	 */
	private void showProgressBar(Context context, String msg) {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(context);
		}
		pd.setMessage(msg);
		pd.display();
	}

	private void showProgressBar(Context context, int msgId) {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(context);
		}
		pd.setMessage(msgId);

		pd.display();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each case acts only when its expected data is present, and otherwise leaves the screen
		// unchanged.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (myPhotoPicker != null) {
				// The cropped photo's path becomes the cover source. A saved strategy uploads it
				// at once; an unsaved one keeps it for the create request.
				String photoPath = myPhotoPicker.cropPhoto();
				if (photoPath != null) {
					if (mImageModel == null) {
						mImageModel = new ImageModel();
					}
					mImageModel.setSourcePath(photoPath);
					
					if (strategyId != null) {
						showProgressBar(mContext, "正在修改图片...");
						new EditPhotoTask().execute();
					}
					displayPhoto(mImageModel.getSourcePath());
				}
			}

			break;
		case CHOOSE_PHOTO:
			if (data != null) {
				List<ImageModel> imgDataList = data
						.getParcelableArrayListExtra("image_list");

				if (imgDataList != null && imgDataList.size() > 0) {
					// Only the first picked image becomes the cover.
					mImageModel = imgDataList.get(0);
					
	
					if (strategyId != null) {
						showProgressBar(mContext, "正在修改图片...");
						new EditPhotoTask().execute();
					}
					displayPhoto(mImageModel.getSourcePath());
				}
			}
			break;
		case EDIT_DAY:
			if (data != null) {
				Parcelable obj = data.getParcelableExtra("DAY_DATA");
				if (obj != null) {
					DayModel dm = (DayModel) obj;
					// The selected day is updated only when the editor returned an id and an image
					// path. dayNo is copied as well, so a later delete of this day sends it.
					if (dm.getId() != null && dm.getImage() != null && dm.getImage().getSourcePath() !=null) {
						DayModel day = dayDataList.get(dayIndex);
						day.setId(dm.getId());
						day.setImage(dm.getImage());
						day.setDayNo(dm.getDayNo());

						displayDayImage(dm.getImage());
					}
				}

			}

			break;
		case CHOOSE_CITY:
			if (data != null) {
				if (city != null) {
					String cityname = data.getStringExtra("cityname");
					System.out.println("cityname=============" + cityname);
					if (cityname != null) {
						city.setText(cityname);
					}
				}
			}
			break;
		case SET_DATE:
			if (data != null) { // 选择了时间后
				if (data.getStringExtra("actDateTime") != null) {
					date.setText(data.getStringExtra("actDateTime"));
				}
			}
			break;
		}
	}

	/**
	 * Shows a day's image on the edit button and hides the add-day placeholder, or shows the
	 * placeholder when the day has no image. A remote path uses the bitmap that InitPhotoTask
	 * stored; any other path is scaled to 200 by 140 dp.
	 */
	private void displayDayImage(ImageModel img) {
		if (img != null && img.getSourcePath() != null) {
			newDay.setVisibility(View.GONE);
			editDay.setVisibility(View.VISIBLE);
			Bitmap bm = null;
			if(img.getSourcePath().startsWith("http") && img.getSourceBitmap() != null){
				bm = img.getSourceBitmap();
			}else{
				bm = MyBitmapUtils.getImageThumbnail(img.getSourcePath(),
					Utils.dip2px(mContext, 200), Utils.dip2px(mContext, 140));
			}
			if (bm != null) {
				editDay.setImageBitmap(bm);
			}
		} else {
			if (newDay.getVisibility() == View.GONE) {
				newDay.setVisibility(View.VISIBLE);
				editDay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 展示拍摄和从相册选择的图片
	 * 
	 * @param path
	 */
	private void displayPhoto(String path) {
		// Remote paths are downloaded and local paths are scaled, both to screen width by
		// mainPhotoHeight. The view is then fixed to that size and the image is stretched to fill
		// it.
		int width = mScreenInfo.width;
		int height = mainPhotoHeight;
		Bitmap bm = null;
		if (path.startsWith("http")) { // 如果是网络地址
			bm = MyBitmapUtils.downloadBitmap(path, width, height);
		} else {
			bm = MyBitmapUtils.getImageThumbnail(path, width, height);
		}
		mainPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		mainPhoto.setImageBitmap(bm);
		mainPhoto.setMaxHeight(height);
		mainPhoto.setMaxWidth(width);
		mainPhoto.setMinimumHeight(height);
		mainPhoto.setMinimumWidth(width);
		mainPhoto.setVisibility(View.VISIBLE);
		addMainPhoto.setVisibility(View.GONE);
		deleteMainPhoto.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Clearing mImageModel means a later create fails validation until a new cover is chosen.
	 */
	private void deleteMainPhoto() {
		mainPhoto.setImageBitmap(null);
		mainPhoto.setVisibility(View.GONE);
		addMainPhoto.setVisibility(View.VISIBLE);
		deleteMainPhoto.setVisibility(View.GONE);
		if(mImageModel != null){
			mImageModel = null;
		}
	}

	/**
	 * 获取参数键值对的方法
	 * 
	 * @return
	 */
	public Map<String, String> getParamsValuesMap() {
		// Builds the fields of the create request. After checkFormNotEmpty, an empty cost or count
		// already reads as 0, and both 0 and empty are replaced by the free and unlimited labels.
		Map<String, String> params = new HashMap<String, String>();
		params.put("customs", title.getText().toString()); // 攻略标题
		params.put("city", city.getText().toString());

		params.put("rdate", date.getText().toString());

		String money = cost.getText().toString();
		if (money.equals("") || money.equals("0")) {
			money = "免费";
		}
		String count = peopleCount.getText().toString();
		if (count.equals("") || count.equals("0")) {
			count = "不限";
		}
		params.put("nnt", count);
		params.put("rtype", type.getText().toString());
		params.put("rcost", money);

		// The user name and id come from the first stored UserLocalData row; a DbException leaves
		// them out, and the map is still returned.
		DbUtils db = DbUtils.create(this);
		try {
			UserLocalData userLocalData = db.findFirst(Selector
					.from(UserLocalData.class));

			params.put("username", userLocalData.getUserName());
			params.put("user_id", userLocalData.getUserId());
		} catch (DbException e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 判断是否表单都填写了数据
	 * 
	 * @return
	 */
	public boolean checkFormNotEmpty() {

		// A cover is required only when creating. The text fields are checked in a fixed order,
		// and only the first empty one is reported and focused. On success, an empty count or cost
		// is set to 0 as a side effect.
		boolean isOk = false;

		if (strategyId == null) {
			if (mImageModel == null || mImageModel.getSourcePath() == null) {
				Toast.makeText(mContext, "至少上传一张封面图片", Toast.LENGTH_SHORT)
						.show();
				return false;
			}

		}
		if (title.getText().toString().equals("")) {
			Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
			title.requestFocus();

		} else if (city.getText().toString().equals("")) {
			Toast.makeText(mContext, "城市不能为空", Toast.LENGTH_SHORT).show();
			city.requestFocus();
		} else if (date.getText().toString().equals("")) {
			Toast.makeText(mContext, "日期不能为空", Toast.LENGTH_SHORT).show();
			date.requestFocus();
		} else if (type.getText().toString().equals("")) {
			Toast.makeText(mContext, "类型不能为空", Toast.LENGTH_SHORT).show();
			type.requestFocus();
		} else {

			if (peopleCount.getText().toString().equals("")) {
				peopleCount.setText("0");
			}

			if (cost.getText().toString().equals("")) {
				cost.setText("0");
			}

			isOk = true;
		}

		return isOk;

	}

	/**
	 * Uploads the form fields and the cover file in one request off the main thread. The outcome
	 * goes through mHandler, where COMMIT_SUCCESS carries raider_id; a reply without a result key
	 * throws and ends as a failure.
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> paramsb = getParamsValuesMap();

				File file = new File(mImageModel.getSourcePath());
				files.add(file);

				String retes = MyHttpUtils.uploadFile(Config.Http_URL
						+ Config.WEB_SAVE_STRATEGY, paramsb, files);
				Log.d("bob", "main act rest:" + retes);
				Map<String, Object> resultMap = JSONDataForm
						.getJsonData(retes);
				if (resultMap != null && resultMap.get("result").equals("01")) {
					Object id = resultMap.get("raider_id");
					Message msg = mHandler.obtainMessage();
					msg.obj = id;
					msg.what = COMMIT_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}

			} catch (Exception ex) {
				// Failure is reported only when the dialog exists, because COMMIT_FAILURE
				// dismisses it.
				if (pd != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * 修改攻略主题信息
	 * 
	 */
	private class EditDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Unlike the create request, count and cost are sent as typed (0 after validation,
				// not the labels), and no user fields or photo are included; the cover changes
				// through EditPhotoTask.
				RequestParams params2 = new RequestParams();
				params2.addBodyParameter("raider_id", strategyId);
				params2.addBodyParameter("customs", title.getText().toString());
				params2.addBodyParameter("rtype", type.getText().toString());
				// As in the create request, rdate is taken from the date field.
				params2.addBodyParameter("rdate", date.getText().toString());
				params2.addBodyParameter("rcost", cost.getText().toString());
				params2.addBodyParameter("nnt", peopleCount.getText().toString());
				params2.addBodyParameter("city", city.getText().toString());
				HttpUtils http = new HttpUtils();
				// send returns at once, and the outcome is handled in the callbacks, which show
				// toasts and dismiss pd themselves.
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL
						+ Config.WEB_EDIT_STRATEGY, params2,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String restr = JSONDataForm
										.getDataResult(responseInfo.result);
								Log.d("bob", strategyId + "edit stra:" + restr);
								if (restr.equals("01")) {// 成功了
									mHandler.sendEmptyMessage(EDIT_ACT_SUCCESS);
								} else {
									Toast.makeText(mContext, "修改失败",
											Toast.LENGTH_SHORT).show();
									pd.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(mContext, "修改失败",
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});

			} catch (Exception ex) {
				if (pd != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}

			return null;
		}

	}

	private class EditPhotoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ArrayList<File> files = new ArrayList<File>();

				Map<String, String> paramsb = new HashMap<String, String>();
				// Here the id key is upper case, unlike raider_id in the save, edit and operation
				// requests.
				paramsb.put("RAIDER_ID", strategyId);

				File file = new File(mImageModel.getSourcePath());
				files.add(file);

				String retes = MyHttpUtils.uploadFile(Config.Http_URL
						+ Config.WEB_EDIT_STRATEGY_PHOTO, paramsb, files);
				Log.d("bob", "main edit photo rest:" + retes);

				Map<String, Object> resultMap = JSONDataForm
						.getJsonData(retes);
				if (resultMap != null && resultMap.get("result").equals("01")) {
					mHandler.sendEmptyMessage(EDIT_PHOTO_SUCCESS);

				} else {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}

			} catch (Exception ex) {
				if (pd != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	private class OperationTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... args) {

			try {
				// opType chooses the endpoint. For DELETE_DAY the selected day's dayNo is also
				// sent, read from dayIndex when the task runs.
				final int opType = args[0];
				RequestParams params = new RequestParams();
				params.addBodyParameter("raider_id", strategyId);
				HttpUtils http = new HttpUtils();
				String url = null;
				if (opType == PUBLISH) {
					url = Config.WEB_PUBLISH_STRATEGY;
				} else if (opType == DELETE_TOPIC) {
					url = Config.WEB_DELETE_STRATEGY;
				}else if(opType == DELETE_DAY){
					url = Config.WEB_DELETE_DAY;
					params.addBodyParameter("dayno", dayDataList.get(dayIndex).getDayNo());
				}
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL + url,
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> res) {
								String restr = JSONDataForm
										.getDataResult(res.result);
								Log.d("bob", "op back:" + restr);
								if (restr.equals("01")) {// 成功了
									if (opType == PUBLISH) {
										isPublish = true;
										Toast.makeText(mContext, "发布成功",
												Toast.LENGTH_SHORT).show();
										pd.dismissForSuccess(null);
									} else if (opType == DELETE_TOPIC) {
										Toast.makeText(mContext, "删除成功",
												Toast.LENGTH_SHORT).show();
										// The activity finishes only after the success display
										// ends.
										pd.dismissForSuccess(new CustomProgressDialog.DisplaySuccessCallback() {
											
											@Override
											public void cancel() {
												finish();
											}
										});
									}else if(opType == DELETE_DAY){
										Toast.makeText(mContext, "删除成功",Toast.LENGTH_SHORT).show();
										pd.dismissForSuccess(null);
										// The tile and the model are removed only after the server
										// confirms, using dayIndex as it stands at that moment.
										handleDayView(dayIndex, false);
									}
								} else {
									Toast.makeText(mContext, "操作失败!",
											Toast.LENGTH_SHORT).show();
									pd.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(mContext, "操作失败!",
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
				mHandler.sendEmptyMessage(COMMIT_FAILURE);
			}
			return null;
		}
	}

	private class InitDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... strings) {

			// Requests the strategy by id; the callbacks fill the form and dayDataList and then
			// start the cover download or build the tiles.
			String id = strings[0];
			System.out.println("staId:" + id);
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("RAIDER_ID", id);

				HttpUtils http = new HttpUtils();

				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL
						+ Config.WEB_FIND_STRATEGY_BY_ID, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									String restr = JSONDataForm
											.getDataResult(responseInfo.result);
									if (restr.equals("01")) {// 成功了
										Map<String, Object> strMap = JSONDataForm
												.getDataPage(responseInfo.result);

										Log.d("bob", "find STRA back:" + strMap);

										// Values are appended to an empty string, so a missing key
										// shows as the text null.
										title.setText(strMap.get("customs")
												+ "");
										city.setText(strMap.get("city") + "");
										type.setText(strMap.get("rtype") + "");

										date.setText(strMap.get("rdate") + "");

										peopleCount.setText(strMap.get("nnt")
												+ "");
										cost.setText(strMap.get("rcost") + "");

										Object picurl = strMap.get("picurl");

										Object days = strMap.get("listDay");
										if (days != null) {
											List<Map<String, Object>> dataMaps = JSONDataForm.getDataFromServerMap(days.toString());
											for (int i = 0; i < dataMaps.size(); i++) {
												Map<String, Object> map = dataMaps.get(i);
												DayModel dm = new DayModel();
												// Ids become strings this way, so every loaded day
												// has a non-null id and passes the add-day and
												// publish checks.
												dm.setId(map.get("sysno") + "");
												ImageModel im = new ImageModel();
												im.setSourcePath(map.get("pic_url") + "");
												dm.setImage(im);
												dm.setDayNo(map.get("dayno") + "");
												// Loaded days are named D plus a number, while days
												// that are added or renumbered later are named Day
												// plus a number.
												dm.setName("D" + (i + 1));
												dm.setStrategyId(map.get("raider_id") + "");
												dm.setDayIndex(i);
												dayDataList.add(dm);
											}
										}

										Object ispub = strMap.get("ispublish");
										if (ispub != null) {
											// ispublish may arrive as a number or as text.
											isPublish = "1".equals(ispub.toString()) ? true
													: false;
											if (isPublish) {
												publish.setVisibility(View.GONE);
											}
										}

										// With a cover, InitPhotoTask dismisses the dialog and
										// builds the tiles after its downloads; without one, this
										// branch does both.
										if (picurl != null) {// 有图片链接
											mainPhoto.setImageBitmap(null);
											new InitPhotoTask()
													.execute(picurl.toString());
										} else {
											pd.dismiss();
											// without a cover there is no photo task to build the tiles
											if (dayDataList.size() > 0) {
												initDayModelView();
											} else {
												initFirstDayView();
											}
										}
									} else {
										Toast.makeText(mContext, "加载数据失败",
												Toast.LENGTH_SHORT).show();
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(mContext, "加载数据失败",
											Toast.LENGTH_SHORT).show();
									pd.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(mContext, "加载数据失败",
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
							}
						});
			} catch (Exception ex) {
				if (pd != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}

			return null;
		}

	}

	private class InitPhotoTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Downloads every day image at 200 by 140 dp into its ImageModel before fetching the
			// cover, so that displayDayImage can reuse those bitmaps for remote paths.
			String url = urls[0];
			int width = mScreenInfo.width;
			int height = mainPhotoHeight;

			if (dayDataList.size() > 0) {
				for (DayModel dm : dayDataList) {
					ImageModel im = dm.getImage();
					if (im != null && im.getSourcePath() != null) {
						Bitmap bm = MyBitmapUtils.downloadBitmap(im.getSourcePath(), Utils.dip2px(mContext, 200), Utils.dip2px(mContext, 140));
						im.setSourceBitmap(bm);
					}
				}
			}
			return MyBitmapUtils.downloadBitmap(url, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			pd.dismiss();
			int width = mScreenInfo.width;
			int height = mainPhotoHeight;
			mainPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			mainPhoto.setImageBitmap(bm);
			mainPhoto.setMaxHeight(height);
			mainPhoto.setMaxWidth(width);
			mainPhoto.setMinimumHeight(height);
			mainPhoto.setMinimumWidth(width);
			mainPhoto.setVisibility(View.VISIBLE);
			addMainPhoto.setVisibility(View.GONE);
			deleteMainPhoto.setVisibility(View.VISIBLE);
			// Only the first day's image is shown, to match day1 being the tile that
			// initDayModelView selects.
			if (dayDataList.size() > 0) {
				DayModel dm = dayDataList.get(0);
				if(dm.getImage() != null && dm.getImage().getSourceBitmap() != null){
					displayDayImage(dm.getImage());
				}
				initDayModelView();
			} else {
				initFirstDayView();
			}

		}
	}
	
}
