package za.co.cyvivik.kauai.classes;

/**
 * The WHERE part of a delete. Left unset, both are null and the delete matches every row.
 */
public class DeleteDBParams {

	private String whereClause;
	private String[] whereArgs;

	public String getWhereClause() {
		return whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
