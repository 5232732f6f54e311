// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/** One result row, column name to value. */
public class DbModel {

	private final Map<String, String> values = new HashMap<String, String>();

	/** Copies the cursor's current row. */
	public DbModel(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++)
			values.put(cursor.getColumnName(i), cursor.getString(i));
	}

	public String getString(String columnName) {
		return values.get(columnName);
	}
}
