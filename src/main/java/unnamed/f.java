package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

// modbus request: one read of count values from firstAddress for one unit
public class f {
	int u, s, k;
	String g;
	d l;
	c p;
	PropertyChangeSupport h = new PropertyChangeSupport(this);

	public f(int nodeIndex, int unitId) {
		u = unitId;
	}

	public void a(d link) {
		l = link;
	}

	public void a(PropertyChangeListener e) {
		h.addPropertyChangeListener(e);
	}

	public void b(PropertyChangeListener e) {
		h.removePropertyChangeListener(e);
	}

	public void a(String function, int firstAddress, int count) {
		g = function;
		s = firstAddress;
		k = count;
	}

	// registers this request to the poller
	public void a(c poller) {
		p = poller;
		p.a(this);
	}

	public void a_4() {
		p.b(this);
	}

	public d a_3() {
		return l;
	}

	public int a() {
		return u;
	}

	// polls once and fires the decoded reply
	void c() {
		String e = "VALUE";
		long[] v = new long[k];
		if (!l.isConnected())
			e = "NO_TCP_CNX";
		else
			try {
				v = l.c(g, u, s, k);
			} catch (Exception x) {
				e = "COM_ERROR";
			}
		h.firePropertyChange(e, null, new r(g, v, s, k, u));
	}
}
