/*
 * A plain holder for one user's profile fields, read and written through getters and setters.
 */
package za.co.cyvivik.kauai.dataobjects;

/**
 * One profile row, tied to a user by account number. The birthday is kept as year-month-day.
 */
public class Profile {

	/**
	 * This is the row's own id, 0 until set.
	 */
	int _id;
	String account_number;
	String first_name;
	String last_name;
	String province;
	String city;
	String mobile;
	String email;
	String gender;
	String birthday;
	/**
	 * This has a setter and no getter. Being package-private, it can be read directly by classes
	 * in dataobjects.
	 */
	boolean facebook_connected;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getAccount_number() {
		return account_number;
	}

	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setFacebook_connected(boolean facebook_connected) {
		this.facebook_connected = facebook_connected;
	}
}
