package za.co.cyvivik.kauai.dataobjects;

/**
 * One choice of a drop-down. It shows, and reads back through toString, as its name.
 */
public class DropDownItemObject {

	int id;
	String name;
	String strId;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStrId(String strId) {
		this.strId = strId;
	}

	@Override
	public String toString() {
		return name;
	}
}
