package backend;

import cn.velvofen.app.util.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home feed: every part's published items (its FeedSource), newest first, with the count of
 * their collections; only those of the city when one is sent. With type "00" and a user_id: the
 * items that user has collected. Nothing to show answers "00", which the screens take as no data.
 */
class FeedApi {
	private final Backend backend;

	FeedApi(Backend backend) {
		this.backend = backend;
		backend.route(Config.web_RRTJ_URL, this::list);
	}

	private Object list(Backend.Request r) {
		String city = r.get("city", null);
		Set<Object> collected = null;
		if ("00".equals(r.get("type"))) {
			collected = new HashSet<Object>();
			for (Map<String, Object> c : backend.findAll("collect", "user_id", r.get("user_id", ""))) {
				collected.add(c.get("object_id"));
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Backend.FeedSource source : backend.feedSources) {
			for (Map<String, Object> item : source.feedRows()) {
				Object id = item.get("object_id");
				if ((city == null || city.equals(item.get("city"))) && (collected == null || collected.contains(id))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(item);
					row.put("collect", backend.findAll("collect", "object_id", id).size());
					rows.add(row);
				}
			}
		}
		if (rows.isEmpty()) {
			return Backend.fail("暂无数据");
		}
		rows.sort((a, b) -> Long.compare(time(b), time(a)));
		return Backend.page(rows, r.getInt("currentPage", 1), r.getInt("showCount", 10));
	}

	private static long time(Map<String, Object> row) {
		Object t = row.get("createtime");
		return t instanceof Number ? ((Number) t).longValue() : 0;
	}
}
