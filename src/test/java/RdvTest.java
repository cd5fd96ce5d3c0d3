/*
 * Drives the viewer end to end against a local Modbus TCP device whose unit 1 holds register i =
 * i, odd coils set, even discrete inputs set and input registers 1000 + i. Each test builds or
 * opens a viewer, clicks Start and Stop, types into value cells and polls the table until the
 * expected text shows. After each test the polling is stopped and every frame disposed.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ghgande.j2mod.modbus.procimg.ProcessImage;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveType;
import com.sun.net.httpserver.HttpServer;
import com.zentevo.etg.RdvETG;
import com.zentevo.rdelite.Rdv;

public class RdvTest {
	static ProcessImage device;
	Rdv viewer;

	@BeforeClass
	public static void startDevice() throws Exception {
		ModbusDevice.main(new String[] {"5031"});
		// This is the process image of the slave already open on 5031, so tests can read and
		// change device values directly.
		device = ModbusSlaveFactory.getSlave(ModbusSlaveType.TCP, 5031).getProcessImage(1);
	}

	@After
	public void stop() {
		// The viewer is null when a test built none; stopping halts its poll thread before the
		// next test.
		if (viewer != null)
			viewer.adapter.stop();
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	// a viewer whose model has rows of unit 1 given as type:address
	static Rdv viewer(int port, String... rows) throws Exception {
		// A 100 ms rate keeps cycles short enough for the 5-second limit of eventually.
		String xml = "<rde tcpAddress=\"localhost:" + port + "\" rate=\"100\">";
		for (String r : rows)
			xml += "<row name=\"\" unitId=\"1\" type=\"" + r.split(":")[0] + "\" address=\"" + r.split(":")[1] + "\"/>";
		File f = File.createTempFile("rde", ".xml");
		Files.write(f.toPath(), (xml + "</rde>").getBytes());
		Rdv v = new RdvETG();
		// This reload replaces whatever model the constructor read with the temporary document.
		v.model.a(f.toURI().toURL());
		return v;
	}

	static void eventually(Object expected, Callable actual) throws Exception {
		// Retries up to 50 times, 100 ms apart, then asserts once more so that a timeout reports
		// the last value.
		for (int i = 0; i < 50 && !expected.equals(actual.call()); i++)
			Thread.sleep(100);
		assertEquals(expected, actual.call());
	}

	static Object value(Rdv v, int row) {
		return v.table.getValueAt(row, 4);
	}

	static void type(Rdv v, int row, String text) {
		// editCellAt fails unless the adapter is started and the row type is writable.
		assertTrue(v.table.editCellAt(row, 4));
		((JTextField) v.table.getEditorComponent()).setText(text);
		// Stopping the edit passes the text to the table's setValueAt, which writes it to the
		// device.
		v.table.getCellEditor().stopCellEditing();
	}

	static Rdv inside(Frame f) {
		Container c = ((javax.swing.RootPaneContainer) f).getContentPane();
		// Descends through first children until the viewer panel is found, whether it sits in the
		// content pane or inside an applet.
		while (!(c instanceof Rdv))
			c = (Container) c.getComponent(0);
		return (Rdv) c;
	}

	@Test
	public void mainOpensWindowWithTheRowsOfRdeXml() {
		RdvETG.main(new String[0]);
		Frame f = Frame.getFrames()[Frame.getFrames().length - 1];
		assertEquals("RDV ETG 1.0", f.getTitle());
		assertEquals(800, f.getWidth());
		assertEquals(500, f.getHeight());
		Rdv v = inside(f);
		assertEquals(8, v.table.getRowCount());
		assertEquals("value", v.table.getColumnName(4));
		assertEquals("counter swapped", v.table.getValueAt(7, 0));
		assertEquals("int32swap", v.table.getValueAt(7, 3));
	}

	@Test
	public void startPollsEveryTypeStopAndStartAgain() throws Exception {
		viewer = viewer(5031, "register:2", "register:0", "register:1", "register:1", "register:50", "coil:1",
				"discrete input:1", "input register:2", "int32:10", "int32swap:10");
		viewer.startButton.doClick();
		// register 0 to 2 and 50, then one request per other type; Start again changes nothing
		assertEquals("Started, number of requests = 7", viewer.status.getText());
		viewer.startButton.doClick();
		assertEquals("Started, number of requests = 7", viewer.status.getText());
		// int32swap is polled last in a cycle
		eventually(String.valueOf(11 << 16 | 10), () -> value(viewer, 9));
		// Register i holds i, so each register row shows its own address.
		assertEquals("2", value(viewer, 0));
		assertEquals("0", value(viewer, 1));
		assertEquals("1", value(viewer, 3));
		assertEquals("50", value(viewer, 4));
		assertEquals("1", value(viewer, 5));
		assertEquals("0", value(viewer, 6));
		assertEquals("1002", value(viewer, 7));
		// Without swap, the first register, 10, is the high word: 10 << 16 | 11 = 655371.
		assertEquals(String.valueOf(10 << 16 | 11), value(viewer, 8));
		assertTrue(viewer.stats.getText().matches("last cycle \\d+ms, shortest \\d+ms, longest \\d+ms"));
		// A change made directly on the device must reach the table through a later poll.
		device.getRegister(50).setValue(51);
		eventually("51", () -> value(viewer, 4));

		viewer.stopButton.doClick();
		assertEquals("Stopped", viewer.status.getText());
		device.getRegister(50).setValue(52);
		// Three poll periods pass while stopped, and the old value must remain.
		Thread.sleep(300);
		assertEquals("51", value(viewer, 4));
		viewer.startButton.doClick();
		assertEquals("Started, number of requests = 7", viewer.status.getText());
		eventually("52", () -> value(viewer, 4));
	}

	@Test
	public void comErrorsAndReconnect() throws Exception {
		viewer = viewer(5032, "register:0", "register:500");
		viewer.startButton.doClick();
		// Nothing listens on 5032 yet, so the poller reports the missing connection.
		eventually("No TCP connection : trying to reconnect...", () -> viewer.status.getText());
		// Opening a device on 5032 lets the reconnect succeed.
		ModbusDevice.main(new String[] {"5032"});
		eventually("0", () -> value(viewer, 0));
		// The device has only 100 registers, so the read at 500 fails and its cell shows the error
		// text.
		eventually("?????", () -> value(viewer, 1));
		assertEquals("Com Error for unitId: 1, type: READ_REGISTERS, address: 500", viewer.status.getText());
	}

	@Test
	public void editedValuesAreWrittenToTheDevice() throws Exception {
		viewer = viewer(5031, "register:5", "int32:30", "int32swap:40", "coil:6", "discrete input:3");
		assertFalse(viewer.table.editCellAt(0, 4));
		viewer.startButton.doClick();
		type(viewer, 0, "1234");
		// 305419896 is 0x12345678: int32 at 30 stores 0x1234 then 0x5678, and int32swap at 40
		// stores the reverse.
		type(viewer, 1, "305419896");
		type(viewer, 2, "305419896");
		type(viewer, 3, "1");
		assertEquals(1234, device.getRegister(5).getValue());
		assertEquals(0x1234, device.getRegister(30).getValue());
		assertEquals(0x5678, device.getRegister(31).getValue());
		assertEquals(0x5678, device.getRegister(40).getValue());
		assertEquals(0x1234, device.getRegister(41).getValue());
		assertTrue(device.getDigitalOut(6).isSet());
		eventually("1234", () -> value(viewer, 0));
		eventually("305419896", () -> value(viewer, 1));
		eventually("305419896", () -> value(viewer, 2));
		eventually("1", () -> value(viewer, 3));

		// 70000 is above 65535, so the write is refused and register 5 keeps 1234.
		type(viewer, 0, "70000");
		assertEquals("Invalid value to write, only unsigned 16 bits value authorized (0 to 65535)", viewer.status.getText());
		type(viewer, 3, "2");
		assertEquals("Invalid value to write, only 0 or 1 authorized", viewer.status.getText());
		assertEquals(1234, device.getRegister(5).getValue());
		assertTrue(device.getDigitalOut(6).isSet());
		// Discrete inputs are read-only, so their value cell stays uneditable even while started.
		assertFalse(viewer.table.editCellAt(4, 4));
	}

	@Test
	public void appletReadsTheModelFromItsCodeBase() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// each document names the path it was served from
		server.createContext("/", x -> {
			byte[] b = ("<rde><row name=\"" + x.getRequestURI() + "\"/></rde>").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		// The model path resolves under the code base directory: /rdt/ gives /rdt/rde.xml, and /x/
		// gives /x/rde.xml.
		assertEquals("/rdt/rde.xml", applet("http://127.0.0.1:" + port + "/rdt/").table.getValueAt(0, 0));
		assertEquals("/x/rde.xml", applet("http://localhost:" + port + "/x/").table.getValueAt(0, 0));
		server.stop(0);
		// With the server stopped and a file code base, the load fails: the table stays empty and
		// the status line starts with the Can't read message.
		Rdv missing = applet("file:/nowhere/");
		assertEquals(0, missing.table.getRowCount());
		assertTrue(missing.status.getText().startsWith("Can't read file:/rdt/rde.xml"));
	}

	static Rdv applet(String codeBase) throws Exception {
		// Opens the applet class with the given code base, then finds the viewer inside the newest
		// frame.
		AppletHost.main(new String[] {"com.zentevo.etg.RdvETGApplet", codeBase});
		return inside(Frame.getFrames()[Frame.getFrames().length - 1]);
	}
}
