/*
 * Supplies a hard-coded two-level destination catalogue of four provinces and the cities under
 * each. Each entry is a DistanceMessage holding a name, the same code string, and an image path
 * under assets/city/img. getProvince() returns the top level, and passing one of those names back
 * to getProvince(String) returns that province's cities. The static name arrays are the only
 * fields, and their indexes tie the two methods together.
 */
package com.ralbetor.weipinyou.data;

import com.ralbetor.weipinyou.beans.DistanceMessage;

import java.util.ArrayList;
import java.util.List;

public class DistanceData {

	/**
	 * Order matters: both methods address entries by index, so reordering this array changes which
	 * name each branch and icon belongs to.
	 */
	private static String[] provinces = { "大都会", "山东", "海南","四川" };

	
	private static String[] daduhuicitys = { "北京", "上海", "香港", "澳门",
		"重庆","天津"};
	
	private static String[] shandongcitys = { "青岛", "济南", "泰山", "威海",
		"烟台","蓬莱","日照","曲阜"};
	
	private static String[] sichuancitys = {"成都","九寨沟"};
	
	private static String[] hainancitys = {"海口","三亚","西沙群岛","五指山"};

	/**
	 * Builds a new list on every call, so callers may modify it without affecting later results.
	 * It always holds exactly four entries, in the order of provinces.
	 */
	public static List<DistanceMessage> getProvince() {
		 List<DistanceMessage> list = new ArrayList<DistanceMessage>();
		
		DistanceMessage p1 = new DistanceMessage(provinces[0], "370200000000","assets/city/img/dadushi/s_dadushi.png");
		DistanceMessage  p2 = new DistanceMessage(provinces[1], "370200000000","assets/city/img/shandong/s_shandong.png");
		DistanceMessage  p3 = new DistanceMessage(provinces[2], "370200000000","assets/city/img/hainan/s_hainan.png");
		DistanceMessage  p4 = new DistanceMessage(provinces[3], "370200000000","assets/city/img/sichuan/c_chengdu.png");
		
		list.add(p1);
		list.add(p2);
		list.add(p3);
		list.add(p4);
		return list;
	}

	/**
	 * The comparison is written as provinces[i].equals(province), so a null or unknown name
	 * matches no branch and returns an empty list instead of throwing. For example, passing "山东"
	 * returns eight entries, from "青岛" through "曲阜" in array order. Passing "四川" returns two.
	 */
	public static List<DistanceMessage> getProvince(String province) {
		// Logs the requested name to standard output on every call.
		System.out.println("province"+province);
		List<DistanceMessage> list = new ArrayList<DistanceMessage>();
		//大都会
		if(provinces[0].equals(province)){
			// Each city keeps its position in the matching city array, and its image sits in that
			// province's folder.
			DistanceMessage p1 = new DistanceMessage(daduhuicitys[0], "370200000000","assets/city/img/dadushi/c_beijing.png");
			DistanceMessage p2 = new DistanceMessage(daduhuicitys[1], "370200000000","assets/city/img/dadushi/c_shanghai.png");
			DistanceMessage p3 = new DistanceMessage(daduhuicitys[2], "370200000000","assets/city/img/dadushi/c_xianggang.png");
			DistanceMessage p4 = new DistanceMessage(daduhuicitys[3], "370200000000","assets/city/img/dadushi/c_aomen.png");
			DistanceMessage p5 = new DistanceMessage(daduhuicitys[4], "370200000000","assets/city/img/dadushi/c_chongqing.png");
			DistanceMessage p6 = new DistanceMessage(daduhuicitys[5], "370200000000","assets/city/img/dadushi/c_tianjin.png");
			list.add(p1);
			list.add(p2);
			list.add(p3);
			list.add(p4);
			list.add(p5);
			list.add(p6);
		}else if (provinces[1].equals(province)){
			///山东
			DistanceMessage p1 = new DistanceMessage(shandongcitys[0], "370200000000","assets/city/img/shandong/c_qingdao.png");
			DistanceMessage p2 = new DistanceMessage(shandongcitys[1], "370200000000","assets/city/img/shandong/c_jinan.png");
			DistanceMessage p3 = new DistanceMessage(shandongcitys[2], "370200000000","assets/city/img/shandong/c_taian.png");
			DistanceMessage p4 = new DistanceMessage(shandongcitys[3], "370200000000","assets/city/img/shandong/c_weihai.png");
			DistanceMessage p5 = new DistanceMessage(shandongcitys[4], "370200000000","assets/city/img/shandong/c_yantai.png");
			DistanceMessage p6 = new DistanceMessage(shandongcitys[5], "370200000000","assets/city/img/shandong/c_penglai.png");
			DistanceMessage p7 = new DistanceMessage(shandongcitys[6], "370200000000","assets/city/img/shandong/c_rizhao.png");
			DistanceMessage p8 = new DistanceMessage(shandongcitys[7], "370200000000","assets/city/img/shandong/c_qufu.png");
			list.add(p1);
			list.add(p2);
			list.add(p3);
			list.add(p4);
			list.add(p5);
			list.add(p6);
			list.add(p7);
			list.add(p8);
		}else if (provinces[2].equals(province)){
			//海南
			DistanceMessage p1 = new DistanceMessage(hainancitys[0], "370200000000","assets/city/img/hainan/c_haikou.png");
			DistanceMessage p2 = new DistanceMessage(hainancitys[1], "370200000000","assets/city/img/hainan/c_sanya.png");
			DistanceMessage p3 = new DistanceMessage(hainancitys[2], "370200000000","assets/city/img/hainan/c_xishaqundao.png");
			DistanceMessage p4 = new DistanceMessage(hainancitys[3], "370200000000","assets/city/img/hainan/c_wuzhishan.png");
			list.add(p1);
			list.add(p2);
			list.add(p3);
			list.add(p4);
		}else if (provinces[3].equals(province)){
			//四川
			DistanceMessage p1 = new DistanceMessage(sichuancitys[0], "370200000000","assets/city/img/sichuan/c_chengdu.png");
			DistanceMessage p2 = new DistanceMessage(sichuancitys[1], "370200000000","assets/city/img/sichuan/c_jiuzhaigou.png");
			list.add(p1);
			list.add(p2);
		}
		
		// Returns a fresh list, which is empty when nothing matched.
		return list;
	}


}
