package unnamed;

import java.util.Vector;

// poller: runs each registered request every rate ms
public class c implements Runnable {
	Vector v = new Vector();
	Thread t;
	int r, l, mn, mx, k;

	public void a(int rate) {
		r = rate;
	}

	public int a() {
		return r;
	}

	// registers a request
	public void a(f request) {
		v.addElement(request);
	}

	public void b(f request) {
		v.removeElement(request);
	}

	// begin
	public void b_2() {
		k = mx = 0;
		t = new Thread(this);
		t.start();
	}

	// end, waits for the current cycle
	public void a_4() {
		Thread x = t;
		t = null;
		try {
			x.interrupt();
			x.join();
		} catch (Exception e) {
		}
	}

	public void run() {
		while (t == Thread.currentThread()) {
			long s = System.currentTimeMillis();
			Object[] g = v.toArray();
			for (int i = 0; i < g.length; i++)
				((f) g[i]).c();
			l = (int) (System.currentTimeMillis() - s);
			if (k++ == 0 || l < mn)
				mn = l;
			if (l > mx)
				mx = l;
			try {
				Thread.sleep(Math.max(0, r - l));
			} catch (InterruptedException e) {
			}
		}
	}

	// last cycle
	public int a_3() {
		return l;
	}

	// shortest cycle
	public int b() {
		return mn;
	}

	// longest cycle
	public int c_2() {
		return mx;
	}
}
