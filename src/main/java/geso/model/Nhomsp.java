/*
 * Holds an idnhom and tennhom string pair with getters and setters; the no-argument constructor
 * leaves both fields null.
 */
package geso.model;

public class Nhomsp {
	String idnhom;
	String tennhom;
	public Nhomsp(String idnhom, String tennhom)
	{
		super();
		this.idnhom = idnhom;
		this.tennhom = tennhom;
	}
	public String getIdnhom() {
		return idnhom;
	}
	public void setIdnhom(String idnhom) {
		this.idnhom = idnhom;
	}
	public String getTennhom() {
		return tennhom;
	}
	public void setTennhom(String tennhom) {
		this.tennhom = tennhom;
	}
	public Nhomsp() {
		
	}
	
	
}
