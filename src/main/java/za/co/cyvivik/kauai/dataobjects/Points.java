/*
 * Holds one account's stamp counts, one int per card kind (smoothie, protein smoothie, coffee,
 * kids), keyed by account number, with plain getters and setters.
 */
package za.co.cyvivik.kauai.dataobjects;

public class Points {

	/**
	 * Fields left unset default to 0, so a Points built without a row reads as no stamps.
	 */
	int _id;
	int protein_smoothie;
	String account_number;
	int smoothie;
	int coffee;
	int kids;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getProtein_smoothie() {
		return protein_smoothie;
	}

	public void setProtein_smoothie(int protein_smoothie) {
		this.protein_smoothie = protein_smoothie;
	}

	public String getAccount_number() {
		return account_number;
	}

	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}

	public int getSmoothie() {
		return smoothie;
	}

	public void setSmoothie(int smoothie) {
		this.smoothie = smoothie;
	}

	public int getCoffee() {
		return coffee;
	}

	public void setCoffee(int coffee) {
		this.coffee = coffee;
	}

	public int getKids() {
		return kids;
	}

	public void setKids(int kids) {
		this.kids = kids;
	}

	/**
	 * Column name strings, each spelled like the matching field, for building queries and reading
	 * cursors.
	 */
	public static final class Columns {
		public static final String _ID = "_id";
		public static final String ACCOUNT_NUMBER = "account_number";
		public static final String SMOOTHIE = "smoothie";
		public static final String COFFEE = "coffee";
		public static final String KIDS = "kids";
		public static final String PROTEIN_SMOOTHIE = "protein_smoothie";
	}

}
