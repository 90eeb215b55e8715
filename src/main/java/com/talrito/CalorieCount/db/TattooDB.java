package com.talrito.CalorieCount.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrito.CalorieCount.CalorieCountApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A lasting key/value store in its own database file: each value is kept as a serialized object
 * under its key and its class, so one key can hold a value of each class. Values that are not
 * Serializable are not stored (logged).
 */
public class TattooDB
{
	private static final String TAG = "TattooDB";
	private static final String DB_NAME = "tattoo.db";

	private static SQLiteDatabase db = null;

	private static synchronized SQLiteDatabase getDatabase()
	{
		if (db == null)
		{
			db = CalorieCountApplication.getInstance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists tattoo (key text not null, type text not null, value blob, primary key (key, type))");
		}
		return db;
	}

	/**
	 * Null when nothing of this class is stored under the key.
	 */
	public <T> T get(String key, Class<T> type)
	{
		T value = null;
		Cursor cursor = getDatabase().rawQuery("select value from tattoo where key = ? and type = ?", new String[] { key, type.getName() });
		if (cursor.moveToFirst())
		{
			try {
				value = type.cast(new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject());
			} catch (Exception e) {
				Log.e(TAG, "cannot read " + type.getName() + " " + key, e);
			}
		}
		cursor.close();
		return value;
	}

	/**
	 * The values found for the keys, in key order; missing keys are skipped.
	 */
	public <T> List<T> get(String[] keys, Class<T> type)
	{
		ArrayList<T> values = new ArrayList<T>();
		for (String key : keys)
		{
			T value = get(key, type);
			if (value != null)
				values.add(value);
		}
		return values;
	}

	/**
	 * Replaces what is stored under the key for the value's class.
	 */
	public void put(String key, Object value)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			ContentValues row = new ContentValues();
			row.put("key", key);
			row.put("type", value.getClass().getName());
			row.put("value", bytes.toByteArray());
			getDatabase().replace("tattoo", null, row);
		} catch (IOException e) {
			Log.e(TAG, "cannot store " + value.getClass().getName() + " " + key, e);
		}
	}

	/**
	 * Keyed by the date's epoch milliseconds, as CacheByDate keys its days.
	 */
	public void put(Date date, Object value)
	{
		put(Long.toString(date.getTime()), value);
	}

	public void delete(String key, Class<?> type)
	{
		getDatabase().delete("tattoo", "key = ? and type = ?", new String[] { key, type.getName() });
	}
}
