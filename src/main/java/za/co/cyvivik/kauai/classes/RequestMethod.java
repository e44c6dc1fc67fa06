package za.co.cyvivik.kauai.classes;

/**
 * The enum Request method.
 */
public enum RequestMethod {
	 
	    /**
    	 * Delete http request method.
    	 */
    	DELETE, 
	    /**
    	 * Get http request method.
    	 */
    	GET, 
	    /**
    	 * Post http request method.
    	 */
    	POST, 
	    /**
    	 * Put http request method.
    	 */
    	PUT
	}
