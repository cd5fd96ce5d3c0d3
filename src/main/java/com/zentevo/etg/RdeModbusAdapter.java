package com.zentevo.etg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.c;
import unnamed.f;
import unnamed.i;
import unnamed.j;
import unnamed.m;
import unnamed.n;
import unnamed.o;
import unnamed.q;
import unnamed.r;

/**
 * Listens for decoded Modbus replies, groups model rows into requests, buffers the received values
 * and lets a display thread copy them into the view.
 */
public class RdeModbusAdapter implements PropertyChangeListener, j {
	//	 the rde model
	public o model;

	public n view;
	public c poller;
	public m connection;
	public Hashtable requests;
	public RdeModbusAdapter self;

	// table column index of value cell
	public int valueColumn = 0;

	// polling
	public boolean polling = false;

	// pending values that have to be displayed
	public Hashtable pendingValues;

	// tab with rde types
	public static final String TYPES[] = {"register", "coil", "discrete input", "input register", "int32", "int32swap"};

	// tab with jfc type functions
	public static final String FUNCTIONS[] = {"READ_REGISTERS", "READ_COILS", "READ_DISCRETE_INPUTS", "READ_INPUT_REGISTERS", "READ_INT32", "READ_INT32_SWAP"};

	public int comErrorCountdown = 0;

	public int requestCount = 0;

	/*
	 * adapter states: 1 ready, 2 started
	 */
	public int state = 0;

	public RdeModbusAdapter() {
		// Lets the anonymous display thread reach this adapter.
		self = this;
	}

	// utilities methods

	public void setModel(o m) {
		model = m;
	}

	public void setView(n v) {
		view = v;
	}


	/*
	 * Modbus part
	 */

	public void init() throws Exception {
		// Returns early only in state 1, so start() after stop() reuses the existing connection
		// and poller.
		if (isReady())
			return;
		connection = i.a_4();
		poller = new c();
		requests = new Hashtable();
		pendingValues = new Hashtable();
		state = 1;
	}

	public void start() throws Exception {
		// Does nothing if already started, as stop() does unless started.
		if (isStarted())
			return;
		init();
		// client parameters
		connection.a(model.getTcpAddress());
		poller.a(model.getRate());
		// bind Rde model params to modbus requests
		bindModelToModbus();

		// launch the polling of devices and frame display
		polling = true;
		poller.b_2(); // begin

		// display thread
		new Thread(
				new Runnable() {
					public void run() {
						while (polling) {
							try {
								/* adapt the thread sleeping
								 and gui actualisation rate to the polling rate */
								if (model.getRate() > 1000)
									Thread.sleep(1000);
								else
									Thread.sleep(model.getRate());

								// update thread's update frequency in case of a rate changing
								if (poller.a() != model.getRate())
									poller.a(model.getRate());
								// display thread statistics
								self.view.displayStats(
										Integer.toString(poller.a_3()) + "ms",
										Integer.toString(poller.b()) + "ms",
										Integer.toString(poller.c_2()) + "ms");


								// One decrement per display tick, so an error message stays for
								// ten ticks; at a 200 ms rate that is about 2 s, and never more
								// than 10 s because the sleep is capped at 1000 ms.
								if (comErrorCountdown > 0) {
									// set the time during which the err msg on the gui is displayed
									comErrorCountdown--;
									if (comErrorCountdown == 0)
										// free gui status msg
										self.view.message("");
								}

								// Hashtable methods lock the table itself, so holding this lock
								// keeps propertyChange from adding a value between the lookups and
								// clear(), where it would be dropped unshown.
								synchronized (pendingValues) {
									// update the displayed model with the new value received by modbus requests

									for (int i = 0; i < model.getRowCount(); i++) {
										String line = self.view.getViewCellValue(i, 1);
										try {
											// The key must match the one propertyChange stores:
											// unit id, then function name, then address.
											line = line +
											functionName(self.view.getViewCellValue(i, 3));
										} catch (Exception e) {
											// A row whose type is not in TYPES has no function
											// name and is skipped.
											continue;
										}
										line = line + self.view.getViewCellValue(i, 2);
										String newValue = (String) pendingValues.get(line);
										// No reply since the last tick leaves the cell unchanged.
										if (newValue != null)
											self.view.setViewCellValue(i, valueColumn, newValue);
									}
									// all pending values have been displayed
									pendingValues.clear();
								}
							} catch (InterruptedException e) {}
							catch (Exception e) {
								// Any other failure is shown for ten ticks and the loop keeps
								// running.
								comErrorCountdown = 10;
								view.message(e.getMessage());
							}
						}
					}
				}
				).start();
				view.message("Started, number of requests = " + requestCount);
				state = 2;
	}

	/**
	 * Does nothing unless started; polling is cleared first so the display thread ends on its next
	 * wake.
	 */
	public void stop() {
		if (!isStarted())
			return;
		
		// unbind and free all the requests
		polling = false;
		poller.a_4();
		releaseRequests();
		pendingValues.clear();
		requests.clear();
		connection.a_3();
		view.message("Stopped");
		state = 1;
		// Reset so the next start reports only its own requests.
		requestCount = 0;
	}

	public boolean isStarted() {
		if (state == 2)
			return true;
		return false;
	}

	public boolean isReady() {
		if (state == 1)
			return true;
		return false;
	}

	public void dispose() {
	}
	// write value into the specified cell line
	// the value has to be valid for the specified cell
	public void write(Object modelRow, String valueToWrite) throws Exception {
		String address = model.getModelCellValue(modelRow, "address");
		String type = model.getModelCellValue(modelRow, "type");
		String modbusNumber = model.getModelCellValue(modelRow, "unitId");
		// Same key form as createRequest: unit id, type, address.
		f request =
				(f) requests.get(modbusNumber + type + address);
		// writing
		if (type.equals("register")) {
			// register type :: only write unsigned 16 bits values
			long[] value = new long[1];
			try {
				value[0] = Integer.parseInt(valueToWrite);
				if (value[0] > 65535)
					throw new Exception("value to big to write, only unsigned 16 bits value authorized (0 to 65535)");
				if (value[0] < 0)
					throw new Exception("value must be >=0");
			} catch (Exception e) {
				// Also replaces the range messages thrown above, so callers always see this text.
				throw new Exception("Invalid value to write, only unsigned 16 bits value authorized (0 to 65535)");
			}
			request.a_3().a(
					request.a(),
					Integer.parseInt(address),
					1,
					value);

		} else if (type.equals("int32") ||
				type.equals("int32swap")) {
			// register type  int32 and int32swap :: only write unsigned 32 bits
			long[] value = new long[1];
			try {
				// 4294967295 is 2^32 - 1, the largest unsigned 32-bit value.
				value[0] = Long.parseLong(valueToWrite);
				// long type 4294967295
				if (value[0] > 4294967295L)
					throw new Exception("value to big to write, only unsigned 32 bits value authorized (0 to 4294967295)");
				if (value[0] < 0)
					throw new Exception("value must be >=0");
			} catch (Exception e) {
				throw new Exception("Invalid value to write, only unsigned 32 bits value authorized (0 to 4294967295)");
			}
			// The last argument is true for int32swap and false for int32.
			request.a_3().b(
					request.a(),
					Integer.parseInt(address),
					1,
					value,
					!type.equals("int32"));
		} else if (type.equals("coil")) {
			// coil type
			long[] value = new long[1];
			try {
				value[0] = Long.parseLong(valueToWrite);
				if (value[0] != 0 && value[0] != 1)
					throw new Exception("Invalid value to write, only 0 or 1 authorized");
			} catch (Exception e) {
				throw new Exception("Invalid value to write, only 0 or 1 authorized");
			}
			request.a_3().e(
					request.a(),
					Integer.parseInt(address),
					1,
					value);
		} else {
			throw new Exception("Can't write this kind of value, only register, register32 and coil authorized");
		}
	}

	public void bindModelToModbus() throws Exception {
		// creates modbus requests from the model
		int modelRowCount     = model.getRowCount();

		if (modelRowCount == 0) {
			return;
		}

		Object            modelRow            = null;

		Integer           address      ;
		Integer           currentStartAddress = null;
		Integer           currentLastAddress  = null;
		int               currentStartRow     = 0;
		int               count               = 0;
		q addressVector = new q();

		valueColumn = model.getNumberColumnValue();

		// Requests are built per unit id 0 to 255 and per type, so a series never mixes units or
		// types.
		for (int unitId_i = 0; unitId_i < 256; unitId_i++) {
			for (int type_i = 0; type_i < TYPES.length; type_i++) {
				for (int i = 0; i < modelRowCount; i++) {
					/*
					 INSERT INTO addressVector (
					 SELECT ADDRESS FROM tab
					 WHERE  modbusNumber = unitId_i
					 AND    type         = TYPES[type_i]
					 )
					 */
					modelRow = model.getModelRowNode(i);
					String unitIdStringValue = model.getModelCellValue(modelRow, "unitId");
					if (unitIdStringValue == null || unitIdStringValue.equals(""))
						continue;
					// A unit id that is not a number throws out of the whole binding.
					int currentRowUnitId =Integer.parseInt(unitIdStringValue);
					String currentTypeString = model.getModelCellValue(modelRow, "type");
					// get the current row unit ID
					if (currentRowUnitId == unitId_i && currentTypeString.equals(TYPES[type_i])) {
						String addressString = model.getModelCellValue(modelRow, "address");
						if (addressString == null || addressString.equals(""))
							continue;
						addressVector.addElement(
								new Integer(
										addressString));
					}
				} // end for i

				/* Traitement de la table addressVector :
				 Pour chaque item d'addressVector on vérifie si l'adresse
				 constitue une suite de l'adresse précédente. Si c'est le cas,
				 incrémenter le nombre de répétition. Sinon exécuter une requete
				 au modbus puis réintialiser le compteur a 0 (nbr repetition)
				 */
				addressVector.a();
				// Addresses 4, 5, 5, 6, 9 give a request at 4 for 3 addresses, then one at 9 for
				// 1; the repeated 5 is ignored.
				for (int i = 0; i < addressVector.size(); i++) {
					address = (Integer)addressVector.elementAt(i);
					// A result of 0 means the same address again, which is neither counted nor
					// flushed.
					if (compareAddresses( currentLastAddress, address) != 0) {
						if (compareAddresses(currentLastAddress, address) > 0) {
							count++;
							if (currentStartAddress == null) {
								// first readable address in table
								currentStartAddress = address;
							}
							// count how many addresses in a row
							currentLastAddress = address;
						} else { // current address use another request (none continuous addresses)
							// send request for the previous series of addresses
							f r = createRequest(poller, TYPES[type_i], unitId_i, currentStartRow, currentStartAddress.intValue(), count);
							// Also stored under the model row, so releasing requests visits this
							// request through every key it holds.
							requests.put(modelRow, r);
							// reset the current row (row modbus node)
							count=1;
							currentStartRow = i;
							currentLastAddress = address;
							currentStartAddress = address;
						}
					} // end if
				} // end for i
				// treat the last row of this series of adresses
				// if there is request(s)
				if (count>0) {
					f r = createRequest(poller, TYPES[type_i], unitId_i, currentStartRow, currentStartAddress.intValue(), count);
					requests.put(modelRow, r);
				}
				// empty the addressVector
				addressVector.removeAllElements();
				// Cleared so the next unit or type starts a new series.
				currentStartAddress =null;
				currentLastAddress  =null;
				count=0;
			} // end for type
		} // end for unitId
	}

	/*
	 *	compare two addresses (Integer)
	 *  1 if address_n+1 == address_n + 1 (or if the previous one is null)
	 *  0 if address_n+1 == address_n
	 *  -1 otherwise
	 */
	private int compareAddresses(Integer lastAddress, Integer currentAddress) {
		// No previous address means the first one opens a series.
		if (lastAddress == null)
			return 1;
		int nextAddressValue = currentAddress.intValue();
		int lastAddressValue = lastAddress.intValue();

		if (nextAddressValue == lastAddressValue + 1)
			return 1;
		if (nextAddressValue == lastAddressValue)
			return 0;
		return -1;
	}

	/*
	 * Creates a new request and put it in the current connection
	 */
	private f createRequest(
			c poller,
			String type,
			int modbusUnit,
			int nodeIndex,
			int firstAddress,
			int count) throws Exception {
		f r = new f(
				nodeIndex, //currentStartRow
				modbusUnit
		);

		r.a(connection.a()); // modbus link
		r.a(this); // register this as listener for value change
		String line = Integer.toString(modbusUnit) + type; // line for requests
		// create a line in requests table for each number of the current series
		// Line number is (example) "12coil4" for coil 4 of unit 12
		for (int i=0; i<count; i++)
			requests.put(line + Integer.toString(firstAddress+i), r);
		r.a(
				functionName(type),
				firstAddress,
				count);
		r.a(poller);
		// Counts requests, one per series, not addresses.
		requestCount++;
		return r;
	}

	private synchronized void releaseRequests() {
		stopRequests();
	}

	/** stop and release all the requests **/
	private synchronized void stopRequests() {
		Enumeration ir = requests.elements();
		while (ir.hasMoreElements()) {
			f r = (f) ir.nextElement();
			r.a_4();
			r.b(this);
		}
		requests.clear();
	}

	/** core method, for the center of RDE Modbus activity **/
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		r decodedValue = (r) evt.getNewValue();
		long[] value  = decodedValue.a_3();
		int address  = decodedValue.a_4();
		String line = Integer.toString(decodedValue.c()) + decodedValue.a();
		if (name == "VALUE") { // valid reception
			// store the new values
			int count = decodedValue.b();
			for (int i=0; i<count; i++)
				pendingValues.put(line + Integer.toString(address+i), String.valueOf(value[i]));
		} // end name=="VALUE"
		else if (name == "COM_ERROR") { // time out or unit crc or bad answer ...
			self.view.message(
					"Com Error for unitId: " +
					decodedValue.c() +
					", type: " +
					decodedValue.a() +
					", address: " +
					address);
			comErrorCountdown = 10;
			// display the com error on the gui
			int count = decodedValue.b();
			for (int i=0; i<count; i++)
				pendingValues.put(line + Integer.toString(address+i), "?????");
		} // end name=="COM_ERROR"
		else if (name == "NO_TCP_CNX") { // tcp connection is no longer active
			self.view.message("No TCP connection : trying to reconnect..." );
			comErrorCountdown = 10;
			connection.b();
		} // end name == "NO_TCP_CNX"
	}

	// utility methods
	private String functionName(String type) throws Exception {
		// FUNCTIONS is indexed in parallel with TYPES; both arrays must keep the same order.
		return FUNCTIONS[getIndex(type)];
	}

	public int getIndex(String type) throws Exception {
		for (int type_i = 0; type_i < TYPES.length; type_i++)
			if (TYPES[type_i].equals(type))
				return type_i;
		throw new Exception("type unknow: " + type);
	}

	public boolean isTypeReadonly(String type) {
		// The empty type counts as writable; any other type that is not listed, such as "discrete
		// input", counts as read-only.
		return (    !type.equals("")
		&& !type.equals("coil")
		&& !type.equals("register")
		&& !type.equals("int32")
		&& !type.equals("int32swap"));
	}
}
