/*
 * Copies a map into a string-to-string map via toString, storing an empty string wherever a value
 * is null.
 */
package cn.velvofen.app.other.utils;

import java.util.HashMap;
import java.util.Map;

public class MapToNullUtil {

	public static Map<String,String> getMapFrom(Map<String,Object> maps){
		final Map<String,String> strmap = new HashMap<String, String>();
		for(final Object obj:maps.keySet()){
			if(maps.get(obj) == null){
				strmap.put(obj.toString(), "");
			}else{
				strmap.put(obj.toString(), maps.get(obj).toString());
			}
		}
		return strmap;
	}
}
