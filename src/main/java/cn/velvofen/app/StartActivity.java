/*
 * Splash screen that shows the app version, checks the network, and then either asks the user to
 * accept mobile-data use or starts the startup work. The startup work posts the device identifier
 * and current version to the server. A successful reply refreshes the stored user record and the
 * token and user fields in Config, connects the IM client, starts a background head-picture
 * download and may offer an app update. Two handlers split the UI-thread work: hand ends the
 * screen by opening the guide on first run or the main screen otherwise, while handler drives the
 * update dialog, download progress, install and mobile-data warning by message code. Failures in
 * the update check, download or install fall back to hand so the app still moves on.
 */
package cn.velvofen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.UserLocalData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenralio.im.listener.MyReceiveUnreadCountChangedListener;
import com.zenralio.im.listener.MySendMessageListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartActivity extends Activity {
	private UserLocalData mUserLocalData;
	private Context mContext;
	/**
	 * Sent to the server as NUMBER; initData falls back to the Wi-Fi MAC address when the
	 * telephony id is null or empty.
	 */
	private String imei;
	private String numer;
	private String userHeadPicUrl;
	/**
	 * App-specific external Downloads folder set in initData; DownAppFile and installNewAPK both
	 * join it with Config.apkName, so they read and write the same file.
	 */
	private String apkSavePath;

	/**
	 * Created by showProgressBar; handler messages 0 and 3 use these views, so those messages must
	 * only be sent once the download dialog exists.
	 */
	private ProgressBar mProgress;
	private TextView progressPercent;
	private Dialog downloadDialog;
	private static final String TAG = "updateVersion";
	/**
	 * Created in initData; showProgressBar submits the download to it, so initData must have run
	 * before an update can start.
	 */
	private ExecutorService executorService;
	/**
	 * Opened in initData and used by the update-check callback to load and save the single
	 * UserLocalData row.
	 */
	private DbUtils db;

	/**
	 * Any message, whatever its what value, ends the splash screen. The isFinishing check stops a
	 * delayed message from opening another screen after the activity has already closed, for
	 * example after the back key.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			// isFristRun clears the stored flag as it reads it, so the guide opens only on the
			// first launch.
			if (isFristRun()) {
				Intent intent = new Intent(StartActivity.this,
						GuideActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(StartActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
		};
	};
	/**
	 * Message codes: 0 download finished, 1 update failed, 2 offer update with text in obj, 3
	 * progress percent in arg1, 4 mobile-data warning.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			// Sent by DownAppFile at end of stream; installNewAPK checks the file's signature
			// before handing it to the installer.
			case 0:
				progressPercent.setText("100%");
				downloadDialog.dismiss();
				installNewAPK();
				break;
			// Sent for a missing stream, an empty file, any download exception or a failed
			// signature check.
			case 1:
				Toast.makeText(getApplicationContext(), "程序更新失败!",
						Toast.LENGTH_SHORT).show();

				// Continues to the next screen after one second, as if no update had been offered.
				hand.sendEmptyMessageDelayed(0, 1000);
				break;
			case 2:
				String updataInfo = (String) msg.obj;
				// obj holds the server's describe text; choosing update starts the download,
				// choosing cancel moves on to the next screen.
				Dialog alertDialog = new AlertDialog.Builder(StartActivity.this)
				// 图标（可选参数）
				.setIcon(android.R.drawable.ic_dialog_info)
				// 标题
						.setTitle("版本更新")
						// 提示内容
						.setMessage(updataInfo)
						// 提示按钮
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgressBar(StartActivity.this);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										hand.sendEmptyMessageDelayed(0, 1000);
									}
								}).create();
				alertDialog.show();
				break;
			case 3:
				// arg1 is the percent computed in DownAppFile from bytes read against the content
				// length.
				int progress = msg.arg1;
				mProgress.setProgress(progress);
				progressPercent.setText(progress + "%");
				break;
			case 4:
				// Posted by checkNetworkType when the active network is not Wi-Fi.
				showWarning();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		mContext = this;

		// Shows the installed versionName with a leading v; if the package lookup fails the label
		// keeps its layout text.
		TextView version = (TextView) findViewById(R.id.version);
		// 获取packagemanager的实例
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String versionName = packInfo.versionName;
			version.setText("v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Decides whether initData runs now, after the mobile-data warning, or not at all.
		checkNetworkType();
	}

	/**
	 * Sets the download folder, the thread pool, the device identifiers and the database, then
	 * starts the update check, which reads imei and db, so they must be set first.
	 */
	private void initData() {
		apkSavePath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				.getPath();
		executorService = Executors.newFixedThreadPool(5);

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the telephony id when available; an empty or null id is replaced by the Wi-Fi MAC
		// address below.
		imei = telManager.getDeviceId();
		if (imei == null || imei.equals("")) {
			imei = wi.getMacAddress();
		}
		// A null line number is stored as an empty string.
		numer = telManager.getLine1Number();
		if (numer == null) {
			numer = "";
		}
		db = DbUtils.create(this);
		new CheckUpdateTask().execute();
	}

	/**
	 * Reads the isFirstRun preference, which defaults to true, and writes false back on that first
	 * read. A second call in the same launch therefore returns false.
	 */
	private boolean isFristRun() {

		boolean isFristRun = false;
		SharedPreferences pref = getSharedPreferences("share", MODE_PRIVATE);
		// 取出数据
		isFristRun = pref.getBoolean("isFirstRun", true);

		SharedPreferences.Editor editor = pref.edit();

		if (isFristRun) {
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			isFristRun = true;
		} else {
			isFristRun = false;
		}
		return isFristRun;
	}

	/**
	 * Back finishes the splash screen; returning true for every key consumes all other key events
	 * too.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/**
	 * Connects to the IM service with the token taken from the server reply. On success it
	 * registers a user-info provider, a send listener and two unread-count listeners.
	 */
	private void initIM() {
		Log.e("devlog", "==============init IM===============");
		// 初始化融云 IM
		RongIM.connect(Config.token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.e("devlog", " onTokenIncorrect====");
			}

			@Override
			public void onSuccess(String userid) {
				Log.e("devlog", "connect successs====" + userid);
				// The provider is registered only when the stored record has a user name, so
				// initIM must run after mUserLocalData is filled in.
				if ((RongIM.getInstance() != null)
						&& (mUserLocalData.getUserName() != null)) {
					RongIM.setUserInfoProvider(
							new RongIM.UserInfoProvider() {
								@Override
								public UserInfo getUserInfo(String userId) {
									Uri uri = null;
									String userName = "";
									HttpUtils hu = new HttpUtils();
									RequestParams p = new RequestParams();
									p.addBodyParameter("USER_ID", userId);
									try {
										ResponseStream rs = hu.sendSync(
												HttpRequest.HttpMethod.POST,
												Config.USER_INFO_URL, p);
										String restr = rs.readString();

										if (JSONDataForm
												.getDataResult(restr)
												.equals("01")) {
											Map<String, Object> dataMap = JSONDataForm
													.getDataPage(restr);

											// A missing NAME is stored as the text null because of
											// the string concatenation.
											userName = dataMap.get("NAME")
													+ "";
											Object pic = dataMap.get("PICHEAD");
											if (pic != null) {
												uri = Uri.parse(pic.toString());
											}
										}
									} catch (HttpException e1) {
										e1.printStackTrace();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									return new UserInfo(userId, userName, uri);
								}
							}, true);
				}
				if (RongIM.getInstance() != null)
					RongIM.getInstance().setSendMessageListener(
							new MySendMessageListener());
				if (RongIM.getInstance() != null) {
					// Registers one listener for all conversations, then a second one limited to
					// private conversations.
					RongIM.getInstance()
							.setOnReceiveUnreadCountChangedListener(
									new MyReceiveUnreadCountChangedListener());
					RongIM.getInstance()
							.setOnReceiveUnreadCountChangedListener(
									new MyReceiveUnreadCountChangedListener(),
									Conversation.ConversationType.PRIVATE);
				}

			}

			@Override
			public void onError(RongIMClient.ErrorCode error) {
				Log.e("devlog", "errrr====" + error);
			}
		});
	}

	/**
	 * Pushes the stored id, name and picture URL into the IM user cache; null name becomes empty,
	 * and a null URL gives no picture.
	 */
	private void updataIMInfo() {
		if (RongIM.getInstance() != null) {
			Uri uri = null;
			if (mUserLocalData.getHeadPicUrl() != null)
				uri = Uri.parse(mUserLocalData.getHeadPicUrl());
			String userName = "";
			if (mUserLocalData.getUserName() != null)
				userName = mUserLocalData.getUserName();
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(mUserLocalData.getUserId(), userName, uri));
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, keeps its bar and percent views for handler, and
	 * then starts the download on the pool.
	 */
	private void showProgressBar(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新中...");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.download_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		progressPercent = (TextView) v.findViewById(R.id.percent);
		builder.setView(v);
		downloadDialog = builder.create();
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		executorService.submit(new DownAppFile(Config.APK_URL));
	}

	/**
	 * Downloads the APK on a pool thread, replacing any earlier file, and reports progress and the
	 * result to handler by message code.
	 */
	private class DownAppFile implements Runnable {
		private String url;

		public DownAppFile(String url) {
			this.url = url;
		}

		public void run() {
			URL myURL = null;
			FileOutputStream fileOutStream = null;
			long maxSize = 0;
			File downloadDir;
			String downloadApkPath;
			try {
				myURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myURL
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setUseCaches(true);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				maxSize = conn.getContentLength();
				Log.e("devlog", "apk-size:" + maxSize);
				if (is == null) {
					handler.sendEmptyMessage(1);
				}

				downloadDir = new File(apkSavePath);
				downloadApkPath = apkSavePath + File.separator + Config.apkName;
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				// Deletes an earlier file first so new bytes never follow old ones.
				File file = new File(downloadApkPath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fileOutStream = new FileOutputStream(file);
				byte[] buff = new byte[2048];
				int ch = 0;
				int process = 0;

				while (true) {
					ch = is.read(buff);
					process += ch;
					// Progress is cumulative bytes over content length, e.g. 1024000 read of
					// 2048000 gives (1024000 / 2048000) * 100 = 50.
					int progress = (int) ((float) process / maxSize * 100);
					Message msg = handler.obtainMessage();
					msg.arg1 = progress;
					msg.what = 3;
					handler.sendMessage(msg);
					if (ch > 0) {
						fileOutStream.write(buff, 0, ch);
					} else if (ch <= 0) {
						handler.sendEmptyMessageDelayed(0, 50);
						is.close();
						fileOutStream.close();
						if (file.length() <= 0) {
							handler.sendEmptyMessage(1);
						}
						break;
					}
				}
			} catch (Exception e) {
				// Any exception, including connection, timeout or file errors, reports failure so
				// the app moves on.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the UI thread from message 0; on success it opens the system installer with the APK,
	 * otherwise it reports failure.
	 */
	public void installNewAPK() {
		File apkFile = new File(apkSavePath + File.separator + Config.apkName);
		if (!isSignedLikeThisApp(apkFile)) {
			handler.sendEmptyMessage(1);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Accepts the archive only if it parses, carries signatures, has this app's package name and
	 * has the same signatures as the installed app.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element in order, so both sets must
			// match in count and order.
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs on a background thread from the update callback. It saves the picture as
	 * personal/head_pic.jpg beside the files folder and then records the path.
	 */
	private void initHeadPic(String imgUrl) {
		Log.e("devlog", "======initHeadPic======");
		String realImgFolderPath = getFilesDir().getParent()
				+ File.separator + "personal";
		String realImgPath = realImgFolderPath + File.separator + "head_pic.jpg";
		File realImgFolder = new File(realImgFolderPath);
		File realImg = new File(realImgPath);
		if (!realImgFolder.exists()) {
			realImgFolder.mkdirs();

			try {
				String prog = "chmod 777 " + realImgPath + " && busybox "
						+ "chmod 777 " + realImgPath;
				Runtime.getRuntime().exec(prog);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Removes the old picture so a failed download cannot leave it in place.
		if (realImg.exists()) {
			realImg.delete();
		}
		boolean status = MyBitmapUtils.downloadFile(imgUrl, realImgPath);
		Log.e("devlog", "========save head pic result========" + status);
		// Only a successful download updates the headPicPath column and refreshes the IM user
		// cache.
		if (status) {
			DbUtils db = DbUtils.create(this);
			try {
				mUserLocalData.setHeadPicPath(realImgPath);
				db.update(mUserLocalData, "headPicPath");
				updataIMInfo();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * doInBackground only starts an asynchronous HttpUtils request, so it returns at once and all
	 * work happens in the callbacks.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... arg0) {
			RequestParams params = new RequestParams();// 查询参数
			params.addBodyParameter("version", Config.version);
			params.addBodyParameter("NUMBER", imei);// 手机imei号
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Config.Http_URL
					+ Config.web_APK_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfos) {
							try {
								String restr = JSONDataForm
										.getDataResult(responseInfos.result);
								Log.e("devlog", "start result:" + restr);
								// 01 is the success code; any other result shows a server-data
								// toast and moves on.
								if (restr.equals("01")) {
									Map<String, Object> mapUser = JSONDataForm
											.getDataPage(responseInfos.result);
									// The token is URL-decoded as UTF-8 before initIM passes it to
									// the IM connect call.
									Config.token = URLDecoder.decode(
											mapUser.get("token").toString(),
											"UTF-8");
									// Reuses the first stored user row, or starts a new one when
									// the table is empty.
									mUserLocalData = db
											.findFirst(Selector
													.from(UserLocalData.class));
									if (mUserLocalData == null) {
										mUserLocalData = new UserLocalData();
									}
									Object userId = mapUser.get("USER_ID");
									if (userId != null)
										mUserLocalData.setUserId(userId
												.toString());
									else
										mUserLocalData.setUserId(null);

									Object pic = mapUser.get("PICHEAD");
									Log.e("devlog", "head pic:" + pic);
									if (pic != null) {
										mUserLocalData
												.setHeadPicUrl((String) pic);
									} else {
										mUserLocalData.setHeadPicUrl(null);
										mUserLocalData.setHeadPicPath(null);
									}

									Object name = mapUser.get("NAME");
									if (name != null && !name.equals("")) {
										// Names starting with JCSH are not stored, so the user
										// name already in the record is kept.
										if (!name.toString().startsWith("JCSH"))
											mUserLocalData.setUserName(name
													.toString());
									} else {
										mUserLocalData.setUserName(null);
									}
									// A missing VPYCODE or NUMBER is stored as the text null.
									mUserLocalData.setVpyCode(mapUser
											.get("VPYCODE") + "");
									mUserLocalData.setImei(imei);
									mUserLocalData.setNumber(mapUser
											.get("NUMBER") + "");
									Object concernObj = mapUser
											.get("ATTENTION");
									if (concernObj == null) {
										mUserLocalData.setConcernCount(0);
									} else {
										// A non-numeric count throws NumberFormatException, which
										// the outer catch turns into the server-data toast.
										mUserLocalData.setConcernCount(Integer
												.parseInt(concernObj.toString()));
									}
									Object fansObj = mapUser.get("ATTENTIONED");
									if (fansObj == null) {
										mUserLocalData.setFansCount(0);
									} else {
										mUserLocalData.setFansCount(Integer
												.parseInt(fansObj.toString()));
									}
									Object tagObj = mapUser.get("LABEL");
									if (tagObj != null) {
										mUserLocalData.setUserTag(tagObj.toString());
									}

									// Saved before Config and initIM read the record.
									db.saveOrUpdate(mUserLocalData);
									Config.userid = mUserLocalData.getUserId();
									Config.username = mUserLocalData.getUserName();

									// The picture download runs on its own thread and does not
									// hold up the rest of this callback.
									if (pic != null) {
										userHeadPicUrl = (String) pic;

										new Thread(new Runnable() {
											@Override
											public void run() {
												initHeadPic(userHeadPicUrl);
											}
										}).start();
									}

									initIM();

									String version = JSONDataForm
											.getDataFormServer(
													responseInfos.result,
													"version");
									// Compares the server's version number with the installed
									// versionCode, e.g. server 12 against local 11 offers the
									// update; equal, lower or empty moves on after one second.
									if (version != null && !version.equals("")) {
										PackageManager pm = getPackageManager();
										int localVersion = pm.getPackageInfo(
												getPackageName(), 0).versionCode;
										if (Integer.parseInt(version) > localVersion) {
											String info = JSONDataForm
													.getDataFormServer(
															responseInfos.result,
															"describe");
											Message msg = handler
													.obtainMessage();
											msg.obj = info;
											msg.what = 2;
											handler.sendMessage(msg);

										} else {
											hand.sendEmptyMessageDelayed(0, 1000);
										}
									} else {
										hand.sendEmptyMessageDelayed(0, 1000);
									}

								} else {
									Toast.makeText(StartActivity.this,
											"服务器数据异常!", Toast.LENGTH_SHORT)
											.show();
									hand.sendEmptyMessageDelayed(0, 1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(StartActivity.this, "服务器数据异常!",
										Toast.LENGTH_SHORT).show();
								hand.sendEmptyMessageDelayed(0, 1000);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(StartActivity.this,
									"无法连接至服务器，请先检查网络!", Toast.LENGTH_SHORT)
									.show();
							Log.d("devlog", "无法连接至服务器" + error.getMessage());
							hand.sendEmptyMessageDelayed(0, 1000);
						}

					});
			return null;
		}
	}

	/**
	 * No network: show a toast and move on after three seconds without running initData. Wi-Fi:
	 * run initData now. Any other network: post message 4 for the warning.
	 */
	private void checkNetworkType() {

		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			// 如果没有网络
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
			hand.sendEmptyMessageDelayed(0, 3000);
		} else {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				initData();
			} else {
				handler.sendEmptyMessageDelayed(4, 50);
			}
		}
	}

	/**
	 * Asks before using mobile data: the positive button runs initData, and the negative button
	 * closes the splash screen without opening any other screen.
	 */
	private void showWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.ExitDialog);
		builder.setTitle("温馨提示");
		builder.setMessage("您使用的是数据网络，可能会消耗您的流量，建议WIFI下访问。确定继续访问么？");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					finish();
				} else if (which == DialogInterface.BUTTON_POSITIVE) {
					initData();
				}
			}
		};
		builder.setPositiveButton("我是土豪", dialog);
		builder.setNegativeButton("有网再说", dialog);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
