/*
 * Turns the rde read and write functions into Modbus TCP calls on a master bound to one host and
 * port. Reads return one long per value, whether it comes from coils, discrete inputs, 16-bit
 * registers or a 32-bit pair of registers. Writes take the same longs and split them back into
 * registers or bits.
 */
package unnamed;

import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.BitVector;

// modbus link, reads and writes of the rde functions
public class d extends ModbusTCPMaster {
	public d(String host, int port) {
		super(host, port);
	}

	// reads count values of the function from address
	public long[] c(String function, int unit, int address, int count) throws Exception {
		long[] v = new long[count];
		if (function.startsWith("READ_INT32")) {
			// Each 32-bit value takes two registers, so a count of 2 reads four registers.
			Register[] g = readMultipleRegisters(unit, address, 2 * count);
			// h picks which register of a pair is the high word: without SWAP, registers holding
			// 10 and 11 give 10 << 16 | 11 = 655371; with SWAP they give 11 << 16 | 10.
			int h = function.endsWith("SWAP") ? 1 : 0;
			for (int i = 0; i < count; i++)
				v[i] = (long) g[2 * i + h].getValue() << 16 | g[2 * i + 1 - h].getValue();
		} else if (function.endsWith("REGISTERS")) {
			// READ_REGISTERS reads holding registers, and any other name ending in REGISTERS reads
			// input registers.
			InputRegister[] g = function.equals("READ_REGISTERS") ? readMultipleRegisters(unit, address, count) : readInputRegisters(unit, address, count);
			for (int i = 0; i < count; i++)
				v[i] = g[i].getValue();
		} else {
			// Every other function name ends up here: READ_COILS reads coils, and anything else
			// reads discrete inputs.
			BitVector g = function.equals("READ_COILS") ? readCoils(unit, address, count) : readInputDiscretes(unit, address, count);
			for (int i = 0; i < count; i++)
				v[i] = g.getBit(i) ? 1 : 0;
		}
		return v;
	}

	// holding registers
	public void a(int unit, int address, int count, long[] values) throws Exception {
		Register[] g = new Register[count];
		for (int i = 0; i < count; i++)
			g[i] = new SimpleRegister((int) values[i]);
		writeMultipleRegisters(unit, address, g);
	}

	// unsigned 32 bits values, high word first, low word first when swap
	public void b(int unit, int address, int count, long[] values, boolean swap) throws Exception {
		Register[] g = new Register[2 * count];
		int h = swap ? 1 : 0;
		for (int i = 0; i < count; i++) {
			// With 305419896 = 0x12345678, the pair gets 0x1234 then 0x5678, in reverse order when
			// swap is set.
			g[2 * i + h] = new SimpleRegister((int) (values[i] >> 16));
			g[2 * i + 1 - h] = new SimpleRegister((int) values[i] & 0xFFFF);
		}
		writeMultipleRegisters(unit, address, g);
	}

	// coils
	public void e(int unit, int address, int count, long[] values) throws Exception {
		BitVector g = new BitVector(count);
		for (int i = 0; i < count; i++)
			g.setBit(i, values[i] != 0);
		writeMultipleCoils(unit, address, g);
	}
}
