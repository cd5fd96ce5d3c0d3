import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

/**
 * Stand-in for the Modbus device, not a real one: j2mod's TCP slave serving unit 1 with 100 holding
 * registers (register i holds i), coils, discrete inputs and input registers (1000 + i); what is
 * written stays. Port from the first argument, 5020 by default.
 */
public class ModbusDevice {
	public static void main(String[] args) throws Exception {
		SimpleProcessImage image = new SimpleProcessImage(1);
		for (int i = 0; i < 100; i++) {
			image.addRegister(new SimpleRegister(i));
			image.addDigitalOut(new SimpleDigitalOut(i % 2 == 1));
			image.addDigitalIn(new SimpleDigitalIn(i % 2 == 0));
			image.addInputRegister(new SimpleInputRegister(1000 + i));
		}
		ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(args.length > 0 ? Integer.parseInt(args[0]) : 5020, 5);
		slave.addProcessImage(1, image);
		slave.open();
	}
}
