import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Workflow Master
 * 
 * The DatabaseResult class gives access to the rows returned by a query of the
 * application.
 */
public final class DatabaseResult {

	/**
	 * The result set that holds the rows of the query.
	 */
	private final ResultSet rs;

	/**
	 * This function creates a new database result using a result set.
	 * 
	 * @param rs
	 *            The result set used by this database result.
	 */
	public DatabaseResult(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * This function moves to the next row of the result.
	 * 
	 * @return TRUE, if there is a next row, FALSE otherwise.
	 */
	public boolean next() {
		try {
			return rs.next();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function returns the integer value of the given column of the
	 * current row.
	 * 
	 * @param i
	 *            The index of the column, starting at 1.
	 * @return The integer value, 0 for SQL NULL.
	 */
	public int getInt(int i) {
		try {
			return rs.getInt(i);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function returns the integer value of the named column of the
	 * current row.
	 * 
	 * @param column
	 *            The name of the column.
	 * @return The integer value, 0 for SQL NULL.
	 */
	public int getInt(String column) {
		try {
			return rs.getInt(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function returns the string value of the named column of the
	 * current row.
	 * 
	 * @param column
	 *            The name of the column.
	 * @return The string value, null for SQL NULL.
	 */
	public String getString(String column) {
		try {
			return rs.getString(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function returns the boolean value of the named column of the
	 * current row.
	 * 
	 * @param column
	 *            The name of the column.
	 * @return The boolean value, false for SQL NULL.
	 */
	public boolean getBoolean(String column) {
		try {
			return rs.getBoolean(column);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
