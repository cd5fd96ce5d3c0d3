/*
 * A Vector whose elements can be sorted in place, in ascending natural order.
 */
package unnamed;

import java.util.Collections;
import java.util.Vector;

public class q extends Vector {
	// ascending sort
	public void a() {
		Collections.sort(this);
	}
}
