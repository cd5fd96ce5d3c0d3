package unnamed;

// view of the rde model
public interface n {
	void displayStats(String last, String min, String max);

	// status line
	void message(String s);

	String getViewCellValue(int row, int col);

	void setViewCellValue(int row, int col, String value);
}
