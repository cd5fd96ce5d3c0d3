package unnamed;

public class i {
	// new tcp connection
	public static m a_4() {
		return new m();
	}
}
