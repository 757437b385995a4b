/*
 * Maps JSON onto plain classes by field name. bindData parses the text and calls bind, which
 * creates the instance and fills each field through convert; convert recurses for nested objects
 * and list items. getValue reads a single key as text.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON与实体类之间按字段名绑定
 */
public class JsonUtils {

	/**
	 * 把JSON对象按字段名填入新建的clazz实例（String、int、嵌套对象和List字段）
	 *
	 * @return 无法绑定时返回null
	 */
	public static <T> T bindData(String json, Class<T> clazz) {
		try {
			return bind(new JSONObject(json), clazz);
		} catch (Exception e) {
			LogDebugger.error("JsonUtils", "bindData " + clazz.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * @return key对应的值；没有该key或json无法解析时返回null
	 */
	public static String getValue(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// isNull is true for both a missing key and a JSON null. Other values are turned into
			// text, so a number 0 comes back as "0".
			return obj.isNull(key) ? null : obj.get(key).toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> T bind(JSONObject json, Class<T> clazz) throws Exception {
		Constructor<T> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		T obj = constructor.newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			// Static fields are skipped, and so are keys that are missing or null, which leaves
			// those fields at their defaults.
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			// Any exception thrown here or in convert escapes to bindData, which logs it and
			// returns null for the whole object.
			field.set(obj, convert(json.get(field.getName()), field.getType(), field.getGenericType()));
		}
		return obj;
	}

	private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
		if (type == String.class) {
			return value.toString();
		} else if (type == int.class || type == Integer.class) {
			// The value is converted through its text, so 1.5 or "abc" throws
			// NumberFormatException and the whole bind fails.
			return Integer.valueOf(value.toString());
		} else if (List.class.isAssignableFrom(type)) {
			// A List field must declare its element type, e.g. List<ExtendAccs>, and each array
			// item is converted to that type.
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), itemType, itemType));
			}
			return list;
		}
		// Any other field type is treated as a nested object; a boolean field, for example, ends
		// in a ClassCastException.
		return bind((JSONObject) value, type);
	}
}
