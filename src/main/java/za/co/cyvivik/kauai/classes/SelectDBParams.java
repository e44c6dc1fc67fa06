/*
 * A holder for the parts of a SELECT, set by the caller and read when the query is built.
 */
package za.co.cyvivik.kauai.classes;

/**
 * The parts of a query that DatabaseHandler.selectDB builds. Parts never set stay null, which
 * the query builder reads as "none".
 */
public class SelectDBParams {

	/**
	 * The table name and the column list go to the query as given. A null column array selects all
	 * columns.
	 */
	private String table;
	private String[] sqlSelectColumns;
	private String whereClause;
	/**
	 * This holds one value per ? in whereClause, in order.
	 */
	private String[] selectionArg;
	private String groupBy;
	private String having;
	/**
	 * groupBy, having, orderby and limit have getters only, so queries built from this class never
	 * use them. limit is a String, as the SQLite query methods take it.
	 */
	private String orderby;
	private String limit;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String[] getSqlSelectColumns() {
		return sqlSelectColumns;
	}

	public void setSqlSelectColumns(String[] sqlSelectColumns) {
		this.sqlSelectColumns = sqlSelectColumns;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getSelectionArg() {
		return selectionArg;
	}

	public void setSelectionArg(String[] selectionArg) {
		this.selectionArg = selectionArg;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public String getHaving() {
		return having;
	}

	public String getOrderby() {
		return orderby;
	}

	public String getLimit() {
		return limit;
	}
}
