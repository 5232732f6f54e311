package backend;

import cn.velvofen.app.util.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events (活动): the events feed and a user's events, the detail and its HTML page, sign-ups,
 * comments (of events and of the other kinds that share the comment screen), and the editor's
 * topic, paragraphs and their photos. Tables: "acts" (one event; ispublish "0" until published),
 * "act_parts" (its paragraphs; their photos in "photos" with part_id = content_id),
 * "act_signups", "discuss" (kind = the list path).
 */
class EventApi {
	/** The topic fields the editor sends, kept as they come. */
	private static final String[] TOPIC = { "acttitle", "subtype", "datetype", "actdata", "enddate", "acttime",
			"endtime", "actmoney", "zs", "city", "address", "distcode", "username", "userid" };
	private final Backend backend;

	EventApi(Backend backend) {
		this.backend = backend;
		on(Config.my_total_MineActive, this::list);
		on(Config.my_total_active, this::mine);
		on(Config.web_RRHD_info_URL, this::info);
		on(Config.WEB_FIND_ACT_HTML_BY_ID, this::html);
		on(Config.web_RRHD_USERCJ, this::signUp);
		on(Config.web_RRHD_USERCJ_LIST, this::signUps);
		discuss(Config.web_RRHD_disu, Config.web_RRHD_disu_add);
		discuss(Config.web_RRLV_disu, Config.web_RRLV_disu_add);
		discuss(Config.web_RRMW_disu, Config.web_RRMW_disu_add);
		discuss(Config.web_RWFQ_disu, Config.web_RWFQ_disu_add);
		on(Config.WEB_FIND_ACT_BY_ID, this::find);
		on(Config.WEB_PUBLISH_ACT_TOPIC, this::saveTopic);
		on(Config.WEB_EDIT_ACT, r -> {
			Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("ACTIVTY_ID"));
			if (act == null) {
				return Backend.fail("no such event");
			}
			copy(r, TOPIC, act);
			return Backend.ok();
		});
		on(Config.WEB_EDIT_ACT_PHOTO, r -> {
			Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("ACTIVTY_ID"));
			if (act == null || r.files.isEmpty()) {
				return Backend.fail("ACTIVTY_ID or photo missing");
			}
			act.put("actpic", backend.savePicture(r));
			return Backend.ok();
		});
		on(Config.WEB_PUBLISH_ACT_PART, this::savePart);
		on(Config.WEB_EDIT_PART, r -> {
			Map<String, Object> part = backend.find("act_parts", "content_id", r.get("content_id"));
			if (part == null) {
				return Backend.fail("no such paragraph");
			}
			copy(r, new String[] { "acttitle", "actcontent", "actaddress" }, part);
			return Backend.ok();
		});
		on(Config.WEB_DELETE_PART, r -> {
			Map<String, Object> part = backend.find("act_parts", "content_id", r.get("content_id"));
			if (part == null) {
				return Backend.fail("no such paragraph");
			}
			backend.table("act_parts").remove(part);
			backend.table("photos").removeAll(backend.findAll("photos", "part_id", part.get("content_id")));
			return Backend.ok();
		});
		on(Config.WEB_ADD_PART_PHOTO, r -> {
			if (backend.find("act_parts", "content_id", r.get("content_id")) == null) {
				return Backend.fail("no such paragraph");
			}
			Map<String, Object> reply = Backend.ok();
			reply.put("listdata", backend.addPhotos(r.get("content_id"), r));
			return reply;
		});
		on(Config.WEB_DELTE_PART_PHOTO, r -> {
			Map<String, Object> photo = backend.find("photos", "PICTURES_ID", r.get("PICTURES_ID"));
			return photo != null && backend.table("photos").remove(photo) ? Backend.ok() : Backend.fail("no such photo");
		});
		on(Config.WEB_PUBLISH_ACT_ALL, r -> {
			Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("ACTIVTY_ID"));
			if (act == null || backend.find("act_parts", "ACTIVTY_ID", act.get("ACTIVTY_ID")) == null) {
				return Backend.fail("no such event, or it has no paragraph");
			}
			act.put("ispublish", "1");
			act.put("lanucdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return Backend.ok();
		});
		backend.feedSources.add(() -> {
			synchronized (backend) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> act : backend.findAll("acts", "ispublish", "1")) {
					rows.add(feedRow(act));
				}
				return rows;
			}
		});
	}

	/** Routes path to a handler that works on the tables alone. */
	private void on(String path, Backend.Handler handler) {
		backend.route(path, r -> {
			synchronized (backend) {
				return handler.handle(r);
			}
		});
	}

	private static void copy(Backend.Request r, String[] keys, Map<String, Object> into) {
		for (String key : keys) {
			if (r.get(key) != null) {
				into.put(key, r.get(key));
			}
		}
	}

	/** The first uploaded file kept as a cover; its full address. */
	/** Events of the city code given (all when it is empty), newest first. */
	private List<Map<String, Object>> newest(List<Map<String, Object>> acts, String distcode) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> act : acts) {
			if (distcode == null || distcode.isEmpty() || distcode.equals(act.get("distcode"))) {
				found.add(act);
			}
		}
		Collections.sort(found, Comparator.comparing((Map<String, Object> a) -> (Long) a.get("createtime")).reversed());
		return found;
	}

	private int signUpCount(Object actId) {
		return backend.findAll("act_signups", "ACTIVTY_ID", actId).size();
	}

	private Map<String, Object> feedRow(Map<String, Object> act) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("form", "活动");
		row.put("object_id", act.get("ACTIVTY_ID"));
		row.put("title", act.get("acttitle"));
		row.put("user_id", act.get("userid"));
		row.put("picurl", act.get("actpic"));
		row.put("pichead", backend.pichead(act.get("userid")));
		row.put("date", act.get("actdata") + "-" + act.get("enddate"));
		row.put("nnt", String.valueOf(signUpCount(act.get("ACTIVTY_ID"))));
		row.put("cost", act.get("actmoney"));
		row.put("type", act.get("subtype"));
		row.put("address", act.get("address"));
		row.put("city", act.get("city"));
		row.put("createtime", act.get("createtime"));
		return row;
	}

	/**
	 * The events feed of the city DISTCODE, or with user_id all that user's events; totalPage 0 when
	 * there are none (the user's events screen then shows its "no events" tip).
	 */
	@SuppressWarnings("unchecked")
	private Object list(Backend.Request r) {
		String userId = r.get("user_id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> act : newest(userId == null ? backend.findAll("acts", "ispublish", "1")
				: backend.findAll("acts", "userid", userId), userId == null ? r.get("DISTCODE") : null)) {
			Map<String, Object> row = feedRow(act);
			row.put("ispublish", act.get("ispublish"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", 10));
		if (rows.isEmpty()) {
			((Map<String, Object>) reply.get("pd")).put("totalPage", 0);
		}
		return reply;
	}

	/** The events of USER_ID, as records. */
	private Object mine(Backend.Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> act : newest(backend.findAll("acts", "userid", r.get("USER_ID")), r.get("DISTCODE"))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(act);
			row.put("bmsl", String.valueOf(signUpCount(act.get("ACTIVTY_ID"))));
			row.put("PICHEAD", backend.pichead(act.get("userid")));
			rows.add(row);
		}
		return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", 10));
	}

	/** The detail of ACTIVTY_ID, or without it the newest published event of the city DISTCODE. */
	private Object info(Backend.Request r) {
		String actId = r.get("ACTIVTY_ID");
		List<Map<String, Object>> found = actId != null ? backend.findAll("acts", "ACTIVTY_ID", actId)
				: newest(backend.findAll("acts", "ispublish", "1"), r.get("DISTCODE"));
		if (found.isEmpty()) {
			// the detail screens read pd before they look at the result
			Map<String, Object> reply = Backend.fail("no such event");
			reply.put("pd", new LinkedHashMap<String, Object>());
			return reply;
		}
		Map<String, Object> act = found.get(0);
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("ACTIVTY_ID", act.get("ACTIVTY_ID"));
		pd.put("acttitle", act.get("acttitle"));
		Map<String, Object> first = backend.find("act_parts", "ACTIVTY_ID", act.get("ACTIVTY_ID"));
		pd.put("actcontent", first == null ? "" : first.get("actcontent"));
		pd.put("actdata", act.get("actdata") + "-" + act.get("enddate"));
		pd.put("acttime", act.get("acttime") + "-" + act.get("endtime"));
		pd.put("city", act.get("city"));
		pd.put("address", act.get("address"));
		pd.put("actmoney", act.get("actmoney"));
		pd.put("username", act.get("username"));
		pd.put("userid", act.get("userid"));
		pd.put("lanucdate", act.get("lanucdate"));
		pd.put("bmsl", String.valueOf(signUpCount(act.get("ACTIVTY_ID"))));
		pd.put("zs", act.get("zs"));
		pd.put("actpic", act.get("actpic"));
		return Backend.ok(pd);
	}

	/** The event's paragraphs and photos as a plain page; a button opens the sign-up list. */
	private Object html(Backend.Request r) {
		Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("ACTIVTY_ID"));
		if (act == null) {
			return null;
		}
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
				.append(Backend.html(act.get("acttitle"))).append("</h2>");
		for (Map<String, Object> part : backend.findAll("act_parts", "ACTIVTY_ID", act.get("ACTIVTY_ID"))) {
			page.append("<h3>").append(Backend.html(part.get("acttitle"))).append("</h3><p>")
					.append(Backend.html(part.get("actcontent"))).append("</p>");
			for (Map<String, Object> photo : backend.findAll("photos", "part_id", part.get("content_id"))) {
				page.append("<img style=\"width:100%\" src=\"").append(photo.get("imgpath")).append("\">");
			}
		}
		return page.append("<p><button onclick=\"actinfointerface.clickShowSignUpList()\">报名名单</button></p>")
				.append("</body></html>").toString();
	}

	/** Signs userid up for activityid: "01", or "03" when already signed up. */
	private Object signUp(Backend.Request r) {
		String actId = r.get("activityid");
		String userId = r.get("userid");
		if (backend.find("acts", "ACTIVTY_ID", actId) == null || userId == null) {
			return Backend.fail("no such event, or userid missing");
		}
		List<Map<String, Object>> signUps = backend.findAll("act_signups", "ACTIVTY_ID", actId);
		for (Map<String, Object> s : signUps) {
			if (userId.equals(s.get("userid"))) {
				Map<String, Object> reply = Backend.ok();
				reply.put("result", "03");
				return reply;
			}
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("ACTIVTY_ID", actId);
		copy(r, new String[] { "userid", "username", "realname", "phone" }, s);
		s.put("gjm", String.format("%04d", signUps.size() + 1));
		s.put("cjsj", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		backend.table("act_signups").add(s);
		return Backend.ok();
	}

	/** Who signed up for ACTIVTY_ID, all at once unless a page is asked for. */
	private Object signUps(Backend.Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : backend.findAll("act_signups", "ACTIVTY_ID", r.get("ACTIVTY_ID"))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(s);
			row.put("PICHEAD", backend.pichead(s.get("userid")));
			rows.add(row);
		}
		return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", Math.max(1, rows.size())));
	}

	/** The comment list (by ACTIVTY_ID, the item's id, newest first) and adding (workid) of one kind. */
	private void discuss(String listPath, String addPath) {
		on(listPath, r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : backend.findAll("discuss", "workid", r.get("ACTIVTY_ID"))) {
				if (listPath.equals(d.get("kind"))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(d);
					row.put("pichead", backend.pichead(d.get("userid")));
					rows.add(0, row);
				}
			}
			return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", 5));
		});
		on(addPath, r -> {
			if (r.get("workid", null) == null || r.get("discuss", null) == null) {
				return Backend.fail("workid or discuss missing");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("kind", listPath);
			copy(r, new String[] { "workid", "discuss", "username", "userid" }, d);
			d.put("createtime", System.currentTimeMillis());
			backend.table("discuss").add(d);
			return Backend.ok();
		});
	}

	/** The event for its editor: the topic as pd, the paragraphs with their photos as contentlist. */
	private Object find(Backend.Request r) {
		Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("ACTIVTY_ID"));
		if (act == null) {
			return Backend.fail("no such event");
		}
		List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> part : backend.findAll("act_parts", "ACTIVTY_ID", act.get("ACTIVTY_ID"))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(part);
			item.put("picList", backend.findAll("photos", "part_id", part.get("content_id")));
			parts.add(item);
		}
		Map<String, Object> reply = Backend.ok(act);
		reply.put("contentlist", parts);
		return reply;
	}

	/** A new event, not yet published, from the topic fields and its cover. */
	private Object saveTopic(Backend.Request r) {
		if (r.get("userid", null) == null || r.files.isEmpty()) {
			return Backend.fail("userid or cover missing");
		}
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		act.put("ACTIVTY_ID", backend.newId("ACTIVTY_"));
		copy(r, TOPIC, act);
		act.put("actpic", backend.savePicture(r));
		act.put("ispublish", "0");
		act.put("createtime", System.currentTimeMillis());
		backend.table("acts").add(act);
		Map<String, Object> reply = Backend.ok();
		reply.put("ACTIVTY_ID", act.get("ACTIVTY_ID"));
		return reply;
	}

	/** A paragraph of the event activity_id with its photos; the new photos come back as listdata. */
	private Object savePart(Backend.Request r) {
		Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", r.get("activity_id"));
		if (act == null) {
			return Backend.fail("no such event");
		}
		Map<String, Object> part = new LinkedHashMap<String, Object>();
		part.put("content_id", backend.newId("CONTENT_"));
		part.put("ACTIVTY_ID", act.get("ACTIVTY_ID"));
		copy(r, new String[] { "acttitle", "actcontent", "actaddress", "userid" }, part);
		backend.table("act_parts").add(part);
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("content_id", part.get("content_id"));
		Map<String, Object> reply = Backend.ok(pd);
		reply.put("listdata", backend.addPhotos((String) part.get("content_id"), r));
		return reply;
	}
}
