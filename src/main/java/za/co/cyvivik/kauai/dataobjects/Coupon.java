/*
 * Holds one coupon row: its _id, number, type and owning account number, with plain getters and
 * setters.
 */
package za.co.cyvivik.kauai.dataobjects;

public class Coupon {

	int _id;
	String coupon_number;
	String coupon_type;
	String account_number;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCoupon_number() {
		return coupon_number;
	}

	public void setCoupon_number(String coupon_number) {
		this.coupon_number = coupon_number;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getAccount_number() {
		return account_number;
	}

	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}

	/**
	 * Column name strings, each spelled the same as the matching field above, for use in queries
	 * and ContentValues.
	 */
	public static final class Columns {
		public static final String _ID = "_id";
		public static final String COUPON_NUMBER = "coupon_number";
		public static final String COUPON_TYPE = "coupon_type";
		public static final String ACCOUNT_NUMBER = "account_number";
	}
}
