package cn.velvofen.app.other.utils;

public class StringConfig {

	/**
	 * 如果text字符长度大于length裁剪 ，添加“...”, 否则不变
	 * @param length 字符串要裁剪的长度
	 */
	public static String getSubString(String text,int length){
		// For example, "abcdef" with length 4 gives "abcd...". Null is returned unchanged.
		if(text!=null && text.length()>length){
			text=text.substring(0, length)+"...";
		}
		return text;
	}
}
