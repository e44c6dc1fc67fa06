/*
 * Pairs a string key with a Serializable value; the fields are public, so callers may bypass the
 * accessors.
 */
package za.co.cyvivik.kauai.classes;

import java.io.Serializable;

public class KeyValueClass {
	
	public String key;
	public Serializable object;
	
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Serializable getObject() {
		return object;
	}
	public void setObject(Serializable obj) {
		this.object = obj;
	}

}
