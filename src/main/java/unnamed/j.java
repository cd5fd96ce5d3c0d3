package unnamed;

// adapter between the rde model, its view and the devices
public interface j {
	void setModel(o m);

	void setView(n v);

	void start() throws Exception;

	void stop();

	boolean isStarted();

	void write(Object modelRow, String valueToWrite) throws Exception;

	boolean isTypeReadonly(String type);
}
