/*
 * A callback interface through which a finished MyAsyncTask hands over its reply text.
 */
package geso.util;

/** Receives a MyAsyncTask's reply; success is false when the call failed. */
public interface GetResponse {
	void getData(String data, boolean success);
}
