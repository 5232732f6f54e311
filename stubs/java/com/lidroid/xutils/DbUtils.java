// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite database. An entity class gets a table named after it, with an auto-increment
 * column for its field "id" and a column for each other non-static, non-transient field (String,
 * int/Integer, long/Long, boolean/Boolean).
 */
public class DbUtils {

	private static DbUtils instance;

	private final Context app;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase("local.db", Context.MODE_PRIVATE, null);
	}

	/** One instance per application. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app)
			instance = new DbUtils(app);
		return instance;
	}

	/** The first row, or null when there is none. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		try {
			createTable(type);
			try (Cursor c = db.rawQuery("SELECT * FROM " + type.getSimpleName() + " LIMIT 1", null)) {
				if (!c.moveToFirst())
					return null;
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object entity = constructor.newInstance();
				read(c, field(type, "id"), entity);
				for (Field f : columns(type))
					read(c, f, entity);
				return (T) entity;
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/** Updates the row with the entity's id; inserts it when there is none and writes the new id back. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		try {
			createTable(entity.getClass());
			if (updateRow(entity, columns(entity.getClass())) > 0)
				return;
			List<Field> fields = columns(entity.getClass());
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (Field f : fields) {
				names.append(names.length() > 0 ? "," : "").append(f.getName());
				marks.append(marks.length() > 0 ? ",?" : "?");
			}
			long id = execute("INSERT INTO " + entity.getClass().getSimpleName() + " (" + names + ") VALUES ("
					+ marks + ")", values(entity, fields), true);
			Field idField = field(entity.getClass(), "id");
			Class<?> t = idField.getType();
			idField.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/** Updates the given columns (all when none are given) of the row with the entity's id. */
	public synchronized void update(Object entity, String... columnNames) throws DbException {
		try {
			createTable(entity.getClass());
			List<Field> fields = columns(entity.getClass());
			if (columnNames.length > 0) {
				fields = new ArrayList<Field>();
				for (String name : columnNames)
					fields.add(field(entity.getClass(), name));
			}
			updateRow(entity, fields);
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/** Runs the given query; never null. */
	public synchronized List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
		List<DbModel> models = new ArrayList<DbModel>();
		try (Cursor c = db.rawQuery(sqlInfo.getSql(), null)) {
			while (c.moveToNext())
				models.add(new DbModel(c));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		return models;
	}

	private void createTable(Class<?> type) {
		if (tables.contains(type))
			return;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type))
			sql.append(", ").append(f.getName());
		db.execSQL(sql.append(")").toString());
		tables.add(type);
	}

	/** Rows changed: 0 when the entity has no id yet or its row is missing. */
	private int updateRow(Object entity, List<Field> fields) throws ReflectiveOperationException {
		Object id = field(entity.getClass(), "id").get(entity);
		if (id == null || ((Number) id).longValue() == 0)
			return 0;
		StringBuilder sql = new StringBuilder("UPDATE " + entity.getClass().getSimpleName() + " SET ");
		for (int i = 0; i < fields.size(); i++)
			sql.append(i > 0 ? "," : "").append(fields.get(i).getName()).append("=?");
		List<Object> args = values(entity, fields);
		args.add(id);
		return (int) execute(sql.append(" WHERE id=?").toString(), args, false);
	}

	/** Runs an INSERT (returns the new row id) or UPDATE (returns the rows changed). */
	private long execute(String sql, List<Object> args, boolean insert) {
		try (SQLiteStatement st = db.compileStatement(sql)) {
			for (int i = 0; i < args.size(); i++)
				DatabaseUtils.bindObjectToProgram(st, i + 1, args.get(i));
			return insert ? st.executeInsert() : st.executeUpdateDelete();
		}
	}

	private static List<Object> values(Object entity, List<Field> fields) throws IllegalAccessException {
		List<Object> values = new ArrayList<Object>();
		for (Field f : fields)
			values.add(f.get(entity));
		return values;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equals("id"))
				continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void read(Cursor c, Field f, Object entity) throws IllegalAccessException {
		int i = c.getColumnIndex(f.getName());
		if (i < 0 || c.isNull(i))
			return;
		Class<?> t = f.getType();
		if (t == String.class)
			f.set(entity, c.getString(i));
		else if (t == int.class || t == Integer.class)
			f.set(entity, c.getInt(i));
		else if (t == long.class || t == Long.class)
			f.set(entity, c.getLong(i));
		else if (t == boolean.class || t == Boolean.class)
			f.set(entity, c.getInt(i) != 0);
	}
}
