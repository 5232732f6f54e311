/*
 * Holds the server base address, the endpoint paths and the session values, all as public static
 * fields that are not final, so any class can read or reassign them. The base comes from the
 * velvofen.server system property when the class is first loaded. Four full URLs are built from it
 * at that moment, while every other path is stored relative, without the base. cityName and
 * cityDist are written by the location lookup and by the city picker, and other screens read them.
 */
package cn.velvofen.app.util;

/**
 * Server addresses and the state shared by the screens.
 * The server is set by the "velvofen.server" setting (a system property); without it the app
 * talks to this machine.
 */
public class Config {

	/** Base of every server path below; ends with '/'. */
	public static String Http_URL = System.getProperty("velvofen.server", "http://localhost:8080/");

	// user, login and update
	public static String web_APK_URL = "app/login";
	/**
	 * These four are joined once, when the class loads, so changing Http_URL afterwards leaves
	 * them unchanged. Because the base ends with '/', joining it with user/info gives exactly one
	 * slash between them.
	 */
	public static String USER_INFO_URL = Http_URL + "user/info";
	public static String USER_UPDATE_URL = Http_URL + "user/update";
	public static String USER_HEAD_PIC_UPLOAD_URL = Http_URL + "user/headpic";
	public static String APK_URL = Http_URL + "app/download";
	public static String apkName = "velvofen.apk";
	public static String version = "1";
	/**
	 * From here on the paths hold neither the base nor a leading slash.
	 */
	public static String web_IMG_URL = "file/img";

	// home feed and collections
	public static String web_RRTJ_URL = "recommend/list";
	public static String web_rrhd_acti_save = "collect/save";

	// events
	public static String my_total_MineActive = "act/list";
	public static String web_RRHD_info_URL = "act/info";
	public static String web_RRHD_USERCJ = "act/signup";
	public static String web_RRHD_USERCJ_LIST = "act/signuplist";
	public static String web_RRHD_disu = "act/discuss/list";
	public static String web_RRHD_disu_add = "act/discuss/add";
	public static String WEB_FIND_ACT_BY_ID = "act/find";
	public static String WEB_FIND_ACT_HTML_BY_ID = "act/html";
	public static String WEB_PUBLISH_ACT_TOPIC = "act/topic/save";
	public static String WEB_EDIT_ACT = "act/topic/edit";
	public static String WEB_EDIT_ACT_PHOTO = "act/topic/photo";
	public static String WEB_PUBLISH_ACT_PART = "act/part/save";
	public static String WEB_EDIT_PART = "act/part/edit";
	public static String WEB_DELETE_PART = "act/part/delete";
	public static String WEB_ADD_PART_PHOTO = "act/part/photo/add";
	public static String WEB_DELTE_PART_PHOTO = "act/part/photo/delete";
	public static String WEB_PUBLISH_ACT_ALL = "act/publish";

	// other discussions
	public static String web_RRLV_disu = "travel/discuss/list";
	public static String web_RRLV_disu_add = "travel/discuss/add";
	public static String web_RRMW_disu = "food/discuss/list";
	public static String web_RRMW_disu_add = "food/discuss/add";
	public static String web_RWFQ_disu = "topic/discuss/list";
	public static String web_RWFQ_disu_add = "topic/discuss/add";
	public static String web_RWFQ_info_URL = "topic/info";

	// guides
	public static String raidersAll = "raiders/all";
	public static String radiersListByType = "raiders/bytype";
	public static String radiersListByUID = "raiders/byuser";
	public static String raidersDetail = "raiders/detail";
	public static String raidersDiscussList = "raiders/discuss/list";
	public static String raidersDiscussSend = "raiders/discuss/add";
	public static String WEB_SAVE_STRATEGY = "strategy/save";
	public static String WEB_EDIT_STRATEGY = "strategy/edit";
	public static String WEB_EDIT_STRATEGY_PHOTO = "strategy/photo";
	public static String WEB_FIND_STRATEGY_BY_ID = "strategy/find";
	public static String WEB_PUBLISH_STRATEGY = "strategy/publish";
	public static String WEB_DELETE_STRATEGY = "strategy/delete";
	public static String WEB_FIND_DAY_BY_ID = "strategy/day/find";
	public static String WEB_DELETE_DAY = "strategy/day/delete";
	public static String WEB_SAVE_STRATEGY_CONTENT = "strategy/spot/save";
	public static String WEB_EDIT_STRATEGY_CONTENT = "strategy/spot/edit";
	public static String WEB_DELETE_STRATEGY_CONTENT = "strategy/spot/delete";
	public static String WEB_ADD_SPOT_PHOTO = "spot/photo/add";
	public static String WEB_DELETE_SPOT_PHOTO = "spot/photo/delete";

	// footprints
	public static String footPrintPersonalList = "footprint/mine";
	public static String my_total_footprint = "footprint/html";
	public static String WEB_FIND_FOOTPRINT_BY_ID = "footprint/find";
	public static String WEB_SAVE_FOOTPRINT = "footprint/place/save";
	public static String WEB_EDIT_FOOTPRINT = "footprint/place/edit";
	public static String WEB_DELETE_FOOTPRINT = "footprint/place/delete";
	public static String WEB_PUBLISH_FOOTPRINT = "footprint/publish";
	public static String my_foot_discusslist = "footprint/discuss/list";
	public static String my_foot_discussSend = "footprint/discuss/add";

	// geeks and personal centre
	public static String geekList = "geek/list";
	public static String geekInfo = "geek/info";
	public static String newGeekerDetailInfo = "geek/detail";
	public static String geek_attention = "geek/attention";
	public static String my_total_active = "mine/acts";
	public static String my_works = "mine/works";

	// session state
	public static String token;
	/**
	 * token, userid and username start as null until something assigns them.
	 */
	public static String userid;
	public static String username;
	/**
	 * The city fields start as empty strings rather than null. The location lookup replaces
	 * cityDist only when the city list knows the located city, so after cityName changes, cityDist
	 * can still hold the previous city's code.
	 */
	public static String cityName = "";
	public static String cityDist = "";
}
