package backend;

import cn.velvofen.app.util.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Footprints (足迹): table "footprints" {track_id, user_id, title, ispublish "0"/"1", createtime,
 * date}, their places in "footprint_places" {trackinfo_id, track_id, title, content} (photos in the
 * core "photos" table, part_id = the place id) and comments in "footprint_discuss" {track_id,
 * user_id, discuss, createtime}. Published footprints go to the feed.
 */
class FootprintApi {
	private final Backend backend;

	FootprintApi(Backend backend) {
		this.backend = backend;
		backend.route(Config.footPrintPersonalList, this::list);
		backend.route(Config.my_total_footprint, this::html);
		backend.route(Config.WEB_FIND_FOOTPRINT_BY_ID, this::find);
		backend.route(Config.WEB_SAVE_FOOTPRINT, this::savePlace);
		backend.route(Config.WEB_EDIT_FOOTPRINT, this::editPlace);
		backend.route(Config.WEB_DELETE_FOOTPRINT, this::deletePlace);
		backend.route(Config.WEB_PUBLISH_FOOTPRINT, this::publish);
		backend.route(Config.my_foot_discusslist, this::discussList);
		backend.route(Config.my_foot_discussSend, this::discussSend);
		backend.feedSources.add(() -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fp : backend.findAll("footprints", "ispublish", "1")) {
				rows.add(row(fp));
			}
			return rows;
		});
	}

	/** A user's footprints (user_id given) or every published one, newest first, 10 a page. */
	private Object list(Backend.Request r) {
		String userId = r.get("user_id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> fp : userId == null ? backend.findAll("footprints", "ispublish", "1")
				: backend.findAll("footprints", "user_id", userId)) {
			rows.add(0, row(fp));
		}
		return Backend.page(rows, r.getInt("currentPage", 1), 10);
	}

	/** A footprint as a list and feed row; the cover is its first photo. */
	private Map<String, Object> row(Map<String, Object> fp) {
		Map<String, Object> user = backend.find("users", "USER_ID", fp.get("user_id"));
		List<Map<String, Object>> photos = photos(fp);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("form", "足迹");
		row.put("object_id", fp.get("track_id"));
		row.put("title", fp.get("title"));
		row.put("user_id", fp.get("user_id"));
		row.put("cjname", user == null ? "" : user.get("NAME"));
		row.put("pichead", user == null ? null : user.get("PICHEAD"));
		row.put("picurl", photos.isEmpty() ? "" : photos.get(0).get("imgpath"));
		row.put("date", fp.get("date"));
		row.put("nnt", "");
		row.put("type", "");
		row.put("cost", "");
		row.put("city", "");
		row.put("ispublish", fp.get("ispublish"));
		row.put("createtime", fp.get("createtime"));
		return row;
	}

	private List<Map<String, Object>> photos(Map<String, Object> fp) {
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : places(fp)) {
			photos.addAll(backend.findAll("photos", "part_id", place.get("trackinfo_id")));
		}
		return photos;
	}

	private List<Map<String, Object>> places(Map<String, Object> fp) {
		return backend.findAll("footprint_places", "track_id", fp.get("track_id"));
	}

	/** The detail page: the footprint's places with their text and photos. */
	private Object html(Backend.Request r) {
		Map<String, Object> fp = backend.find("footprints", "track_id", r.get("track_id"));
		if (fp == null) {
			return null;
		}
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(Backend.html(fp.get("title"))).append("</title></head><body><h2>").append(Backend.html(fp.get("title")))
				.append("</h2>");
		for (Map<String, Object> place : places(fp)) {
			page.append("<h3>").append(Backend.html(place.get("title"))).append("</h3><p>").append(Backend.html(place.get("content")))
					.append("</p>");
			for (Map<String, Object> photo : backend.findAll("photos", "part_id", place.get("trackinfo_id"))) {
				page.append("<img style=\"width:100%\" src=\"").append(Backend.html(photo.get("imgpath"))).append("\"/>");
			}
		}
		return page.append("</body></html>").toString();
	}

	/** The footprint with its places and their photos, for the editor. */
	private Object find(Backend.Request r) {
		Map<String, Object> fp = backend.find("footprints", "track_id", r.get("track_id"));
		if (fp == null) {
			return Backend.fail("no such footprint");
		}
		List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : places(fp)) {
			Map<String, Object> p = new LinkedHashMap<String, Object>(place);
			p.put("listpic", backend.photos(place.get("trackinfo_id"), "trackpic_id", "picture"));
			places.add(p);
		}
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("track_id", fp.get("track_id"));
		pd.put("ispublish", fp.get("ispublish"));
		pd.put("listcontent", places);
		return Backend.ok(pd);
	}

	/** Saves a new place with its photos; the first place of a user's new footprint makes the footprint. */
	private Object savePlace(Backend.Request r) {
		String userId = r.get("user_id");
		if (backend.find("users", "USER_ID", userId) == null) {
			return Backend.fail("no such user");
		}
		Map<String, Object> fp;
		synchronized (backend) {
			fp = backend.find("footprints", "track_id", r.get("track_id"));
			if (fp == null ? r.get("track_id") != null : !userId.equals(fp.get("user_id"))) {
				return Backend.fail("no such footprint");
			}
			if (fp == null) {
				fp = new LinkedHashMap<String, Object>();
				fp.put("track_id", backend.newId("ZJPK_"));
				fp.put("user_id", userId);
				fp.put("ispublish", "0");
				fp.put("createtime", System.currentTimeMillis());
				fp.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				backend.table("footprints").add(fp);
			}
		}
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("trackinfo_id", backend.newId("ZJDD_"));
		place.put("track_id", fp.get("track_id"));
		place.put("title", r.get("title", ""));
		place.put("content", r.get("content", ""));
		backend.table("footprint_places").add(place);
		backend.addPhotos((String) place.get("trackinfo_id"), r);
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("track_id", fp.get("track_id"));
		pd.put("trackinfo_id", place.get("trackinfo_id"));
		return Backend.ok(pd);
	}

	private Object editPlace(Backend.Request r) {
		Map<String, Object> place = backend.find("footprint_places", "trackinfo_id", r.get("trackinfo_id"));
		if (place == null) {
			return Backend.fail("no such place");
		}
		place.put("title", r.get("title", ""));
		place.put("content", r.get("content", ""));
		return Backend.ok();
	}

	/** Deletes a place of the footprint track_id, with its photos. */
	private Object deletePlace(Backend.Request r) {
		Map<String, Object> place = backend.find("footprint_places", "trackinfo_id", r.get("trackinfo_id"));
		if (place == null || !place.get("track_id").equals(r.get("track_id"))) {
			return Backend.fail("no such place");
		}
		synchronized (backend) {
			backend.table("footprint_places").remove(place);
			backend.table("photos").removeAll(backend.findAll("photos", "part_id", place.get("trackinfo_id")));
		}
		return Backend.ok();
	}

	/** Gives the footprint its title and publishes it. */
	private Object publish(Backend.Request r) {
		Map<String, Object> fp = backend.find("footprints", "track_id", r.get("track_id"));
		if (fp == null || r.get("title", "").trim().isEmpty()) {
			return Backend.fail("no such footprint or no title");
		}
		fp.put("title", r.get("title"));
		fp.put("ispublish", "1");
		return Backend.ok();
	}

	/** The comments of a footprint, newest first. */
	private Object discussList(Backend.Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : backend.findAll("footprint_discuss", "track_id", r.get("track_id"))) {
			Map<String, Object> user = backend.find("users", "USER_ID", d.get("user_id"));
			Map<String, Object> row = new LinkedHashMap<String, Object>(d);
			row.put("username", user.get("NAME"));
			row.put("pichead", user.get("PICHEAD"));
			rows.add(row);
		}
		Collections.reverse(rows);
		return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", 5));
	}

	private Object discussSend(Backend.Request r) {
		String text = r.get("discuss", "").trim();
		if (backend.find("footprints", "track_id", r.get("track_id")) == null
				|| backend.find("users", "USER_ID", r.get("user_id")) == null || text.isEmpty()) {
			return Backend.fail("no such footprint or user, or no text");
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("track_id", r.get("track_id"));
		d.put("user_id", r.get("user_id"));
		d.put("discuss", text);
		d.put("createtime", System.currentTimeMillis());
		backend.table("footprint_discuss").add(d);
		return Backend.ok();
	}
}
