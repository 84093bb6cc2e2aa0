// Stand-in for the host.
package org.prinevik.apps.app.service;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonApiUtil {

	public static Object toObject(Object json) {
		if (json instanceof JSONObject) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String key : ((JSONObject) json).keySet()) {
				map.put(key, toObject(((JSONObject) json).get(key)));
			}
			return map;
		} else if (json instanceof JSONArray) {
			Object[] array = new Object[((JSONArray) json).length()];
			for (int i = 0; i < array.length; i++) {
				array[i] = toObject(((JSONArray) json).get(i));
			}
			return array;
		}
		return JSONObject.NULL.equals(json) ? null : json;
	}

	public static Object getObjectFromMap(String path, Map object) {
		Object value = object;
		for (String name : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map) value).get(name);
		}
		return value;
	}

	public static String replaceParam(String text, Map<String, String> params) {
		if (text != null && params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				text = text.replace("{" + param.getKey() + "}", param.getValue() == null ? "" : param.getValue());
			}
		}
		return text;
	}
}
