/*
 * Turns a raw HashMap into a JSON-like string with single-quoted keys and values, written in the
 * map's iteration order.
 */
package com.obrarex.jiqing;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap 转 json，键和值用单引号括起：{'key':'value',...}
 */
public class HashMapToJson {
	public static String hashMapToJson(HashMap map) {
		StringBuilder json = new StringBuilder("{");
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// The length is 1 only before the first entry is written, so every entry except the
			// first gets a comma in front of it.
			if (json.length() > 1) {
				json.append(',');
			}
			// Keys and values are appended through their string form, so a null key or value is
			// written as 'null'.
			json.append('\'').append(entry.getKey()).append("':'").append(entry.getValue()).append('\'');
		}
		return json.append('}').toString();
	}
}
