/*
 * Holds one answered survey question, made of a free-text answer, six choice values and a link to
 * its KhaoSatCauHoi, and renders them as the '#'-joined record that
 * KhaoSatKhachHang.getThucHienListData strings together.
 */
package geso.model;

public class KhaoSatThucHien
{
	private String id;
	private String traloi;
	private String luachon1;
	private String luachon2;
	private String luachon3;
	private String luachon4;
	private String luachon5;
	private String luachon6;
	private KhaoSatCauHoi ksch = null;
	/**
	 * Public flag cleared by resetTraLoi; nothing in this class sets it to true.
	 */
	public boolean daTraLoi = false;
	
	final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Running both resets gives a new item an empty id, an empty answer, all six choices "0" and
	 * daTraLoi false.
	 */
	public KhaoSatThucHien()
	{
		this.resetId();
		this.resetTraLoi();
	}
	
	public void resetId()
	{
		this.id = "";
	}
	
	/**
	 * Clears the answer without touching id or the question link, so the same item can be answered
	 * again for the same question.
	 */
	public void resetTraLoi()
	{
		this.traloi = "";
		this.luachon1 = "0";
		this.luachon2 = "0";
		this.luachon3 = "0";
		this.luachon4 = "0";
		this.luachon5 = "0";
		this.luachon6 = "0";
		this.daTraLoi = false;
	}
	
	public void setKsch(KhaoSatCauHoi o) 
	{
		this.ksch = o;
	}
	
	public KhaoSatCauHoi getKsch()
	{
		return this.ksch;
	}
	
	public void setId(String id) 
	{
		this.id = id;
	}
	
	public String getId() 
	{
		return this.id;
	}
	
	public void setTraloi(String traloi) 
	{
		this.traloi = traloi;
	}
	
	public String getTraloi() 
	{
		return this.traloi;
	}
	
	public void setLuaChon1(String luachon1) 
	{
		this.luachon1 = luachon1;
	}
	
	public String getLuaChon1() 
	{
		return this.luachon1;
	}
	
	public void setLuaChon2(String luachon2) 
	{
		this.luachon2 = luachon2;
	}
	
	public String getLuaChon2() 
	{
		return this.luachon2;
	}

	public void setLuaChon3(String luachon3) 
	{
		this.luachon3 = luachon3;
	}
	
	public String getLuaChon3()
	{
		return this.luachon3;
	}
	
	public void setLuaChon4(String luachon4) 
	{
		this.luachon4 = luachon4;
	}
	
	public String getLuaChon4()
	{
		return this.luachon4;
	}
	
	public void setLuaChon5(String luachon5)
	{
		this.luachon5 = luachon5;
	}
	
	public String getLuaChon5() 
	{
		return this.luachon5;
	}
	
	public void setLuaChon6(String luachon6) 
	{
		this.luachon6 = luachon6;
	}
	
	public String getLuaChon6()
	{
		return this.luachon6;
	}

	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder("KhaoSatThucHien {");
		sb.append("id: '").append(this.id).append("', ");
		sb.append("traloi: ").append(this.traloi).append(", ");
		sb.append("luachon1: ").append(this.luachon1).append(", ");
		sb.append("luachon2: ").append(this.luachon2).append(", ");
		sb.append("luachon3: ").append(this.luachon3).append(", ");
		sb.append("luachon4: ").append(this.luachon4).append(", ");
		sb.append("luachon5: ").append(this.luachon5).append(", ");
		sb.append("luachon6: ").append(this.luachon6).append(", ");
		sb.append("ksch: ").append(this.ksch).append("}");
		
		return sb.toString();
	}
	
	/**
	 * The question object must be set, or getId on null throws NullPointerException. With question
	 * id "5", an empty answer and default choices the result is "5##0#0#0#0#0#0", which is eight
	 * fields joined by seven '#'.
	 */
	public String toData()
	{		
		return this.ksch.getId() + "#" + this.traloi  + "#" + this.luachon1 +
				"#" + this.luachon2 + "#" + this.luachon3 +	"#" + this.luachon4 + "#" + this.luachon5 + "#" + this.luachon6; 
	}
}
