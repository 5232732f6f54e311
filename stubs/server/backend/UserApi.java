package backend;

import cn.velvofen.app.util.Config;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/** Device login and update check, user records, collections, photos of parts, the APK and the file store. */
class UserApi {
	private final Backend backend;

	UserApi(Backend backend) {
		this.backend = backend;
		backend.route(Config.web_APK_URL, this::login);
		backend.route(path(Config.USER_INFO_URL), this::info);
		backend.route(path(Config.APK_URL), r -> Files.readAllBytes(Paths.get(backend.settings.get("apk"))));
		backend.route(Config.web_IMG_URL, r -> backend.files.get(r.get("path")));
		backend.route(Config.web_rrhd_acti_save, this::collect);
		backend.route(Config.WEB_ADD_SPOT_PHOTO, r -> {
			Map<String, Object> reply = Backend.ok();
			reply.put("listdata", backend.addPhotos(r.get("sysno"), r));
			return reply;
		});
		backend.route(Config.WEB_DELETE_SPOT_PHOTO, r -> {
			Map<String, Object> photo = backend.find("photos", "PICTURES_ID", r.get("pictures_id"));
			return photo != null && backend.table("photos").remove(photo) ? Backend.ok() : Backend.fail("no such photo");
		});
	}

	/** The path of a full address in Config. */
	static String path(String url) {
		return url.substring(Config.Http_URL.length());
	}

	/** Finds or creates the user of the device NUMBER; the update offer comes from the settings. */
	private Object login(Backend.Request r) throws Exception {
		String number = r.get("NUMBER");
		if (number == null || number.isEmpty()) {
			return Backend.fail("NUMBER missing");
		}
		Map<String, Object> user = backend.find("users", "NUMBER", number);
		if (user == null) {
			user = new LinkedHashMap<String, Object>();
			String id = backend.newId("USER_");
			user.put("USER_ID", id);
			// a user who has not named himself yet carries the default name
			user.put("NAME", "JCSH" + id);
			user.put("USERNAME", "JCSH" + id);
			user.put("NUMBER", number);
			user.put("VPYCODE", String.valueOf(100000 + backend.table("users").size()));
			backend.table("users").add(user);
		}
		Map<String, Object> pd = new LinkedHashMap<String, Object>(user);
		String userId = (String) user.get("USER_ID");
		// the IM stand-in takes the token for the user id
		pd.put("token", URLEncoder.encode(userId, "UTF-8"));
		pd.put("ATTENTION", backend.findAll("attention", "user_id", userId).size());
		pd.put("ATTENTIONED", backend.findAll("attention", "geek_id", userId).size());
		Map<String, Object> reply = Backend.ok(pd);
		reply.put("version", backend.settings.get("version"));
		reply.put("describe", backend.settings.get("describe"));
		return reply;
	}

	/** Collects the item typeid for userid, or takes the collection back: "01" collected, "02" removed. */
	private Object collect(Backend.Request r) {
		String userId = r.get("userid");
		String objectId = r.get("typeid");
		if (userId == null || userId.isEmpty() || objectId == null) {
			return Backend.fail("userid or typeid missing");
		}
		synchronized (backend) {
			for (Map<String, Object> row : backend.findAll("collect", "user_id", userId)) {
				if (objectId.equals(row.get("object_id"))) {
					backend.table("collect").remove(row);
					Map<String, Object> reply = Backend.ok();
					reply.put("result", "02");
					return reply;
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("user_id", userId);
			row.put("object_id", objectId);
			row.put("type", r.get("type"));
			backend.table("collect").add(row);
		}
		return Backend.ok();
	}

	private Object info(Backend.Request r) {
		Map<String, Object> user = backend.find("users", "USER_ID", r.get("USER_ID"));
		return user == null ? Backend.fail("no such user") : Backend.ok(user);
	}
}
