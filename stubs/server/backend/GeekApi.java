package backend;

import cn.velvofen.app.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The geeks (达人): the users as geeks (all, or the ones a user follows), a geek's header and works,
 * following (table "attention" {user_id, geek_id}) and the topics (table "topics" {CUSTOMS_ID,
 * user_id, title, counts: sections {title, contents: [{type "0", content} | {type "1",
 * pic_url_large}]}}; nothing in the app writes topics).
 */
class GeekApi {
	private final Backend backend;

	GeekApi(Backend backend) {
		this.backend = backend;
		backend.route(Config.geekList, this::list);
		backend.route(Config.geekInfo, r -> {
			Map<String, Object> user = backend.find("users", "USER_ID", r.get("USER_ID"));
			return user == null ? Backend.fail("no such user") : Backend.ok(geek(user, r.get("userid")));
		});
		backend.route(Config.newGeekerDetailInfo, this::detail);
		backend.route(Config.geek_attention, this::attention);
		backend.route(Config.web_RWFQ_info_URL, this::topic);
	}

	/**
	 * A user as the geek screens show him to viewer: ATTENTION his follower count, isattention "Y"
	 * when viewer follows him, ACTIVTY_ID his newest published event (whose comments are the
	 * comments of his page), left out when he has none.
	 */
	private Map<String, Object> geek(Map<String, Object> user, String viewer) {
		Map<String, Object> geek = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "USER_ID", "NAME", "USERNAME", "LABEL", "PICHEAD" }) {
			if (user.get(key) != null) {
				geek.put(key, user.get(key));
			}
		}
		String id = (String) user.get("USER_ID");
		geek.put("ATTENTION", backend.findAll("attention", "geek_id", id).size());
		geek.put("isattention", follow(viewer, id) == null ? "N" : "Y");
		long newest = Long.MIN_VALUE;
		for (Map<String, Object> act : backend.findAll("acts", "userid", id)) {
			long created = ((Number) act.get("createtime")).longValue();
			if ("1".equals(act.get("ispublish")) && created > newest) {
				newest = created;
				geek.put("ACTIVTY_ID", act.get("ACTIVTY_ID"));
			}
		}
		return geek;
	}

	/** The record of userId following geekId, or null. */
	private Map<String, Object> follow(String userId, String geekId) {
		for (Map<String, Object> row : backend.findAll("attention", "user_id", userId)) {
			if (row.get("geek_id").equals(geekId)) {
				return row;
			}
		}
		return null;
	}

	/** flag "1": the users user_id follows; else every user. */
	private Object list(Backend.Request r) {
		String viewer = r.get("user_id");
		List<Map<String, Object>> geeks = new ArrayList<Map<String, Object>>();
		synchronized (backend) {
			for (Map<String, Object> user : backend.table("users")) {
				if (!"1".equals(r.get("flag")) || follow(viewer, (String) user.get("USER_ID")) != null) {
					geeks.add(geek(user, viewer));
				}
			}
		}
		return Backend.page(geeks, r.getInt("currentPage", 1), r.getInt("showCount", 15));
	}

	/** The geek USER_ID seen by user_id, with a page of his published works (newest first) in pd. */
	private Object detail(Backend.Request r) {
		Map<String, Object> user = backend.find("users", "USER_ID", r.get("USER_ID"));
		if (user == null) {
			return Backend.fail("no such user");
		}
		List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
		for (Backend.FeedSource source : backend.feedSources) {
			for (Map<String, Object> row : source.feedRows()) {
				if (user.get("USER_ID").equals(row.get("user_id"))) {
					Map<String, Object> work = new LinkedHashMap<String, Object>(row);
					work.put("collect", backend.findAll("collect", "object_id", row.get("object_id")).size());
					works.add(work);
				}
			}
		}
		Collections.sort(works, Comparator.comparingLong(
				(Map<String, Object> w) -> w.get("createtime") == null ? 0L : ((Number) w.get("createtime")).longValue())
				.reversed());
		Map<String, Object> pd = geek(user, r.get("user_id"));
		Map<String, Object> page = Backend.page(works, r.getInt("currentPage", 1), r.getInt("showCount", 5));
		pd.putAll((Map<String, Object>) page.get("pd"));
		pd.put("listdata", page.get("listdata"));
		return Backend.ok(pd);
	}

	/** userid follows (flag "Y", reply "01") or leaves (flag "N", reply "02") the geek typeid. */
	private Object attention(Backend.Request r) {
		String userId = r.get("userid");
		String geekId = r.get("typeid");
		if (backend.find("users", "USER_ID", userId) == null || backend.find("users", "USER_ID", geekId) == null) {
			return Backend.fail("no such user");
		}
		synchronized (backend) {
			Map<String, Object> row = follow(userId, geekId);
			if ("N".equals(r.get("flag"))) {
				backend.table("attention").remove(row);
				Map<String, Object> reply = Backend.ok();
				reply.put("result", "02");
				return reply;
			}
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("user_id", userId);
				row.put("geek_id", geekId);
				backend.table("attention").add(row);
			}
		}
		return Backend.ok();
	}

	/** A page of the sections of the topic CUSTOMS_ID as listdata [{counts}]; "02" with none. */
	private Object topic(Backend.Request r) {
		Map<String, Object> topic = backend.find("topics", "CUSTOMS_ID", r.get("CUSTOMS_ID"));
		if (topic == null) {
			Map<String, Object> reply = Backend.ok();
			reply.put("result", "02");
			reply.put("listdata", new ArrayList<Object>());
			return reply;
		}
		Map<String, Object> reply = Backend.page((List<Map<String, Object>>) topic.get("counts"),
				r.getInt("currentPage", 1), r.getInt("showCount", 1));
		reply.put("listdata", Collections.singletonList(Collections.singletonMap("counts", reply.get("listdata"))));
		return reply;
	}
}
