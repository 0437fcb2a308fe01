/*
 * Serializable holder of a PK_SEQ and TEN string pair, set in the constructor and public for
 * direct access.
 */
package geso.model;

import java.io.Serializable;

public class KenhBH implements Serializable {

	static final String NAMESPACE = "http://tempuri.org/";
	private static final long serialVersionUID = 1L;
	public String PK_SEQ ="";
	public String TEN ="";

	public KenhBH(String pk_seq, String ten) {
		this.PK_SEQ = pk_seq;
		this.TEN = ten;

	}

}
