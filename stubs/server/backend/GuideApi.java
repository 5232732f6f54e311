package backend;

import cn.velvofen.app.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Guides (攻略): the topic with its cover ("guides"), its spots grouped by day number ("spots"; a
 * day is the spots of one dayno, its id the first spot's sysno), the spots' photos (core table
 * "photos", part_id = spot sysno) and comments ("comments"). Published guides feed the home feed.
 */
class GuideApi {
	private static final int SHOW_COUNT = 10;
	private final Backend backend;

	GuideApi(Backend backend) {
		this.backend = backend;
		backend.route(Config.WEB_SAVE_STRATEGY, this::save);
		backend.route(Config.WEB_EDIT_STRATEGY, r -> {
			Map<String, Object> guide = backend.find("guides", "raider_id", r.get("raider_id"));
			if (guide == null) {
				return Backend.fail("no such guide");
			}
			for (String key : new String[] { "customs", "city", "rdate", "nnt", "rtype", "rcost" }) {
				guide.put(key, r.get(key, (String) guide.get(key)));
			}
			return Backend.ok();
		});
		backend.route(Config.WEB_EDIT_STRATEGY_PHOTO, r -> {
			Map<String, Object> guide = backend.find("guides", "raider_id", r.get("RAIDER_ID"));
			if (guide == null || r.files.isEmpty()) {
				return Backend.fail("no such guide or no photo");
			}
			guide.put("picurl", backend.savePicture(r));
			return Backend.ok();
		});
		backend.route(Config.WEB_FIND_STRATEGY_BY_ID, this::find);
		backend.route(Config.WEB_PUBLISH_STRATEGY, r -> {
			Map<String, Object> guide = backend.find("guides", "raider_id", r.get("raider_id"));
			if (guide == null) {
				return Backend.fail("no such guide");
			}
			guide.put("ispublish", "1");
			return Backend.ok();
		});
		backend.route(Config.WEB_DELETE_STRATEGY, r -> {
			Map<String, Object> guide = backend.find("guides", "raider_id", r.get("raider_id"));
			if (guide == null) {
				return Backend.fail("no such guide");
			}
			for (Map<String, Object> spot : backend.findAll("spots", "raider_id", guide.get("raider_id"))) {
				deleteSpot(spot);
			}
			backend.table("comments").removeAll(backend.findAll("comments", "raider_id", guide.get("raider_id")));
			backend.table("guides").remove(guide);
			return Backend.ok();
		});
		backend.route(Config.WEB_FIND_DAY_BY_ID, r -> {
			List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> spot : day(r.get("raider_id"), r.get("dayno"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(spot);
				row.put("picList", backend.photos(spot.get("sysno"), "pictures_id", "imgpath"));
				content.add(row);
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("listcontent", content);
			return reply;
		});
		backend.route(Config.WEB_DELETE_DAY, r -> {
			List<Map<String, Object>> spots = day(r.get("raider_id"), r.get("dayno"));
			if (spots.isEmpty()) {
				return Backend.fail("no such day");
			}
			for (Map<String, Object> spot : spots) {
				deleteSpot(spot);
			}
			return Backend.ok();
		});
		backend.route(Config.WEB_SAVE_STRATEGY_CONTENT, this::saveSpot);
		backend.route(Config.WEB_EDIT_STRATEGY_CONTENT, r -> {
			Map<String, Object> spot = backend.find("spots", "sysno", r.get("sysno"));
			if (spot == null) {
				return Backend.fail("no such spot");
			}
			spot.put("pic_title", r.get("pic_title", (String) spot.get("pic_title")));
			spot.put("content", r.get("content", (String) spot.get("content")));
			return Backend.ok();
		});
		backend.route(Config.WEB_DELETE_STRATEGY_CONTENT, r -> {
			Map<String, Object> spot = backend.find("spots", "sysno", r.get("sysno"));
			if (spot == null) {
				return Backend.fail("no such spot");
			}
			deleteSpot(spot);
			return Backend.ok();
		});
		backend.route(Config.raidersAll, r -> list(r, null));
		backend.route(Config.radiersListByUID, r -> list(r, r.get("user_id", "")));
		backend.route(Config.radiersListByType, r -> list(r, null));
		backend.route(Config.raidersDetail, this::detail);
		backend.route(Config.raidersDiscussList, r -> {
			List<Map<String, Object>> rows = backend.findAll("comments", "raider_id", r.get("raider_id"));
			return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", SHOW_COUNT));
		});
		backend.route(Config.raidersDiscussSend, r -> {
			if (backend.find("guides", "raider_id", r.get("raider_id")) == null || r.get("discuss", "").isEmpty()) {
				return Backend.fail("no such guide or no text");
			}
			Map<String, Object> user = backend.find("users", "USER_ID", r.get("user_id"));
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("raider_id", r.get("raider_id"));
			comment.put("user_id", r.get("user_id"));
			comment.put("username", r.get("username", ""));
			comment.put("discuss", r.get("discuss"));
			comment.put("createtime", System.currentTimeMillis());
			if (user != null && user.get("PICHEAD") != null) {
				comment.put("pichead", user.get("PICHEAD"));
			}
			backend.table("comments").add(comment);
			return Backend.ok();
		});
		backend.feedSources.add(() -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> guide : backend.findAll("guides", "ispublish", "1")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("form", "攻略");
				row.put("object_id", guide.get("raider_id"));
				row.put("title", guide.get("customs"));
				row.put("user_id", guide.get("user_id"));
				row.put("picurl", guide.get("picurl"));
				row.put("pichead", backend.pichead(guide.get("user_id")));
				row.put("date", guide.get("rdate"));
				row.put("nnt", guide.get("nnt"));
				row.put("cost", guide.get("rcost"));
				row.put("type", guide.get("rtype"));
				row.put("city", guide.get("city"));
				row.put("createtime", guide.get("createtime"));
				rows.add(row);
			}
			return rows;
		});
	}

	/** Creates a guide from the topic fields and the cover; the reply gives its id at the top level. */
	private Object save(Backend.Request r) {
		if (r.get("customs", "").isEmpty() || r.files.isEmpty()) {
			return Backend.fail("title or cover missing");
		}
		Map<String, Object> guide = new LinkedHashMap<String, Object>();
		String id = backend.newId("GLPK_");
		guide.put("raider_id", id);
		for (String key : new String[] { "customs", "city", "rdate", "nnt", "rtype", "rcost", "username", "user_id" }) {
			guide.put(key, r.get(key, ""));
		}
		guide.put("picurl", backend.savePicture(r));
		guide.put("ispublish", "0");
		guide.put("createtime", System.currentTimeMillis());
		backend.table("guides").add(guide);
		Map<String, Object> reply = Backend.ok();
		reply.put("raider_id", id);
		return reply;
	}

	/** The topic and its days (listDay: sysno, dayno, raider_id, pic_url = the day's first photo). */
	private Object find(Backend.Request r) {
		Map<String, Object> guide = backend.find("guides", "raider_id", r.get("RAIDER_ID"));
		if (guide == null) {
			return Backend.fail("no such guide");
		}
		Map<String, Object> pd = new LinkedHashMap<String, Object>(guide);
		List<Map<String, Object>> listDay = new ArrayList<Map<String, Object>>();
		for (List<Map<String, Object>> spots : days(guide.get("raider_id")).values()) {
			Map<String, Object> first = spots.get(0);
			Map<String, Object> day = new LinkedHashMap<String, Object>();
			day.put("sysno", first.get("sysno"));
			day.put("dayno", first.get("dayno"));
			day.put("raider_id", first.get("raider_id"));
			Map<String, Object> photo = backend.find("photos", "part_id", first.get("sysno"));
			day.put("pic_url", photo == null ? null : photo.get("imgpath"));
			listDay.add(day);
		}
		pd.put("listDay", listDay);
		return Backend.ok(pd);
	}

	/** A spot with its photos; without dayno it opens the guide's next day. */
	private Object saveSpot(Backend.Request r) {
		String guideId = r.get("raider_id");
		if (backend.find("guides", "raider_id", guideId) == null || r.get("pic_title", "").isEmpty()) {
			return Backend.fail("no such guide or no title");
		}
		String dayno = r.get("dayno", "");
		if (dayno.isEmpty()) {
			TreeMap<Integer, List<Map<String, Object>>> days = days(guideId);
			dayno = String.valueOf(days.isEmpty() ? 1 : days.lastKey() + 1);
		}
		Map<String, Object> spot = new LinkedHashMap<String, Object>();
		spot.put("sysno", backend.newId("SPOT_"));
		spot.put("raider_id", guideId);
		spot.put("dayno", dayno);
		spot.put("pic_title", r.get("pic_title"));
		spot.put("content", r.get("content", ""));
		backend.table("spots").add(spot);
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("sysno", spot.get("sysno"));
		pd.put("dayno", dayno);
		Map<String, Object> reply = Backend.ok(pd);
		reply.put("listdata", backend.addPhotos((String) spot.get("sysno"), r));
		return reply;
	}

	private void deleteSpot(Map<String, Object> spot) {
		backend.table("photos").removeAll(backend.findAll("photos", "part_id", spot.get("sysno")));
		backend.table("spots").remove(spot);
	}

	/** The guide's spots by day number, days in order. */
	private TreeMap<Integer, List<Map<String, Object>>> days(Object guideId) {
		TreeMap<Integer, List<Map<String, Object>>> days = new TreeMap<Integer, List<Map<String, Object>>>();
		for (Map<String, Object> spot : backend.findAll("spots", "raider_id", guideId)) {
			days.computeIfAbsent(Integer.valueOf((String) spot.get("dayno")), k -> new ArrayList<Map<String, Object>>())
					.add(spot);
		}
		return days;
	}

	private List<Map<String, Object>> day(String guideId, String dayno) {
		List<Map<String, Object>> spots = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> spot : backend.findAll("spots", "raider_id", guideId)) {
			if (spot.get("dayno").equals(dayno)) {
				spots.add(spot);
			}
		}
		return spots;
	}

	/**
	 * A page of guides, newest first: the user's own (published or not), or the published ones,
	 * of the category or city named by rtype ("最新" and no rtype: all of them).
	 */
	private Object list(Backend.Request r, String userId) {
		String rtype = r.get("rtype", "最新");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> guide : backend.table("guides")) {
			boolean shown = userId != null ? userId.equals(guide.get("user_id"))
					: "1".equals(guide.get("ispublish")) && ("最新".equals(rtype) || rtype.equals(guide.get("city"))
							|| ((String) guide.get("rtype")).contains(rtype));
			if (shown) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(guide);
				row.put("object_id", guide.get("raider_id"));
				row.put("title", guide.get("customs"));
				row.put("pichead", backend.pichead(guide.get("user_id")));
				rows.add(0, row);
			}
		}
		return Backend.page(rows, r.getInt("currentPage", 1), SHOW_COUNT);
	}

	/**
	 * The guide as a page (RAIDER_ID: the WebView and the share link), or as data (raider_ID):
	 * one day a page, listdata[0].counts = its spots, each a title, then its text and photos.
	 */
	private Object detail(Backend.Request r) {
		boolean html = r.get("RAIDER_ID") != null;
		Map<String, Object> guide = backend.find("guides", "raider_id", html ? r.get("RAIDER_ID") : r.get("raider_ID"));
		List<List<Map<String, Object>>> days = new ArrayList<List<Map<String, Object>>>();
		if (guide != null) {
			days.addAll(days(guide.get("raider_id")).values());
		}
		if (html) {
			return guide == null ? null : page(guide, days);
		}
		int page = r.getInt("currentPage", 1);
		List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
		if (page >= 1 && page <= days.size()) {
			List<Map<String, Object>> counts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> spot : days.get(page - 1)) {
				List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
				contents.add(content("0", "content", spot.get("content")));
				for (Map<String, Object> photo : backend.findAll("photos", "part_id", spot.get("sysno"))) {
					contents.add(content("1", "pic_url_large", photo.get("imgpath")));
				}
				Map<String, Object> count = new LinkedHashMap<String, Object>();
				count.put("title", "第" + page + "天 " + spot.get("pic_title"));
				count.put("contents", contents);
				counts.add(count);
			}
			listdata.add(Collections.<String, Object>singletonMap("counts", counts));
		}
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("currentPage", page);
		pd.put("totalPage", Math.max(1, days.size()));
		Map<String, Object> reply = Backend.ok(pd);
		reply.put("listdata", listdata);
		return reply;
	}

	private String page(Map<String, Object> guide, List<List<Map<String, Object>>> days) {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		page.append(Backend.html(guide.get("customs"))).append("</title></head><body><h1>").append(Backend.html(guide.get("customs")))
				.append("</h1><p>").append(Backend.html(guide.get("city"))).append(" · ").append(Backend.html(guide.get("rdate")))
				.append(" · ").append(Backend.html(guide.get("rtype"))).append(" · ").append(Backend.html(guide.get("nnt")))
				.append(" · ").append(Backend.html(guide.get("rcost"))).append("</p><img src=\"")
				.append(Backend.html(guide.get("picurl"))).append("\" width=\"100%\">");
		for (int i = 0; i < days.size(); i++) {
			page.append("<h2>第").append(i + 1).append("天</h2>");
			for (Map<String, Object> spot : days.get(i)) {
				page.append("<h3>").append(Backend.html(spot.get("pic_title"))).append("</h3><p>")
						.append(Backend.html(spot.get("content"))).append("</p>");
				for (Map<String, Object> photo : backend.findAll("photos", "part_id", spot.get("sysno"))) {
					page.append("<img src=\"").append(Backend.html(photo.get("imgpath"))).append("\" width=\"100%\">");
				}
			}
		}
		return page.append("</body></html>").toString();
	}

	private static Map<String, Object> content(String type, String key, Object value) {
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("type", type);
		content.put(key, value);
		return content;
	}
}
