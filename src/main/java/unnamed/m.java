package unnamed;

import com.ghgande.j2mod.modbus.Modbus;

// tcp connection to the devices
public class m {
	d l;

	// makes the link for host[:port] and tries to connect
	public void a(String tcpAddress) {
		int k = tcpAddress.indexOf(':');
		l = new d(k < 0 ? tcpAddress : tcpAddress.substring(0, k), k < 0 ? Modbus.DEFAULT_PORT : Integer.parseInt(tcpAddress.substring(k + 1)));
		b();
	}

	public d a() {
		return l;
	}

	public void a_3() {
		l.disconnect();
	}

	// reconnects, failures are reported by the requests
	public void b() {
		try {
			l.disconnect();
			l.connect();
		} catch (Exception e) {
		}
	}
}
