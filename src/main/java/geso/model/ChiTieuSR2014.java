/*
 * Fetches a sales rep's monthly target and bonus figures from a SOAP service and turns each
 * returned row into a ChiTieuSR2014 object. thucHienChiTieuSR2014 sends the rep, distributor,
 * month and year, then copies named row properties into the public fields, parsing numbers with
 * Double.parseDouble. Two semicolon-separated group strings in each row are expanded into HTML
 * table fragments. Header cells go to headerSKUOuts and headerSKUIns, per-row cells to contentOuts
 * and contentIns, and the column counts are kept alongside, so a caller can splice them into a
 * table whose header and cells line up.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Instance fields are public and are written directly by the parser below rather than through
 * setters.
 */
public class ChiTieuSR2014 extends Model{
	private static final long serialVersionUID = 1L;
	
	public String loai;
	public String kenh;
	public String tinhthanh;
	public String dvkd;
	public String vung;
	public String khuvuc;
	public String ma;
	public String ten;
	public double chitieuPri;
	public double doanhsoPri;
	public double phantramPri;
	public double thuongPri;
	public double chitieuSec;
	public double doanhsoSec;
	public double phantramSec;
	public double thuongSec;
	public double tongthuong;
	
	public double songaylamviec;
	public double songaythucte;
	public double thuongdoanhso;
	public double thuongnsp;
	public double thuongkpidh;
	public double binhquandonhang;
	public double binhquansku;
	public double thuongkpisku;
	public double thuongnhomso;
	
	public String headerSKUIns;
	/**
	 * Number of HTML cells in headerSKUIns, and in all of contentIns joined together, with one
	 * cell per inbound group.
	 */
	public int numColsIns;
	
	/**
	 * Raw comma-split fields of each group, in the same order as the matching content list
	 * entries; the constructor leaves these lists null and only the parser creates them.
	 */
	public List<String[]> nhomskuins;
	public List<String[]> nhomskuouts;
	public List<String> contentIns;
	public List<String> contentOuts;
	
	public String headerSKUOuts;
	/**
	 * Three cells per outbound group: target, actual and percentage.
	 */
	public int numColsOuts;
	
	/**
	 * Sets the type to "SR", every text field to empty and every number to zero, so a row missing
	 * any property still yields a usable object.
	 */
	public ChiTieuSR2014()
	{
		this.loai = "SR";
		this.kenh = "";
		this.tinhthanh = "";
		this.dvkd = "";
		this.vung = "";
		this.khuvuc = "";
		this.ma = "";
		this.ten = "";
		this.chitieuPri = 0;
		this.doanhsoPri = 0;
		this.phantramPri = 0;
		this.thuongPri = 0;
		this.chitieuSec = 0;
		this.doanhsoSec = 0;
		this.phantramSec = 0;
		this.thuongSec = 0;
		this.tongthuong = 0;

		this.songaylamviec = 0;
		this.songaythucte = 0;
		this.thuongdoanhso = 0;
		this.thuongnsp = 0;
		this.thuongkpidh = 0;
		this.binhquandonhang = 0;
		this.binhquansku = 0;
		this.thuongkpisku = 0;
		this.thuongnhomso = 0;
		
		this.headerSKUIns = "";
		this.numColsIns = 0;
		
		this.headerSKUOuts = "";
		this.numColsOuts = 0;
		
	}
	
	/**
	 * Returns one entry per row in the response, with month and year sent as strings. A failure in
	 * the call or in walking the response is logged, and the rows parsed so far are returned, so
	 * an empty list means either no rows or a failure before the first row.
	 */
	public static List<ChiTieuSR2014> thucHienChiTieuSR2014(MainInfo mainInfo, int thang, int nam) 
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "ChiTieu", ChiTieuSR2014.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;
		
		List<ChiTieuSR2014> ctList = new ArrayList<ChiTieuSR2014>();
        
		try	
        {
			
			SoapObject request = new SoapObject("http://tempuri.org/", "getKpiSR_Vifon");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("nppId", mainInfo.nppId);
			request.addProperty("thang", "" + thang);
			request.addProperty("nam", "" + nam);
			
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "ddkdId = " + mainInfo.ddkdId);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "nppId = " + mainInfo.nppId);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "thang = " + thang);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "nam = " + nam);
			
            
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            httpTransport.call("http://tempuri.org/" + "getKpiSR_Vifon", envelope);
            
			// The rows sit two levels down: the second property of the response, then that
			// object's first property, whose children are one SoapObject per row.
			SoapObject response = (SoapObject)envelope.getResponse();
            SoapObject nsp = (SoapObject)response.getProperty(1);
            SoapObject ct = (SoapObject) nsp.getProperty(0);
            
            int count = ct.getPropertyCount();
            
            Log.d("ChiTieuSR.thucHienChiTieuSR2014", "result count = " + count);
            
            if (count > 0)
			{
				for(int i = 0 ; i < count ; i++)
				{
	                SoapObject c = (SoapObject)ct.getProperty(i);
	                ChiTieuSR2014 cttu = new ChiTieuSR2014();
	                
	                // Each field is read in its own try block, so a missing property or a
	                // non-numeric value leaves only that field at its constructor default and the
	                // rest of the row still parses.
	                try{
						cttu.ma = c.getProperty("npp").toString();
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.ten = c.getProperty("ddkd").toString();
	                }catch(Exception ex){};
	                
	                try{
						cttu.chitieuSec = Double.parseDouble(c.getProperty("chitieu").toString());
	                }catch(Exception ex){};
	                
	                try{
						cttu.doanhsoSec = Double.parseDouble(c.getProperty("doanhso").toString());
	                }catch(Exception ex){};
	                
	                try{
						cttu.songaylamviec = Double.parseDouble(c.getProperty("songaylamviec").toString());
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.songaythucte = Double.parseDouble(c.getProperty("songaythucte").toString());
	                }catch(Exception ex){};
	                
	                try{
						cttu.thuongdoanhso = Double.parseDouble(c.getProperty("thuongdoanhso").toString());
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.thuongnsp = Double.parseDouble(c.getProperty("thuongnsp").toString());
	                }catch(Exception ex){};
	                
	                try{
						cttu.thuongkpidh = Double.parseDouble(c.getProperty("thuongkpidh").toString());
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.binhquandonhang = Double.parseDouble(c.getProperty("binhquandonhang").toString());
	                }catch(Exception ex){};
	                
	                try{
						cttu.binhquansku = Double.parseDouble(c.getProperty("binhquansku").toString());
	                }catch(Exception ex){};

	                try{
	                	cttu.tongthuong = Double.parseDouble(c.getProperty("tongthuong").toString());
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.thuongkpisku = Double.parseDouble(c.getProperty("thuongkpisku").toString());
	                }catch(Exception ex){};
	                
	                try{
	                	cttu.thuongnhomso = Double.parseDouble(c.getProperty("thuongnhomso").toString());
	                }catch(Exception ex){};
	                
	                // Percentages are computed only for a positive target, which avoids division
	                // by zero; for example chitieuSec 200 and doanhsoSec 150 give phantramSec 75.
	                if (cttu.chitieuPri > 0)
	                	cttu.phantramPri = (cttu.doanhsoPri * 100) / cttu.chitieuPri;
	                if (cttu.chitieuSec > 0)
	                	cttu.phantramSec = (cttu.doanhsoSec * 100) / cttu.chitieuSec;
	                
	                // SKU ra
	                String nhomOutStr = "";
	                // Reset for every row; nhomOutStr stays empty when the property is absent.
	                cttu.headerSKUOuts = "";
	                cttu.numColsOuts = 0;
	                cttu.nhomskuouts = new ArrayList<String[]>();
	                cttu.contentOuts = new ArrayList<String>();
	                try{
	                	nhomOutStr = c.getProperty("nhomsalesout").toString();
	                }catch(Exception ex){};
	                
	                // ksoap2 renders an empty element as the text anyType{}, which is treated here
	                // as no groups.
	                if (nhomOutStr.equals("anyType{}")) nhomOutStr = "";
	                Log.d("ChiTieuSR", "nhomOutStr = " + nhomOutStr);
	                
	                if (nhomOutStr.trim().length() > 0)
	                {
	                	// Groups are separated by ';' and fields within a group by ','; blank
	                	// groups are skipped. Fields 0, 2 and 3 are read as the group label,
	                	// target and actual.
	                	String[] nhomsko = nhomOutStr.split(";");
	                	for(String nhom : nhomsko)
	                	{
	                		if (nhom.trim().length() > 0)
	                		{
	                			cttu.numColsOuts += 3;
	                			String[] infonhom = nhom.split(",");
	                			cttu.nhomskuouts.add(infonhom);
	                			// For "A,x,100,80;B,y,0,5" this adds three header cells per group,
	                			// giving numColsOuts 6; group A yields 100, 80 and 80, and group B
	                			// yields 0, 5 and 0 because its target is not positive.
	                			cttu.headerSKUOuts += "<TH>CTSKUOUT " + infonhom[0] + "</TH>" +
	                								 "<TH>TĐSKUOUT " + infonhom[0] + "</TH>" + 
	                								 "<TH>%SKUOUT " + infonhom[0] + "</TH>";
	                			
	                			double dinh = 0, thuc = 0, phantram = 0;
	                			// A missing or non-numeric field becomes 0 instead of dropping the
	                			// group, so the header and content lists keep the same number of
	                			// groups.
	                			try{
	                				dinh = Double.parseDouble(infonhom[2]);
	                			}catch(Exception ex) {};
	                			try{
	                				thuc = Double.parseDouble(infonhom[3]);
	                			}catch(Exception ex) {};
	                			
	                			if (dinh > 0) 
	                				phantram = (thuc * 100) / dinh;
	                			
	                			cttu.contentOuts.add("<TD>" + df2.format(dinh) + "</TD>" +
							                		 "<TD>" + df2.format(thuc) + "</TD>" +
							                		 "<TD>" + df2.format(phantram) + "</TD>");
	                			
	                		}
	                	}
	                }
	                
	                // SKU vao
	                cttu.headerSKUIns = "";
	                cttu.numColsIns = 0;
	                cttu.nhomskuins = new ArrayList<String[]>();
	                cttu.contentIns = new ArrayList<String>();
	                String nhomIns = "";
	                try{
	                	// Inbound groups use the same format but give one column each, showing
	                	// only the actual value from field 3; for example "N1,a,b,12" gives the
	                	// header Nhóm N1 and one cell holding 12 formatted by df2.
	                	nhomIns = c.getProperty("nhom").toString();
	                }catch(Exception ex){};
	                
	                if (nhomIns.equals("anyType{}")) nhomIns = "";
	                Log.d("ChiTieuSR", "nhomInStr = " + nhomIns);
	                
	                if (nhomIns.trim().length() > 0)
	                {
	                	String[] nhomsko = nhomIns.split(";");
	                	for(String nhom : nhomsko)
	                	{
	                		if (nhom.trim().length() > 0)
	                		{
	                			cttu.numColsIns += 1;
	                			String[] infonhom = nhom.split(",");
	                			cttu.nhomskuins.add(infonhom);
	                			cttu.headerSKUIns += "<TH>Nhóm " + infonhom[0] + "</TH>";
	                			
	                			double thuc = 0;
	                			try{
	                				thuc = Double.parseDouble(infonhom[3]);
	                			}catch(Exception ex) {};
	                			
	                			cttu.contentIns.add("<TD>" + df2.format(thuc) + "</TD>");
	                		}
	                	}
	                }
	                
	                // The row is added only after both group strings are parsed; an exception
	                // outside the per-field try blocks ends the loop before this point, so that
	                // row is left out.
	                ctList.add(cttu);
	                
				}
			}
			
        }catch(Exception ex){
            
        	ex.printStackTrace();
            Log.d("ChiTieuSR.thucHienChiTieuSR2014", "Exception Message = " + ex.getMessage());
       }
        return ctList;
	}
}
