/*
 * Wraps a HashMap from string keys to arbitrary objects that parsers fill and callers read back by
 * key. A missing key reads as null, and a repeated put replaces the earlier value.
 */
package norraren.app.futurepia.messenger.network;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {
	private Map<String, Object> values;

	public ParamMap() {
		values = null;

		values = new HashMap<String, Object>();
	}

	public void put(String key, Object obj) {
		values.put(key, obj);
	}

	public void clear() {
		// values is assigned once in the constructor and never reset, so this check always passes.
		if (values != null) {
			values.clear();
		}
	}

	public Object get(String key) {
		return values.get(key);
	}

	// get under the names some callers use; each returns the stored object for the caller to cast
	public Object getValue(String key) {
		return values.get(key);
	}

	public Object getString(String key) {
		return values.get(key);
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	public Object getList(String key) {
		return values.get(key);
	}

	public Object getField(String key) {
		return values.get(key);
	}

	public Object getLabeled(String key) {
		return values.get(key);
	}
}
