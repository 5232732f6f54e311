/*
 * Static helpers pull fields or arrays out of JSON response strings using fastjson. Every parsing
 * helper first returns null for a null or empty string. It then parses the text as an object (as
 * an array in getDataFromServerMap) and, except getJsonData, reads one key. Array results are
 * built by turning each element back into text and parsing it into its own Map or bound object.
 * Only getDataFromServer(String) and getDataPage catch lookup failures; the rest let exceptions
 * reach the caller.
 */
package cn.velvofen.app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONDataForm {



	/**
	 * Reads syncmodel as a nested object, takes its downjson array and binds each element to
	 * clazz. A missing syncmodel, percent or downjson key throws NullPointerException, and a
	 * non-object element throws ClassCastException.
	 */
	public static List<Object> getDataFormServer(String jsonData,Class clazz){
		List<Object> listdata=null;
		if(jsonData==null||jsonData.length()==0)
			return null;

		JSONObject json = JSONObject.parseObject(jsonData);
		// Going through toString and reparsing accepts syncmodel whether it arrives as an object
		// or as a string holding JSON.
		String temp=json.get("syncmodel").toString();
		JSONObject jsonz = JSONObject.parseObject(temp);
		int percent=jsonz.getInteger("percent");
		String temps=jsonz.get("downjson").toString();

		Integer tp=jsonz.getIntValue("totalPage");


		JSONArray json_listdata = JSONArray.parseArray(temps);
		listdata=new ArrayList<Object>();
		for(int i=0;i<json_listdata.size();i++){

			JSONObject item = (JSONObject) json_listdata.get(i);
			Object obj=JSON.parseObject(item.toJSONString(), clazz);
			listdata.add(obj);
		}
		return listdata;

	}


	/**
	 * Returns the value at keyS as text, printing it to standard output first. Nested objects come
	 * back as JSON text, and a missing key throws NullPointerException.
	 */
	public static String getDataFormServer(String jsonData,String keyS){
		if(jsonData==null||jsonData.length()==0)
			return null;
		JSONObject json = JSONObject.parseObject(jsonData);
		String result = json.get(keyS).toString();

		System.out.println(result);
		return result;
	}


	/**按指定键取数据数组*/
	public static List<Map<String,Object>> getDataFromServer(String jsonData,String listkey){
		// Unlike the single-argument form, a missing listkey returns null instead of failing. Each
		// array element must be an object and is turned into its own Map by serializing and
		// reparsing it.
		if(jsonData==null||jsonData.length()==0)
			return null;

		JSONObject json = JSONObject.parseObject(jsonData);

		Object listdataz=json.get(listkey);
		List<Map<String,Object>> listdata=null;
		if(listdataz!=null){
			String listdatastirng=listdataz.toString();
			JSONArray json_listdata = JSONArray.parseArray(listdatastirng);
			listdata=new ArrayList<Map<String,Object>>();
			for(int i=0;i<json_listdata.size();i++){
				Map<String,Object> attrMap=new HashMap<String,Object>();
				JSONObject item = (JSONObject) json_listdata.get(i);
				Map<String,Object> map=JSON.parseObject(item.toJSONString());
				listdata.add(map);
			}
		}
		return listdata;
	}

	/**取listdata数据数组，解析失败返回null*/
	public static List<Map<String,Object>> getDataFromServer(String jsonData){
		if(jsonData==null||jsonData.length()==0)
			return null;
		try{
			// Any failure, including a missing listdata key or a non-object element, is caught and
			// printed and gives null, so callers cannot tell bad input from empty input.
			JSONObject json = JSONObject.parseObject(jsonData);
			Object listdataz = json.get("listdata");
			String listdatastirng=listdataz.toString();
			JSONArray json_listdata = JSONArray.parseArray(listdatastirng);
			List<Map<String,Object>> listdata=new ArrayList<Map<String,Object>>();
			Map<String,Object> attrMap=new HashMap<String,Object>();
			for(int i=0;i<json_listdata.size();i++){
				attrMap=new HashMap<String,Object>();
				JSONObject item = (JSONObject) json_listdata.get(i);
				Map<String,Object> map = JSON.parseObject(item.toJSONString());
				listdata.add(map);
			}
			return listdata;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**取listdata数据数组，不捕获异常*/
	public static List<Map<String,Object>> getDataFromServerDisu(String jsonData){
		// Same steps as getDataFromServer(String), but failures propagate: a missing listdata key
		// throws NullPointerException and malformed JSON throws from fastjson.
		if(jsonData==null||jsonData.length()==0)
			return null;
		JSONObject json = JSONObject.parseObject(jsonData);
		Object listdataz = json.get("listdata");
		String listdatastirng=listdataz.toString();
		JSONArray json_listdata = JSONArray.parseArray(listdatastirng);
		List<Map<String,Object>> listdata=new ArrayList<Map<String,Object>>();
		Map<String,Object> attrMap=new HashMap<String,Object>();
		for(int i=0;i<json_listdata.size();i++){
			attrMap=new HashMap<String,Object>();
			JSONObject item = (JSONObject) json_listdata.get(i);
			Map<String,Object> map = JSON.parseObject(item.toJSONString());
			listdata.add(map);
		}
		return listdata;
	}
	/**解析JSON数组字符串**/
	public static List<Map<String,Object>> getDataFromServerMap(String jsonData){
		// Expects a top-level JSON array rather than an object; for example "[{'a':1}]" yields one
		// map with key a. An empty array gives an empty list, not null.
		if(jsonData==null||jsonData.length()==0)
			return null;
		JSONArray json_listdata = JSONArray.parseArray(jsonData);
		List<Map<String,Object>> listdata=new ArrayList<Map<String,Object>>();
		Map<String,Object> attrMap=new HashMap<String,Object>();
		for(int i=0;i<json_listdata.size();i++){
			attrMap=new HashMap<String,Object>();
			JSONObject item = (JSONObject) json_listdata.get(i);
			Map<String,Object> map = JSON.parseObject(item.toJSONString());
			listdata.add(map);
		}
		return listdata;
	}

	/**返回一个分页数据*/
	public static Map<String,Object> getDataPage(String jsonData){
		// Returns the pd object as a map. A missing pd is caught and gives null, but malformed
		// outer JSON throws because it is parsed before the try.
		if(jsonData==null||jsonData.length()==0)
			return null;

		JSONObject json = JSONObject.parseObject(jsonData);
		JSONObject jsonz =null;
		try{
			Object listdataz = json.get("pd");
			String listdatastirng=listdataz.toString();
			// Reparsing the text lets pd arrive either as an object or as a string holding JSON.
			jsonz = JSON.parseObject(listdatastirng);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonz;
	}

	/**返回一个普通RESTful风格的JSON数据集**/
	public static Map<String,Object> getJsonData(String jsonData){
		if(jsonData==null||jsonData.length()==0)
			return null;
		// JSONObject is itself a Map, so the parsed object is returned directly with all of its
		// top-level keys.
		Map<String,Object> jsonz =JSONObject.parseObject(jsonData);
		return jsonz;
	}

	/**从服务器获得的JSON数据查找RESTful风格的resultCode**/
	public static String getDataResult(String jsonData) {
		// Returns the top-level result value as text; for the sample in main this is "01". A
		// missing result key throws NullPointerException.
		if(jsonData==null||jsonData.length()==0)
			return null;
		JSONObject json = JSONObject.parseObject(jsonData);
		Object objnum = json.get("result");
		String result = objnum.toString();
		return result;
	}
	/**
	 * Same as getDataResult, but for any top-level key; a numeric value comes back as its decimal
	 * text.
	 */
	public static String getDataResult(String listdata,String key) {
		if(listdata==null||listdata.length()==0)
			return null;
		JSONObject json = JSONObject.parseObject(listdata);
		Object objnum = json.get(key);
		String result = objnum.toString();
		return result;
	}

	/**取gjm字段*/
	public static String getDataGJH(String jsonData){
		// Reads the top-level gjm key as text and throws NullPointerException when it is absent.
		if(jsonData==null||jsonData.length()==0)
			return null;
		JSONObject json = JSONObject.parseObject(jsonData);
		String result = json.get("gjm").toString();
		return result;
	}
	//把对象直接输出为JSON字符串
	public static String createJsonString(Object value) {
		String alibabaJson = JSON.toJSONString(value);
		return alibabaJson;
	}


	/**
	 * Demo run: prints the result field, then reads pd through getDataPage and prints its listdata
	 * array. That array comes back as a JSONArray, so it passes the cast to a List.
	 */
	public static void main(String[] args) {

		// The sample uses single-quoted keys and strings, which fastjson's parser accepts by
		// default.
		String jsonString ="{'pd':{'totalResult':51,'RIGHTS':null,'type':'','STATUS':null,'BZ':null,'ROLE_ID':null,'ATTENTION':8,'city':'','NUMBER':'000000000000000','PHONE':'10000000000','LAST_LOGIN':null,'SFGUID':null,'YEARS':null,'user_id':'','EMAIL':'解决问题','PASSWORD':'<PASSWORD>','SFID':null,'NAME':'测试用户','ATTENTIONED':1,'USER_ID':'3da6c1f4d4fcc1652530953c817f33b2','SFGEEK':null,'IP':null,'ADDRESS':'浪漫主义','LABEL':'烘焙达人,书画达人,极限达人,棋牌达人','PRESENT':'pm','START_TIME':null,'PICHEAD':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-19/073655213d674912b3f92ddf41f75ac1.jpg','VPYCODE':'1445642158078','USERNAME':'测试用户','currentPage':1,'END_TIME':null,'totalPage':11,'listdata':[{'form':'活动','object_id':'ACTIVTY_14a438eb93639f82e54cc8d738bf1a1b','picurl':'http://img.example:1717/jcsh/uploadFiles/uploadImgs/2015-11-02/64301b42f72649a8b0e01e09ed111780.jpg','date':'2015.11.1-2015.11.1','type':'户外','cost':'350','iscollect':'N','createtime':1448159442000,'nnt':'22','title':'温泉度假一日游','address':'青岛港中旅温泉度假村','ispublish':'Y','pichead':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-01/801373d527b44d80bb0f7d4a428f54cb.jpg','user_id':'084b409ecd7fa112033d9fb34ba0252e','ismine':'0','collect':4},{'form':'足迹','object_id':'ZJPK_ef82dd9b0bbdd6518c6366d6ebf6cd0d','picurl':'http://img.example:1717/jcsh/uploadFiles/track/2015-11-22/ZJPK_ef82dd9b0bbdd6518c6366d6ebf6cd0d.jpg','date':'2015-11-22','type':'','cost':'','iscollect':'N','createtime':1448149971000,'nnt':'','title':'测试足迹','address':'','ispublish':'Y','pichead':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-20/d196aa2ea90e40c3a2c03f6817cd80f6.png','user_id':'USSER_ID57a62539f628573fdf629c28795e4a34','ismine':'','collect':0},{'form':'足迹','object_id':'ZJPK_f6c590fb460675e45823d5aacfc5c49f','picurl':'http://img.example:1717/jcsh/uploadFiles/track/2015-11-11/ZJPK_f6c590fb460675e45823d5aacfc5c49f.jpg','date':'2015-11-20','type':'','cost':'','iscollect':'N','createtime':1448005322000,'nnt':'','title':'哇咔咔','address':'','ispublish':'Y','pichead':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-03/4743601e570f4c70949e00818fc3b913.png','user_id':'71b9b4e984e3e5d4175caa8a9f156e9b','ismine':'','collect':null},{'form':'足迹','object_id':'ZJPK_f1d5a7c72128dc41e421f25132e8ceca','picurl':'http://img.example:1717/jcsh/uploadFiles/track/2015-11-18/ZJPK_f1d5a7c72128dc41e421f25132e8ceca.jpg','date':'2015-11-20','type':'','cost':'','iscollect':'N','createtime':1448004815000,'nnt':'','title':null,'address':'','ispublish':'Y','pichead':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-20/049b51dcbbce4faabc79ae2aadabdc20.jpg','user_id':'USSER_IDb1cfcabb1caa0b4ab651cc8a4197cab1','ismine':'','collect':1},{'form':'攻略','object_id':'GLPK_c8c56968de5d9a09284c01edd6a79a94','picurl':'http://img.example:1717/jcsh/uploadFiles/raideruploadImgs/2015-11-19/f98f1e7bf0fa4ec99fefb5b544a17967.jpg','date':'2015-10-27','type':'朝拜游, 摄影游','cost':'1576','iscollect':'N','createtime':1447914923000,'nnt':'12','title':'测试1','address':'','ispublish':'Y','pichead':'http://img.example:1717/jcsh/uploadFiles/useruploadImgs/2015-11-19/27a03413826a4511bb34e275514cdf38.jpg','user_id':'USSER_ID8c9291cca740902be3e6ea442f0620f2','ismine':'','collect':1}]},'result':'01'}";
		String result=getDataResult(jsonString);
		System.out.println(result);

		Map<String, Object> listPage = getDataPage(jsonString);

		List<Map<String, Object>> listdata =(List<Map<String, Object>>) listPage.get("listdata");
		System.out.println(listdata);

	}

}
