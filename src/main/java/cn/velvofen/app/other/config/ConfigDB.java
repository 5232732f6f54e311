/*
 * Returns the config token, taking the cached Config.token when it is non-empty. Otherwise it
 * reads every value in the property table into that cache.
 */
package cn.velvofen.app.other.config;

import android.content.Context;

import cn.velvofen.app.util.Config;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ConfigDB {
	public static String getConfigToken(Context ctx){
		if(Config.token != null && !Config.token.equals("")){
			return Config.token;
		}else{
			DbUtils db = DbUtils.create(ctx);
			SqlInfo sql = new SqlInfo();
			sql.setSql(" select key,value from property");
			List<DbModel> dbModels;
			DbModel dbmodel;

			try {
				dbModels = db.findDbModelAll(sql);
				// Each non-null row overwrites the token, so the value of the last such row is
				// kept. For example, rows A then B leave B's value.
				for(int i=0;i<dbModels.size();i++){
					dbmodel=dbModels.get(i);
					if(dbmodel!=null){
						Config.token = dbmodel.getString("value");	
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// With no rows, or after a DbException, the previous Config.token is returned
			// unchanged.
			return Config.token;
		}
	}
}
