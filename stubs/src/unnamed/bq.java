// Stand-in: the host's NBT compound; values are stored as they are and copied deeply.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class bq extends cb {
	public final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public void a(String key, byte v) { map.put(key, v); }
	public void a(String key, int v) { map.put(key, v); }
	public void a(String key, long v) { map.put(key, v); }
	public void a(String key, double v) { map.put(key, v); }
	public void a(String key, boolean v) { map.put(key, (byte) (v ? 1 : 0)); }
	public void a(String key, String v) { map.put(key, v); }
	public void a(String key, byte[] v) { map.put(key, v); }
	public void a(String key, int[] v) { map.put(key, v); }
	public void a(String key, cb v) { map.put(key, v); }

	public boolean b(String key) {
		return map.containsKey(key);
	}

	/**
	 * Each getter gives its default for a value of another type as well as for a missing key, and
	 * numbers convert between widths; the host throws on a wrong type.
	 */
	private Number num(String key) {
		Object v = map.get(key);
		return v instanceof Number ? (Number) v : 0;
	}

	public byte c(String key) { return num(key).byteValue(); }
	public int e(String key) { return num(key).intValue(); }
	public long f(String key) { return num(key).longValue(); }
	public double h(String key) { return num(key).doubleValue(); }
	public boolean n(String key) { return c(key) != 0; }

	public String i(String key) {
		Object v = map.get(key);
		return v instanceof String ? (String) v : "";
	}

	public byte[] j(String key) {
		Object v = map.get(key);
		return v instanceof byte[] ? (byte[]) v : new byte[0];
	}

	public int[] k(String key) {
		Object v = map.get(key);
		return v instanceof int[] ? (int[]) v : new int[0];
	}

	public bq l(String key) {
		Object v = map.get(key);
		return v instanceof bq ? (bq) v : new bq();
	}

	public by m(String key) {
		Object v = map.get(key);
		return v instanceof by ? (by) v : new by();
	}

	@Override
	public cb b() {
		bq copy = new bq();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			if (v instanceof cb)
				v = ((cb) v).b();
			else if (v instanceof byte[])
				v = ((byte[]) v).clone();
			else if (v instanceof int[])
				v = ((int[]) v).clone();
			copy.map.put(e.getKey(), v);
		}
		return copy;
	}
}
