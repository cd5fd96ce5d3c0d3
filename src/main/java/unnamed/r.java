package unnamed;

// decoded modbus reply
public class r {
	String f;
	long[] v;
	int s, n, u;

	public r(String function, long[] values, int firstAddress, int count, int unitId) {
		f = function;
		v = values;
		s = firstAddress;
		n = count;
		u = unitId;
	}

	public String a() {
		return f;
	}

	public long[] a_3() {
		return v;
	}

	public int a_4() {
		return s;
	}

	public int b() {
		return n;
	}

	public int c() {
		return u;
	}
}
