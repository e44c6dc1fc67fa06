/*
 * Callback base for AsyncTaskMain; both hooks do nothing unless overridden.
 */
package za.co.cyvivik.kauai.classes;

public abstract class AsyncTaskListener {
    public void onTaskPreExecute() {
    }

    public void onTaskCompleted(String result) {

    }


}
