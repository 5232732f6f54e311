package backend;

import cn.velvofen.app.util.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The personal centre: profile update, avatar upload, a user's published works. */
class MineApi {
	/** The profile fields the app may change. */
	private static final String[] PROFILE = { "USERNAME", "NAME", "PHONE", "ADDRESS", "PRESENT", "NUMBER", "EMAIL", "LABEL" };
	private final Backend backend;

	MineApi(Backend backend) {
		this.backend = backend;
		backend.route(UserApi.path(Config.USER_UPDATE_URL), this::update);
		backend.route(UserApi.path(Config.USER_HEAD_PIC_UPLOAD_URL), this::headPic);
		backend.route(Config.my_works, this::works);
	}

	/** Stores the profile fields sent; a field left out keeps its value. */
	private Object update(Backend.Request r) {
		synchronized (backend) {
			Map<String, Object> user = backend.find("users", "USER_ID", r.get("USER_ID"));
			if (user == null) {
				return Backend.fail("no such user");
			}
			for (String key : PROFILE) {
				if (r.get(key) != null) {
					user.put(key, r.get(key));
				}
			}
		}
		return Backend.ok();
	}

	/** Keeps the uploaded picture as the user's avatar and answers its address as pd.PICHEAD. */
	private Object headPic(Backend.Request r) {
		Map<String, Object> user = backend.find("users", "USER_ID", r.get("USER_ID"));
		if (user == null || r.files.isEmpty()) {
			return Backend.fail("no such user or no picture");
		}
		String url = backend.savePicture(r);
		user.put("PICHEAD", url);
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("PICHEAD", url);
		return Backend.ok(pd);
	}

	/**
	 * The published guides and events of USER_ID (the kinds "my works" opens; footprints are in
	 * 我的足迹), newest first, 15 a page: sysno, rtype (its form), title, picurl; pd holds the
	 * paging keys and the user's NAME, USERNAME, ATTENTION, LABEL.
	 */
	@SuppressWarnings("unchecked")
	private Object works(Backend.Request r) {
		String userId = r.get("USER_ID");
		Map<String, Object> user = backend.find("users", "USER_ID", userId);
		if (user == null) {
			return Backend.fail("no such user");
		}
		List<Map<String, Object>> feed = new ArrayList<Map<String, Object>>();
		for (Backend.FeedSource source : backend.feedSources) {
			for (Map<String, Object> item : source.feedRows()) {
				if (userId.equals(item.get("user_id")) && ("攻略".equals(item.get("form")) || "活动".equals(item.get("form")))) {
					feed.add(item);
				}
			}
		}
		feed.sort(Comparator.comparing((Map<String, Object> item) -> ((Number) item.get("createtime")).longValue()).reversed());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : feed) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("sysno", item.get("object_id"));
			row.put("rtype", item.get("form"));
			row.put("title", item.get("title"));
			row.put("picurl", item.get("picurl"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.page(rows, r.getInt("currentPage", 1), 15);
		Map<String, Object> pd = (Map<String, Object>) reply.get("pd");
		pd.put("NAME", user.get("NAME"));
		pd.put("USERNAME", user.get("USERNAME"));
		pd.put("ATTENTION", backend.findAll("attention", "user_id", userId).size());
		pd.put("LABEL", user.get("LABEL") == null ? "" : user.get("LABEL"));
		return reply;
	}
}
