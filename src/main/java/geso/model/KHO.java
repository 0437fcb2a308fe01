/*
 * Serializable pair of PK_SEQ and TEN strings, set by the constructor and writable directly.
 */
package geso.model;

import java.io.Serializable;

public class KHO implements Serializable {

	static final String NAMESPACE = "http://tempuri.org/";
	private static final long serialVersionUID = 1L;
	public String PK_SEQ ="";
	public String TEN ="";

	public KHO(String pk_seq, String ten) {
		this.PK_SEQ = pk_seq;
		this.TEN = ten;

	}

}
