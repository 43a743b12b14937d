package org.eclipse.rtsc.xdctools.model.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a model id into its segments: names separated by '.' or '/', and indexes or keys in
 * brackets, e.g. "pkg.Mod.map[\"a b\"].x" or "pkg.Mod.arr[2]" → {"pkg", "Mod", "map", "a b", "x"},
 * {"pkg", "Mod", "arr", "2"}. {@link #getQualName(String, String)} joins a segment back onto an id.
 */
public class ModelIdParser {

	/**
	 * @throws IllegalArgumentException for null or empty ids, empty segments, unclosed brackets or
	 *                                  quotes
	 */
	public String[] parse(String id) {
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("empty id");
		}
		List<String> segments = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int i = 0;
		int n = id.length();
		boolean afterBracket = false;
		while (i < n) {
			char c = id.charAt(i);
			if (c == '.' || c == '/') {
				if (cur.length() == 0 && !afterBracket) {
					throw new IllegalArgumentException("empty segment in " + id);
				}
				if (cur.length() > 0) {
					segments.add(cur.toString());
					cur.setLength(0);
				}
				afterBracket = false;
				i++;
				if (i == n) {
					throw new IllegalArgumentException("empty segment in " + id);
				}
			} else if (c == '[') {
				if (cur.length() > 0) {
					segments.add(cur.toString());
					cur.setLength(0);
				} else if (!afterBracket && segments.isEmpty()) {
					throw new IllegalArgumentException("index without a name in " + id);
				}
				int close;
				String key;
				if (i + 1 < n && (id.charAt(i + 1) == '"' || id.charAt(i + 1) == '\'')) {
					char q = id.charAt(i + 1);
					int end = id.indexOf(q, i + 2);
					if (end < 0 || end + 1 >= n || id.charAt(end + 1) != ']') {
						throw new IllegalArgumentException("unclosed key in " + id);
					}
					key = id.substring(i + 2, end);
					close = end + 1;
				} else {
					close = id.indexOf(']', i);
					if (close < 0) {
						throw new IllegalArgumentException("unclosed index in " + id);
					}
					key = id.substring(i + 1, close).trim();
					if (key.length() == 0) {
						throw new IllegalArgumentException("empty index in " + id);
					}
				}
				segments.add(key);
				afterBracket = true;
				i = close + 1;
			} else {
				if (afterBracket) {
					throw new IllegalArgumentException("name after an index without '.' in " + id);
				}
				cur.append(c);
				i++;
			}
		}
		if (cur.length() > 0) {
			segments.add(cur.toString());
		}
		return segments.toArray(new String[segments.size()]);
	}

	/**
	 * The id of a child: "parent.local" for a name, "parent[2]" for an index, "parent[\"a b\"]" for
	 * any other key; just the local name when there is no parent id.
	 */
	public static String getQualName(String parentQual, String local) {
		if (parentQual == null || parentQual.length() == 0) {
			return local;
		}
		if (local == null) {
			return parentQual;
		}
		if (local.matches("\\d+")) {
			return parentQual + "[" + local + "]";
		}
		if (local.matches("[A-Za-z_$][A-Za-z0-9_$#]*")) {
			return parentQual + "." + local;
		}
		return parentQual + "[\"" + local + "\"]";
	}
}
