/*
 * Holds a delivery staff member's id and name by handing both to KHO's constructor.
 */
package geso.model;

/** A delivery staff member (id and name), the same pair as a warehouse. */
public class NVGN extends KHO {
	private static final long serialVersionUID = 1L;

	/**
	 * Both values go straight to KHO; NVGN adds no fields of its own.
	 */
	public NVGN(String pk_seq, String ten) {
		super(pk_seq, ten);
	}
}
