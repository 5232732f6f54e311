/*
 * Drives a form screen that creates or edits an event topic, with a cover photo, title, type,
 * cycle, date range, time range, address, cost and head count. A "sysno" intent extra selects edit
 * mode: InitDataTask loads the record into the form, and EditDataTask and EditPhotoTask later send
 * changes. Without the extra, SaveDataTask uploads the form and cover as a new record, and the
 * returned id opens ActContentPartActivity for the detail content. Background tasks report back
 * through mHandler, which closes the shared progress dialog pd and shows toasts. The static actId
 * is the mode switch: once a save returns an id, later actions on this screen take the edit path.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.OptionMenu;
import cn.velvofen.app.util.OptionMenu.PopWinCallback;
import com.ralbetor.weipinyou.beans.ScreenInfo;
import cn.velvofen.app.util.UserLocalData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishActiActivity extends Activity implements OnClickListener {

	private Context mContext;
	private RelativeLayout bottomLayout;
	private ImageView addMainPhoto;
	private MyPhotoPicker myPhotoPicker;
	private ImageView deleteMainPhoto, mainPhoto;
	/**
	 * Form inputs. The date and time fields each hold a "start-end" pair joined by "-", which the
	 * submit code splits back into two request values.
	 */
	private EditText details_acttitle, details_actType, details_actcycle, details_actdate, details_acttime, details_actaddress, details_actmoney, details_peopleno;
	private LinearLayout mBack;
	private ImageView actPublish;
    private ImageView editPart;
	/**
	 * Picker popups built on the first tap of their field and reused on later taps, so the
	 * resource lists are read only once.
	 */
	private OptionMenu typeOption, cycleOption;
	/**
	 * One progress dialog shared by every task and by the handler. It is created lazily in several
	 * places, and the dismiss calls in callbacks assume one of those places has already run.
	 */
	private CustomProgressDialog pd;
	/**
	 * Holds the chosen cover's source path. It is null until a photo is picked and is reset to
	 * null when the cover is deleted.
	 */
	public ImageModel mImageModel;

	private ScreenInfo mScreenInfo;
	/**
	 * Cover height, fixed at three quarters of the screen width, so a 1080-pixel-wide screen gives
	 * (1080 * 3) / 4 = 810.
	 */
	private int mainPhotoHeight;

	private IWXAPI mApi;
	/**
	 * Publish flag passed to the detail screen. It is set from the loaded record's "ispublish"
	 * value and from that screen's returned result.
	 */
	private boolean isPublish;

	/**
	 * What codes for mHandler messages sent from the background tasks; they are a separate number
	 * space from the request codes below.
	 */
	private static final int COMMIT_FAILURE = 0;
	private static final int COMMIT_SUCCESS = 1;
    private static final int EDIT_PHOTO_SUCCESS = 2;
    private static final int EDIT_ACT_SUCCESS = 3;

	/**
	 * Request codes for startActivityForResult, dispatched by the switch in onActivityResult.
	 */
	private static final int ZOOM_PHOTO = 2;
	private static final int CHOOSE_PHOTO = 1;
	private static final int TAKE_PICTURE = 0;
	private static final int SET_TYPE = 3;
	private static final int SET_DATE = 4;
	private static final int SET_TIME = 5;
	private static final int SET_CYCLE = 6;
	private static final int DETAILS_REQUEST = 7;
	
	/**
	 * Static record id: null means create mode. initData sets it from the intent, and SaveDataTask
	 * sets it after a successful save.
	 */
	public static String actId = null;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the main
	 * thread and may touch views and pd.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_FAILURE:
				pd.dismiss();
				Toast.makeText(PublishActiActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
				break;
			case EDIT_ACT_SUCCESS:
				pd.dismissForSuccess(null);
                Toast.makeText(PublishActiActivity.this, "主题修改成功，请点击详情编辑按钮添加活动详情", Toast.LENGTH_LONG).show();
				break;
			case COMMIT_SUCCESS:
				pd.dismissForSuccess(null);
				// This local shadows the static field but holds the same value, because
				// SaveDataTask assigns the field just before sending the message.
				String actId = (String) msg.obj;
                Intent intent1 = new Intent();
                intent1.putExtra("ACTIVITY_ID", actId);
                intent1.putExtra("IS_PUBLISH", isPublish);
                intent1.setClass(PublishActiActivity.this, ActContentPartActivity.class);
                // Started for a result under DETAILS_REQUEST so that the detail screen's
                // IS_PUBLISH result flows back into isPublish.
                startActivityForResult(intent1, DETAILS_REQUEST);
				break;
			case EDIT_PHOTO_SUCCESS:
				pd.dismissForSuccess(null);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activities_editor);
		// Built before initView because initView derives mainPhotoHeight from the screen width.
		mScreenInfo = new ScreenInfo(this);
		initView();
		initData();
	}

	public void initView() {
		bottomLayout = (RelativeLayout) findViewById(R.id.act_bottomlayout);
		addMainPhoto = (ImageView) findViewById(R.id.add_main_photo);
		addMainPhoto.setOnClickListener(this);
		mainPhoto = (ImageView) findViewById(R.id.main_photo);
		deleteMainPhoto = (ImageView) findViewById(R.id.delete_main_photo);
		deleteMainPhoto.setOnClickListener(this);
		details_acttitle = (EditText) findViewById(R.id.details_acttitle);
		details_actType = (EditText) findViewById(R.id.details_acttype);
		details_actType.setOnClickListener(this);
		details_actcycle = (EditText) findViewById(R.id.details_actcycle);
		details_actcycle.setOnClickListener(this);
		details_actdate = (EditText) findViewById(R.id.details_actdate);
		details_actdate.setOnClickListener(this);
		details_acttime = (EditText) findViewById(R.id.details_acttime);
		details_acttime.setOnClickListener(this);
		details_actaddress = (EditText) findViewById(R.id.details_actscope);
		details_actmoney = (EditText) findViewById(R.id.details_actmoney);
		details_peopleno = (EditText) findViewById(R.id.total_people);
		mBack = (LinearLayout) findViewById(R.id.details_back);
		mBack.setOnClickListener(this);
		actPublish = (ImageView) findViewById(R.id.act_publish);
		actPublish.setOnClickListener(this);
		// Caps both the add button and the cover view to the 4:3 height, so the placeholder and
		// the shown photo occupy the same area.
		mainPhotoHeight = (mScreenInfo.width * 3) / 4;
		addMainPhoto.setMaxHeight(mainPhotoHeight);
		mainPhoto.setMaxHeight(mainPhotoHeight);
		editPart = (ImageView) findViewById(R.id.edit_part);
		editPart.setOnClickListener(this);
	}

	private void initData() {
		// Reassigns the static id on every creation, so a launch without "sysno" resets the screen
		// to create mode even after an earlier edit session.
		actId = getIntent().getStringExtra("sysno");
		if (actId != null) {
            if (pd == null) {
				pd = CustomProgressDialog.createDialog(PublishActiActivity.this);
			} 
			pd.setMessage("正在加载...");
			pd.display();
			InitDataTask mInitDataTask = new InitDataTask();
			mInitDataTask.execute(actId);
        }
	}

	/**
	 * Builds the text fields for the new-record upload in SaveDataTask. EditDataTask repeats the
	 * same mapping as body parameters. A date text "A-B" becomes actdata=A and enddate=B, and the
	 * time text is split the same way.
	 */
	public Map<String, String> getParamsValuesMap() {
		Map<String, String> params = new HashMap<String, String>();
        params.put("acttitle", details_acttitle.getText().toString());
        params.put("subtype", details_actType.getText().toString());
        params.put("datetype", details_actcycle.getText().toString());

		String[] dateArr = details_actdate.getText().toString().split("-");
        params.put("actdata", dateArr[0]);
        params.put("enddate", dateArr[1]);

		String[] timeArr = details_acttime.getText().toString().split("-");
		params.put("acttime", timeArr[0]);
		params.put("endtime", timeArr[1]);

		String cost = details_actmoney.getText().toString();
		// Because checkFormNotEmpty has already replaced an empty cost with "0", this branch in
		// practice maps "0" to the fixed free label. The head count just below maps "0" to the
		// unlimited label in the same way.
		if (cost.equals("") || cost.equals("0")) {
			cost = "免费";
		}
		String count = details_peopleno.getText().toString();
		if (count.equals("") || count.equals("0")) {
			count = "不限";
		}
		params.put("actmoney", cost);
		params.put("zs", count);
		// The same city text and district code are sent with every save, whatever address is
		// typed.
		params.put("city", "青岛");
        params.put("address", details_actaddress.getText().toString());
        params.put("distcode", "370200000000");
		// The user name and id come from the first locally stored UserLocalData row. A DbException
		// is only logged, and the request then goes out without those two keys.
		DbUtils db = DbUtils.create(PublishActiActivity.this);
        try {
			UserLocalData userLocalData = db.findFirst(Selector.from(UserLocalData.class));
			params.put("username", userLocalData.getUserName());
			params.put("userid", userLocalData.getUserId());
		} catch (DbException e) {
			e.printStackTrace();
		}
		return params;

	}

	/**
	 * Checks fields in a fixed order and stops at the first empty one, showing a toast. A cover is
	 * required only in create mode. Cost and head count are filled with "0" before the address
	 * check, so they stay changed even when validation then fails on the address. Returns true
	 * only when every required field has text.
	 */
	public boolean checkFormNotEmpty() {
		boolean isChecked = false;
        if (actId == null
				&& (mImageModel == null || mImageModel.getSourcePath().equals(""))) {
			Toast.makeText(getApplicationContext(), "至少上传一张封面图片", Toast.LENGTH_SHORT).show();
		} else if (details_acttitle.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动名称不能为空", Toast.LENGTH_SHORT).show();
			details_acttitle.requestFocus();
		} else if (details_actType.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动类型不能为空", Toast.LENGTH_SHORT).show();
			details_actdate.requestFocus();
		} else if (details_actcycle.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动周期不能为空", Toast.LENGTH_SHORT).show();
			details_actdate.requestFocus();
		} else if (details_actdate.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动日期不能为空", Toast.LENGTH_SHORT).show();
			details_actdate.requestFocus();
		} else if (details_acttime.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "活动时间不能为空", Toast.LENGTH_SHORT).show();
			details_actdate.requestFocus();
		} else {
			// empty cost and people count default to "0"
			if (details_actmoney.getText().toString().equals("")) {
				details_actmoney.setText("0");
			}
			if (details_peopleno.getText().toString().equals("")) {
				details_peopleno.setText("0");
			}
			if (details_actaddress.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "活动地点不能为空", Toast.LENGTH_SHORT).show();
				details_actaddress.requestFocus();
				return isChecked;
			}
			isChecked = true;
		}
		return isChecked;
	}

	/**
	 * Uses the "http" prefix to choose between a network download and a local thumbnail. Both are
	 * sized to screen width by mainPhotoHeight, and the work runs on the calling thread. The view
	 * is then pinned to that size and the add and delete buttons are swapped.
	 */
	private void displayPhoto(String photoPath) {
		int width = mScreenInfo.width;
		int height = mainPhotoHeight;
		Bitmap bm = null;
		if (photoPath.startsWith("http")) {
			bm = MyBitmapUtils.downloadBitmap(photoPath, width, height);
		} else {
			bm = MyBitmapUtils.getImageThumbnail(photoPath, width, height);
		}
		mainPhoto.setScaleType(ScaleType.FIT_XY);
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
	 * Clearing the model means that in create mode checkFormNotEmpty will demand a new cover. In
	 * edit mode nothing is sent to the server, so the stored cover stays.
	 */
	private void deleteMainPhoto() {
		mainPhoto.setImageBitmap(null);
		mainPhoto.setVisibility(View.GONE);
		addMainPhoto.setVisibility(View.VISIBLE);
		deleteMainPhoto.setVisibility(View.GONE);
		if (mImageModel != null) {
			mImageModel = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked. Each branch instead relies on a non-null result intent or a
		// non-empty picker path to decide whether anything was picked.
		switch (requestCode) {
		case TAKE_PICTURE:
			// A camera result is read from the picker's stored path rather than from data. In edit
			// mode the new cover is uploaded at once through EditPhotoTask, while in create mode
			// it waits for SaveDataTask.
			if (myPhotoPicker != null && !TextUtils.isEmpty(myPhotoPicker.getPhotoPath())) {
				if (mImageModel == null) {
					mImageModel = new ImageModel();
				}
                mImageModel.setSourcePath(myPhotoPicker.getPhotoPath());
                if (actId != null) {
                    if (pd == null) {
                        pd = CustomProgressDialog.createDialog(PublishActiActivity.this);
                    }
                    pd.setMessage("正在修改数据...");
                    pd.show();
                    EditPhotoTask mEditPhotoTask = new EditPhotoTask();
                    mEditPhotoTask.execute();
                }
                // Shown immediately while the upload, if any, runs in the background.
                displayPhoto(mImageModel.getSourcePath());
			}
			break;
		case CHOOSE_PHOTO:
			if (data != null) {
				// Only the first image of the returned "image_list" becomes the cover; any others
				// are ignored.
				ArrayList<ImageModel> incomingDataList = data.getParcelableArrayListExtra("image_list");
				if (incomingDataList != null && incomingDataList.size() > 0) {
					mImageModel = incomingDataList.get(0);
					if (actId != null) {
						if (pd == null) {
							pd = CustomProgressDialog.createDialog(PublishActiActivity.this);
						} 
						pd.setMessage("正在修改数据...");
						pd.show();
						EditPhotoTask mEditPhotoTask = new EditPhotoTask();
						mEditPhotoTask.execute();
					}
                    displayPhoto(mImageModel.getSourcePath());
				}
			}
			break;
		case SET_TYPE:
			// The type and cycle results both come back under the "actiType" key, and the request
			// code decides which field receives the text.
			if (data != null && data.getStringExtra("actiType") != null) {
				details_actType.setText(data.getStringExtra("actiType"));
			}
			break;
		case SET_DATE:
			// The date and time results share the "actDateTime" key and are told apart only by
			// request code.
			if (data != null && data.getStringExtra("actDateTime") != null) {
				details_actdate.setText(data.getStringExtra("actDateTime"));
			}
			break;
		case SET_TIME:
			if (data != null && data.getStringExtra("actDateTime") != null) {
				details_acttime.setText(data.getStringExtra("actDateTime"));
			}
			break;
		case SET_CYCLE:
			if (data != null && data.getStringExtra("actiType") != null) {
				details_actcycle.setText(data.getStringExtra("actiType"));
			}
            break;
		case DETAILS_REQUEST:
			if (data != null) {
                // A missing extra reads as false.
                isPublish = data.getBooleanExtra("IS_PUBLISH", false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Picks the dialog text by mode, using the editing message when actId is set and the saving
	 * message otherwise.
	 */
	private void showProgressBar(Context context) {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(context);
		} 
		if (actId != null) {
            pd.setMessage("正在修改数据...");
        } else {
            pd.setMessage("正在保存数据...");
        }

        pd.display();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.add_main_photo:
            // A new picker is created on each tap, replacing the previous one that
            // onActivityResult reads the camera path from.
            myPhotoPicker = new MyPhotoPicker(this, bottomLayout, 1);
            break;
        case R.id.delete_main_photo:
            deleteMainPhoto();
            break;
        case R.id.details_acttype:
            if (typeOption == null) {
                // Copies the resource string array into a list once, the first time the menu is
                // needed.
                String[] types = getResources().getStringArray(R.array.act_typelist);
                List<String> dataList = new ArrayList<String>();
                for (String type : types) {
                    dataList.add(type);
                }
                typeOption = new OptionMenu(mContext, new PopWinCallback() {

                    @Override
                    public void submitData(String data) {
                        details_actType.setText(data);
                    }
                }, dataList);
            }
            typeOption.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            break;
        case R.id.details_actcycle:
            if (cycleOption == null) {
                String[] types = getResources().getStringArray(R.array.act_cyclelist);
                List<String> dataList = new ArrayList<String>();
                for (String type : types) {
                    dataList.add(type);
                }
                cycleOption = new OptionMenu(mContext, new PopWinCallback() {

                    @Override
                    public void submitData(String data) {
                        details_actcycle.setText(data);
                    }
                }, dataList);
            }
            cycleOption.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            break;
        case R.id.details_actdate:
            // The same picker screen serves date and time, selected by the "actDateTime" extra
            // value "date" or "time".
            intent.setClass(this, PublishActiDateActivity.class);
            intent.putExtra("actDateTime", "date");
            startActivityForResult(intent, SET_DATE);
            break;
        case R.id.details_acttime:
            intent.setClass(this, PublishActiDateActivity.class);
            intent.putExtra("actDateTime", "time");
            startActivityForResult(intent, SET_TIME);
            break;
        // In create mode the detail button first validates and saves. A successful save posts
        // COMMIT_SUCCESS, whose handler opens the detail screen with the new id. In edit mode the
        // detail screen opens directly.
        case R.id.edit_part:
            if (actId == null) {
                if (checkFormNotEmpty()) {
                    showProgressBar(this);
                    SaveDataTask mSaveDataTask = new SaveDataTask();
                    mSaveDataTask.execute();
                }
            } else {
                Intent intent1 = new Intent();
                intent1.putExtra("ACTIVITY_ID", actId);
                intent1.putExtra("IS_PUBLISH", isPublish);
                intent1.setClass(this, ActContentPartActivity.class);
                startActivityForResult(intent1, DETAILS_REQUEST);
            }
            break;
        case R.id.details_back:
            this.finish();
            break;
        case R.id.act_publish:
            // Validates, then updates the existing record when an id is known, or creates a new
            // one otherwise.
            if (checkFormNotEmpty()) {
                showProgressBar(this);
                if (actId != null) {
                    EditDataTask mEditDataTask = new EditDataTask();
                    mEditDataTask.execute();
                } else {
                    SaveDataTask mSaveDataTask = new SaveDataTask();
                    mSaveDataTask.execute();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns the extension including its dot, taken from the last "." to the end, so
     * "/sd/pic.jpg" gives ".jpg".
     */
    private String getFileType(String filename) {
		return filename.substring(filename.lastIndexOf("."), filename.length());
	}

	/**
	 * Downloads the stored cover off the main thread, then shows it and closes the dialog that
	 * InitDataTask left open while loading.
	 */
	private class InitPhotoTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... args) {
			String url = args[0];
			Bitmap bm = MyBitmapUtils.downloadBitmap(url, mScreenInfo.width, mainPhotoHeight);
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			pd.dismiss();
			int width = mScreenInfo.width;
			int height = mainPhotoHeight;
			mainPhoto.setScaleType(ScaleType.FIT_XY);
			mainPhoto.setImageBitmap(bm);
			mainPhoto.setMaxHeight(height);
			mainPhoto.setMaxWidth(width);
			mainPhoto.setMinimumHeight(height);
			mainPhoto.setMinimumWidth(width);
			mainPhoto.setVisibility(View.VISIBLE);
			addMainPhoto.setVisibility(View.GONE);
			deleteMainPhoto.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Posts the form fields and cover file as one upload. Success requires result "01" and a
	 * returned ACTIVTY_ID; any other reply or exception leads to COMMIT_FAILURE.
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> textParams = getParamsValuesMap();
				// Only started in create mode after checkFormNotEmpty passed, which required a
				// cover, so mImageModel is set here.
				File file = new File(mImageModel.getSourcePath());
				files.add(file);
				String retes = MyHttpUtils.uploadFile(Config.Http_URL + Config.WEB_PUBLISH_ACT_TOPIC, textParams, files);
				Log.d("publish_act", "main act rest:" + retes);
				Map<String, Object> resultMap = JSONDataForm.getJsonData(retes);
				if (resultMap != null && resultMap.get("result").equals("01")) {
					Object id = resultMap.get("ACTIVTY_ID");
					if (id != null) {
                        // Storing the new id switches the screen to edit mode, so later publish
                        // taps run EditDataTask instead of creating another record.
                        actId = (String) id;
                        Message msg = mHandler.obtainMessage();
                        msg.obj = actId;
                        msg.what = COMMIT_SUCCESS;
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(COMMIT_FAILURE);
				} else {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
			} catch (Exception ex) {
				// The failure message is sent only when the dialog exists, because its handler
				// calls pd.dismiss().
				if (pd != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}
			return null;
		}

	}


	/**
	 * Uploads a replacement cover for the record identified by actId. Success posts
	 * EDIT_PHOTO_SUCCESS, which just closes the dialog.
	 */
	private class EditPhotoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
	
		}

		@Override
		protected Void doInBackground(Void... params) {
		
			try {
				ArrayList<File> files = new ArrayList<File>();

				Map<String, String> uploadParams = new HashMap<String, String>();
				Map<String, String> textParams = new HashMap<String, String>();
                textParams.put("ACTIVTY_ID", actId);
				uploadParams.put("ACTIVTY_ID", actId);

				StringBuffer sbFileTypes = new StringBuffer();
				File file = new File(mImageModel.getSourcePath());
				files.add(file);
				// Tells the server the cover's extension, for example ".png", alongside the
				// "upload" method parameter.
				sbFileTypes.append(getFileType(mImageModel.getSourcePath()));
				uploadParams.put("fileTypes", sbFileTypes.toString());
				uploadParams.put("method", "upload");
                String retes = MyHttpUtils.uploadFile(Config.Http_URL + Config.WEB_EDIT_ACT_PHOTO, uploadParams, files);
				Log.d("publish_act", "main edit photo rest:" + retes);
				Map<String, Object> resultMap = JSONDataForm.getJsonData(retes);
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

	}

	
	private class InitDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			String actId = args[0];
			try {
				RequestParams params = new RequestParams();
                params.addBodyParameter("ACTIVTY_ID", actId);
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, Config.Http_URL + Config.WEB_FIND_ACT_BY_ID, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String restr = JSONDataForm.getDataResult(responseInfo.result);
						Log.e("publish_act", "find act back:" + responseInfo.result);
						// "01" marks success, and getDataPage supplies the record's fields by
						// their server keys.
						if (restr.equals("01")) {
							Map<String, Object> strMap = JSONDataForm.getDataPage(responseInfo.result);
							details_acttitle.setText(strMap.get("acttitle") + "");
							details_actType.setText(strMap.get("subtype") + "");
							details_actcycle.setText(strMap.get("datetype") + "");
							// Rejoins the start and end values with "-" in the same format that
							// the submit code splits on.
							details_actdate.setText(strMap.get("actdata") + "-" + strMap.get("enddate"));
							details_acttime.setText(strMap.get("acttime") + "-" + strMap.get("endtime"));
							details_peopleno.setText(strMap.get("zs") + "");
							details_actmoney.setText(strMap.get("actmoney") + "");
							details_actaddress.setText(strMap.get("address") + "");
                            Object ispub = strMap.get("ispublish");
                            if (ispub != null) {
                                // A numeric value of 1 means published; any other number means not
                                // published.
                                isPublish = Integer.parseInt(ispub.toString()) == 1 ? true : false;
                            }
                            Object picurl = strMap.get("actpic");
                            // When the record has a cover, InitPhotoTask closes the dialog after
                            // its download; otherwise the dialog is closed here.
                            if (picurl != null) {
                                mainPhoto.setImageBitmap(null);
                                InitPhotoTask mInitPhotoTask = new InitPhotoTask();
                                mInitPhotoTask.execute(picurl.toString());
                            } else {
                                pd.dismiss();
                            }
							Log.d("publish_act", "actrate:" + strMap.get("datetype") + "--acttime:" + strMap.get("acttime") + "--pic:" + strMap.get("actpic"));
						} else {
							Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * Sends the same field mapping as getParamsValuesMap plus the record id, as a plain form POST
	 * without the cover file. A reply of "01" posts EDIT_ACT_SUCCESS; other replies and network
	 * failures show a toast and close the dialog.
	 */
	private class EditDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			try {
				RequestParams params = new RequestParams();
                params.addBodyParameter("ACTIVTY_ID", actId);
                params.addBodyParameter("acttitle", details_acttitle.getText().toString());
                params.addBodyParameter("subtype", details_actType.getText().toString());
                params.addBodyParameter("datetype", details_actcycle.getText().toString());

				String[] dateArr = details_actdate.getText().toString().split("-");
                params.addBodyParameter("actdata", dateArr[0]);
                params.addBodyParameter("enddate", dateArr[1]);

				String[] timeArr = details_acttime.getText().toString().split("-");
				params.addBodyParameter("acttime", timeArr[0]);
				params.addBodyParameter("endtime", timeArr[1]);

				String cost = details_actmoney.getText().toString();
				if (cost.equals("") || cost.equals("0")) {
					cost = "免费";
				}
				String count = details_peopleno.getText().toString();
				if (count.equals("") || count.equals("0")) {
					count = "不限";
				}
				params.addBodyParameter("actmoney", cost);
				params.addBodyParameter("zs", count);
				params.addBodyParameter("city", "青岛");
                params.addBodyParameter("address", details_actaddress.getText().toString());
                params.addBodyParameter("distcode", "370200000000");
				// As in getParamsValuesMap, a failed read of the local user only logs the error,
				// and the edit is still sent without the user fields.
				DbUtils db = DbUtils.create(PublishActiActivity.this);
                try {
					UserLocalData userLocalData = db.findFirst(Selector.from(UserLocalData.class));
					params.addBodyParameter("username", userLocalData.getUserName());
					params.addBodyParameter("userid", userLocalData.getUserId());
				} catch (DbException e) {
					e.printStackTrace();
				}
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, Config.Http_URL + Config.WEB_EDIT_ACT, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String restr = JSONDataForm.getDataResult(responseInfo.result);
						if (restr.equals("01")) {
                            mHandler.sendEmptyMessage(EDIT_ACT_SUCCESS);
						} else {
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							pd.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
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

}
