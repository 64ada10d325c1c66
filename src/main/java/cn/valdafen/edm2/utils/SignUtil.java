/*
 * Builds request signatures: the keys of a JSON object are sorted, lower-cased and joined as
 * key=value pairs, the value of suuid is appended, and the MD5 of that string is the signature.
 * sign(JSONObject) returns the upper-cased digest, while sign(String) adds the digest under
 * "wd_sign" and returns the new JSON text. A separate helper makes random alphanumeric strings.
 */
package cn.valdafen.edm2.utils;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SignUtil {
	private static String suuid = "SIGN_SECRET_PLACEHOLDER";
	//传入需要签名的json对象，返回签名
	public static String sign(JSONObject jObj) {
		if (jObj == null)
			return "";

		String baseString = getBaseString(jObj);
		return MD5Util.MD5Encode(baseString, "").toUpperCase();
	}

	//传入需要签名的json字符串，返回处理完签名的字符串
	public static String sign(String sData) {
		JSONObject jObj = JSONObject.fromObject(sData);
		if (jObj == null)
			return "";

		jObj.put("wd_sign", MD5Util.MD5Encode(getBaseString(jObj), ""));
		return jObj.toString();
	}

	private static String getBaseString(JSONObject jObj) {
		// Removes "sign" from the caller's own object before hashing, so the object passed in is
		// changed.
		if(jObj.containsKey("sign"))
			jObj.remove("sign");
		Map params = sortJSONObject(jObj);
		String ret = "";

		int count = 0;
		for(Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
			String key = (String)iterator.next();
			Object val = params.get(key);
			if(val == null) {
				continue;
			}
			// Nested maps and lists are written as their JSON text; e.g. {"B":1,"a":"x"} becomes
			// "b=1&a=x" followed by suuid.
			if(count > 0)
				ret += "&";
			if(val instanceof Map || val instanceof List) {
				ret += String.format("%s=%s", key, (val instanceof List ? JSONArray.fromObject(val) : JSONObject.fromObject(val)).toString());
				count++;
				continue;
			}
			ret += String.format("%s=%s", key, val.toString());
			count++;
		}

		ret += suuid;
		return ret;
	}

	@SuppressWarnings("unchecked")
	private static LinkedHashMap<String, Object> sortJSONObject(JSONObject jObj) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();

		Set sortedSet = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			sortedSet = (Set<String>)jObj.keySet().stream().sorted(Comparator.comparing(String::toString)).collect(Collectors.toCollection(LinkedHashSet::new));
		else
			sortedSet = new TreeSet<String>(jObj.keySet());

		for(Iterator iterator = sortedSet.iterator(); iterator.hasNext();) {
			String key = (String)iterator.next();
			Object val = jObj.get(key);

			if(val == null)
				continue;

			// Keys are sorted before lowercasing, so uppercase names come first; two keys that are
			// equal after lowercasing share one slot, which holds the later value.
			String key2 = key.toLowerCase();
			if(val instanceof JSONObject) {
				map.put(key2, sortJSONObject((JSONObject)val));
				continue;
			}
			if(val instanceof JSONArray) {
				// Below Android N, array values are not added to the map, so they never enter the
				// base string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					map.put(key2, ((JSONArray)val).stream().map(a -> a instanceof JSONObject ? sortJSONObject((JSONObject)a) : a).collect(Collectors.toList()));
				continue;
			}

			map.put(key2, val);
		}
		return map;
	}

	public static String generateSecureRandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

		// Each character is drawn uniformly from 62 letters and digits; a negative length makes
		// the StringBuilder constructor throw.
		for (int i = 0; i < length; i++) {
			int index = random.nextInt(characters.length());
			char randomChar = characters.charAt(index);
			sb.append(randomChar);
		}

		return sb.toString();
	}
}
