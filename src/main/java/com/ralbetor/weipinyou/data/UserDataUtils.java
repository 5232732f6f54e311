/*
 * Loads the first stored UserLocalData row through xUtils DbUtils and sets its head-picture path
 * to a fixed file under the app's data directory.
 */
package com.ralbetor.weipinyou.data;

import android.content.Context;

import cn.velvofen.app.util.UserLocalData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

public class UserDataUtils {
	
	public static UserLocalData initData(Context context){
		DbUtils db = DbUtils.create(context);
		UserLocalData userLocalData=null;
		try {
			userLocalData = db.findFirst(Selector.from(UserLocalData.class));
			// no stored user yet
			if (userLocalData == null) {
				return null;
			}
			// getFilesDir().getParent() is the app data directory, so the path becomes that
			// directory plus personal/head_pic.jpg. It is set whether or not the file exists.
			String realImgPath = context.getFilesDir().getParent() +File.separator+
			"personal"+File.separator+"head_pic.jpg";
			userLocalData.setHeadPicPath(realImgPath);
		} catch (DbException e) {
			// If the query throws, userLocalData is still null, so the method returns null, as it
			// does when no row exists.
			e.printStackTrace();
		}
		return userLocalData;
	}

}
