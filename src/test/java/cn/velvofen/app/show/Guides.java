package cn.velvofen.app.show;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.velvofen.app.Album;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;

import com.alibaba.fastjson.JSON;

/** Guides for the guide tests, stored as the editor stores them. */
public final class Guides {
	private Guides() {
	}

	/**
	 * A guide of the user with one spot a day, the day's number of photos each, stored through the
	 * editor's endpoints; gives its id.
	 */
	public static String guide(String userId, String title, String rtype, String city, boolean publish,
			int... photosPerDay) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("customs", title);
		fields.put("city", city);
		fields.put("rtype", rtype);
		fields.put("rdate", "2030.1.2");
		fields.put("user_id", userId);
		String id = JSON.parseObject(send(Config.WEB_SAVE_STRATEGY, fields, 1)).getString("raider_id");
		for (int day = 0; day < photosPerDay.length; day++) {
			Map<String, String> spot = new HashMap<String, String>();
			spot.put("raider_id", id);
			spot.put("pic_title", "景点" + (day + 1));
			spot.put("content", "第" + (day + 1) + "天的行程");
			send(Config.WEB_SAVE_STRATEGY_CONTENT, spot, photosPerDay[day]);
		}
		if (publish) {
			fields.put("raider_id", id);
			send(Config.WEB_PUBLISH_STRATEGY, fields, 0);
		}
		return id;
	}

	private static String send(String path, Map<String, String> fields, int photos) throws Exception {
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < photos; i++) {
			files.add(Album.photo("photo" + i + ".png"));
		}
		return MyHttpUtils.uploadFile(Config.Http_URL + path, fields, files);
	}
}
