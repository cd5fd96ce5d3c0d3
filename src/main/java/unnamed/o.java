/*
 * Shows a parsed XML document as a Swing table: each row element is one table row, and its name,
 * unitId, address, type and value attributes are the five columns. The root element carries the
 * connection address and the polling rate. Before a document loads, the table has no rows. An edit
 * sets the attribute on the element and notifies the listeners.
 */
package unnamed;

import java.net.URL;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// rde model: one row per row element of the rde document
public class o extends AbstractTableModel {
	static final String C[] = {"name", "unitId", "address", "type", "value"};
	Element e;
	NodeList l;

	// loads the rde document
	public void a(URL u) throws Exception {
		// If parsing throws, the previously loaded document stays in place.
		e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(u.toString()).getDocumentElement();
		l = e.getElementsByTagName("row");
		fireTableDataChanged();
	}

	public String getTcpAddress() {
		return e.getAttribute("tcpAddress");
	}

	// polling rate in ms
	public int getRate() {
		// A missing rate attribute gives an empty string, and parseInt throws on it.
		return Integer.parseInt(e.getAttribute("rate"));
	}

	public int getRowCount() {
		return l == null ? 0 : l.getLength();
	}

	public int getColumnCount() {
		return C.length;
	}

	public String getColumnName(int col) {
		return C[col];
	}

	public int getNumberColumnValue() {
		// The index of value in C.
		return 4;
	}

	public Object getModelRowNode(int row) {
		return l.item(row);
	}

	public String getModelCellValue(Object row, String attribute) {
		return ((Element) row).getAttribute(attribute);
	}

	public Object getValueAt(int row, int col) {
		return getModelCellValue(getModelRowNode(row), C[col]);
	}

	public void setValueAt(Object value, int row, int col) {
		((Element) getModelRowNode(row)).setAttribute(C[col], (String) value);
		fireTableCellUpdated(row, col);
	}
}
