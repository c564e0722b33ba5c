package cn.lordatix.jtgb.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Utility Class: A collection of static methods dealing with common JSON operations.
 */
public class JSONUtil {

	private static String TAG = JSONUtil.class.getName();

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private JSONUtil() {
	}

	/**
	 * Converts a JSONArray to a List
	 *
	 * @param jsonArray JSONArray to convert
	 * @return List
	 */
	public static List<Object> toArrayList(JSONArray jsonArray) {

		int count = jsonArray.length(); // get totalCount of elements
		List<Object> list = new ArrayList<Object>(count);

		Object obj;
		for (int i = 0; i < count; i++) {
			obj = jsonArray.opt(i);
			list.add(toJavaObject(obj));
		}
		return list;
	}

	/**
	 * Convert a JSONObject to a Map
	 *
	 * @param jsonObject JSONObject to convert
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toHashMap(JSONObject jsonObject) {

		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<?> iter = jsonObject.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object value = jsonObject.opt(key);
			map.put(key, toJavaObject(value));
		}
		return map;
	}

	/**
	 * Run Java toArrayList conversion on JSON
	 *
	 * @param jsonArray the string to convert to a JSONArray (if appropriate)
	 * @return List
	 */
	public static List<Object> toArrayList(String jsonArray) {

		if (TextUtils.isEmpty(jsonArray)) {
			return null;
		}

		List<Object> list = null;
		try {
			final JSONArray arr = new JSONArray(jsonArray);
			list = toArrayList(arr);

		} catch (JSONException e) {
			Log.w(TAG, e.getLocalizedMessage(), e);
			list = new ArrayList<Object>();
		}
		return list;
	}

	/**
	 * Run Java toHashMap conversion on JSON
	 *
	 * @param jsonObject the string to convert to a JSONObject (if appropriate)
	 * @return Map
	 */
	public static Map<String, Object> toHashMap(String jsonObject) {

		if (TextUtils.isEmpty(jsonObject)) {
			return null;
		}
		Map<String, Object> map = null;
		try {
			final JSONObject obj = new JSONObject(jsonObject);
			map = toHashMap(obj);

		} catch (JSONException e) {
			Log.w(TAG, e.getLocalizedMessage(), e);
			map = new HashMap<String, Object>();
		}
		return map;
	}

	/**
	 * Convert JSONArray to a List and JSONObject to a Map
	 *
	 * @param o the Java object to convert (as appropriate)
	 * @return Object the converted object
	 */
	public static Object toJavaObject(Object o) {

		if (o instanceof JSONArray) {
			o = toArrayList((JSONArray) o);
		} else if (o instanceof JSONObject) {
			o = toHashMap((JSONObject) o);
		}
		return o;
	}

	/**
	 * Convert a Java Map to a JSONObject.
	 *
	 * @param map The Map to convert.
	 * @return The JSONObject
	 * @throws JSONException
	 */
	static public JSONObject fromJavaMap(final Map<?, ?> map) throws JSONException {

		JSONObject mapJson = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			value = fromJavaObject(value);
			mapJson.putOpt(entry.getKey().toString(), value);
		}
		return mapJson;
	}

	/**
	 * Convert a Java List to a JSONArray.
	 *
	 * @param list The List to convert.
	 * @return The JSONArray
	 * @throws JSONException
	 */
	static public JSONArray fromJavaList(List<?> list) throws JSONException {

		JSONArray listJson = new JSONArray();
		for (Object obj : list) {
			listJson.put(fromJavaObject(obj));
		}
		return listJson;
	}

	/**
	 * Convert a Java Object (only Map and List supported) to a JSONArray or JSONObject.
	 *
	 * @param o The Object to convert.
	 * @return The JSONArray or JSONObject
	 * @throws JSONException
	 */
	static public Object fromJavaObject(Object o) throws JSONException {

		if (o instanceof Map) {
			o = fromJavaMap((Map<?, ?>) o);
		} else if (o instanceof List) {
			o = fromJavaList((List<?>) o);
		}
		return o;
	}
}
