/*
 * Turns an order being entered into payloads and saves them, either through SOAP web service
 * operations (create an order, create or update a return order, upload an offline order) or into
 * the local database. The customer, salesperson and distributor ids, the total and the discount
 * live in fields that callers set first. Several save methods read these fields and overwrite
 * tonggiatri and chietkhau. Product lines and promotions are flattened into strings delimited by
 * '&', '#' and ';' for the service, or written as table rows inside one transaction for the
 * offline save. Every save returns a String array whose first element is the result code and whose
 * second is a message. Two static lookups fetch a sales string and a target id, and their offline
 * counterparts return fixed values.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the ids, total and discount that the save methods read. Set them through the setters
 * before calling LuuDonHang, LuuDonTraHang, CapNhatDonTraHang, LuuDonHang_Offline or DongBoDonHang
 * on the same instance.
 */
public class Save {

    /**
     * Sent as khId by every online save and stored as KHACHHANG_FK offline. The constructor resets
     * it to empty, so an id that was never set travels as an empty string.
     */
    String khId = "";
    String ddkdId ="";
    String nppId ="";
    String tonggiatri = "0";
    /**
     * The "3" here never survives construction, because the only constructor overwrites it with
     * "". LuuDonHang, both return-order methods and DongBoDonHang turn an empty value into "0" and
     * keep that in the field. LuuDonHang_Offline reads it as a percentage.
     */
    String chietkhau = "3";
    public String  loaiNPP = "";
    public  String thanhtoan = "";
    public  String xuatkhau = "";
    /**
     * Separate from the LuuDonHang parameter of the same name, which shadows it inside that
     * method. Only setSplist and getSpList touch this field.
     */
    List<SanPham> spList = new ArrayList<SanPham>();

    /**
     * Resets every shared field to empty, including tonggiatri and chietkhau, so a fresh instance
     * carries no total or discount until the setters or a save method fill them.
     */
    public Save() {
        khId = "";
        ddkdId ="";
        nppId = "";
        tonggiatri = "";
        chietkhau = "";
        spList = new ArrayList<SanPham>();
    }

    /**
     * Encodes the cart and promotions, sends them with the other named values through guiDonHang,
     * and maps the first result row into the returned array. The array has three elements
     * {"0","",""} when the service returns no rows. It has four (RESULT, MSG, SODONHANG,
     * thongtinsp) when a row is read or when an exception is caught inside the try, so callers
     * must check the length before reading index 3.
     */
    public String[] LuuDonHang(boolean ischeckHDD,MainInfo info,List<Sanpham2> spList,List<Ctkhuyenmai> khuyenmaiList,String ngaydonhang,List<Ctkhuyenmai> tichluyList,boolean isApLaiTL ,String tonggiatriDB,boolean ischeck,String ISkho_fk,String tiengiamtru,String ghichuDB,String listtichLuyDB,String ctkmDiemFK,String soDiemCtkm)
    {	String[] arrData={"0","",""};

        String chuoi="";
        // Builds chuoi as code&quantity&price&vat entries separated by ';'. Example: code A,
        // quantity "1,200", price "5,000" and vat 10 give "A&1200&5000&10;" before the trailing
        // separator is cut.
        for(int i=0;i<spList.size();i++)
        { Sanpham2 sp = spList.get(i);

            // A line with a blank quantity or price is left out entirely rather than sent as zero.
            if(sp.getSoluong().trim().length() >0 && sp.getDongia().trim().length() >0)
                chuoi = chuoi+ sp.getMa() + "&" + sp.getSoluong().replaceAll(",", "")+"&"+ sp.getDongia().replaceAll(",", "") + "&" +  sp.vat +";";

        }
        // The total is taken from the caller as given and stored in the field, replacing anything
        // set earlier. A blank value is sent as "0".
        if(tonggiatriDB.trim().length() >0)
            tonggiatri = tonggiatriDB;
        else
            tonggiatri = "0";

        // Drops the final ';' so that entries are only separated, e.g. "A&1200&5000&10;B&2&300&5".
        if(chuoi.length() > 0)
            chuoi = chuoi.substring(0, chuoi.length()-1);

        String chuoiKM = "";
        String chuoiSanPhamSuDung = "";
        // This loop runs before the try. An item without " -- " therefore throws
        // ArrayIndexOutOfBoundsException at spChiTiet[1] and leaves the method, instead of
        // becoming an error array.
        for(int i = 0; i < khuyenmaiList.size(); i++)
        {
            // Promotions for which isKhongLayCTKM returns true add nothing to either chuoiKM or
            // chuoiSanPhamSuDung.
            Ctkhuyenmai km = khuyenmaiList.get(i);							if(km.isKhongLayCTKM()){continue;}

            // A type "3" promotion gives one entry per gift product,
            // scheme#tkmId#soxuat#0#name#quantity. Every other type gives a single
            // scheme#tkmId#soxuat#tongtien#-1#-1 entry, with -1 in the product and quantity slots.
            if(km.getLoai().equals("3") )
            {
                String []arrSpMua = new String[km.getSanpham2().split(";").length];
                // When hinhthuc is "1" the full getSanpham2 list is used; any other value uses
                // only getSanpham2Selected. Each item is expected to look like "name -- quantity".
                arrSpMua = (km.getHinhthuc().equals("1")) ? km.getSanpham2().split(";") : km.getSanpham2Selected().split(";");

                for(String spMua : arrSpMua)
                {
                    String[] spChiTiet = spMua.split(" -- ");
                    chuoiKM = chuoiKM + km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#0#" + spChiTiet[0] + "#" + spChiTiet[1] + ";";
                }
            }
            else
            chuoiKM = chuoiKM + km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#" + km.getTongtien() + "#-1#-1;";
            // Each kept promotion appends its getSanphamSudung value followed by " ; ", type 3
            // included.
            chuoiSanPhamSuDung = chuoiSanPhamSuDung +km.getSanphamSudung() + " ; ";
        }

        if(chuoiKM.length() > 0)
        {
            // Trimming first ensures that the removed character is the final ';' even if
            // whitespace followed it.
            chuoiKM = chuoiKM.trim().substring(0, chuoiKM.trim().length()-1);
            // Cutting two characters from "x ; y ; " leaves "x ; y " with one trailing space. This
            // runs only when chuoiKM is non-empty, which happens exactly when at least one
            // promotion was kept, so the suffix is always there to cut.
            chuoiSanPhamSuDung = chuoiSanPhamSuDung.substring(0, chuoiSanPhamSuDung.length()-2);
        }

        try
        {

            // An empty discount becomes "0" and stays in the field, so later calls on this
            // instance see "0".
            if(chietkhau.trim().length() > 0){}
            else
                chietkhau = "0";

            // names and datas are parallel arrays: the service parameter at each index of names
            // receives the value at the same index of datas. Both must keep the same 21-entry
            // order when a parameter is added or moved.
            String [] names={"ischeckHDD","lat","lon","khId","ddkdId","nppId","tonggiatri","chietkhau","sanpham","khuyenmai","ngaydh","type","tract","buildVersion","kho_fk","tiengiamtru","ghichu","listtichluyDB","ctkmDiem_fk","SoDiemCTKM","SanPhamSuDung"};
            String check = "";
            // The two flags travel as "1" or "0" strings: ischeckHDD under its own name, and
            // ischeck under tract.
            if(ischeckHDD)
                check="1";
            else
                check="0";

            String checktype = "";
            if(ischeck)
                checktype ="1";
            else
                checktype = "0";
            // Coordinates and type come from MainInfo, not from the fields. tonggiatri and
            // chietkhau are the values settled just above.
            String [] datas={check,info.latDh,info.longDh,khId,ddkdId,nppId,tonggiatri,chietkhau,chuoi,chuoiKM,ngaydonhang,info.Sudungkho,checktype,"FiRe-2017-12-27",ISkho_fk,tiengiamtru,ghichuDB,listtichLuyDB,ctkmDiemFK,soDiemCtkm,chuoiSanPhamSuDung};

            // create dong bo
            SoapObject  result = guiDonHang(info, names, datas);

            // If the result has no rows, arrData stays the initial three-element {"0","",""}.
            if (result.getPropertyCount() > 0)
            {

                // Only the first row is read; any further rows are ignored.
                SoapObject temp = (SoapObject) result.getProperty(0);
                arrData = new String[4];
                // If reading any of these four columns throws, the catch below replaces the
                // partial array with the four-element error form.
                arrData[0] = temp.getProperty("RESULT").toString();
                arrData[1] = temp.getProperty("MSG").toString();
                // SODONHANG and thongtinsp are trimmed, while RESULT and MSG are passed on as
                // received.
                arrData[2] = temp.getProperty("SODONHANG").toString().trim();
                arrData[3] = temp.getProperty("thongtinsp").toString().trim();

            }

        }
        catch(Exception er)
        {
            arrData = new String[4];
            arrData[0] = "0";
            // A null exception message is replaced by a fixed text, so index 1 is not null on this
            // path.
            arrData[1] = er.getMessage() == null  ?  "Không thể kết nối server!" : er.getMessage();
            arrData[2] = "";
            arrData[3] = "";

        }

        return arrData;
    }

    /** Sends the order built by LuuDonHang; Update sends it to updateDonHang with the order id. */
    SoapObject guiDonHang(MainInfo info, String[] names, String[] datas)
    {
        // Delegates to Model.getDataTableFromService with the createDonHang operation, the service
        // URL from info and the two parallel arrays. LuuDonHang reads whatever it returns through
        // getPropertyCount and getProperty(0).
        return Model.getDataTableFromService("createDonHang", info.url, names,datas,"Save", "Tao Moi don hang", 0);
    }

    final String SOAP_ACTION = "http://tempuri.org/createDonHang";
    /**
     * Each SOAP action is NAMESPACE followed by the method name. The pair with suffix 1 serves
     * LuuDonTraHang, and the pair with suffix 2 serves CapNhatDonTraHang.
     */
    final String SOAP_ACTION1 = "http://tempuri.org/createDonTraHang";
    final String SOAP_ACTION2 = "http://tempuri.org/updateDonTraHang";
    final String METHOD_NAME = "createDonHang";
    final String METHOD_NAME1 = "createDonTraHang";
    final String METHOD_NAME2 = "updateDonTraHang";
    final String NAMESPACE = "http://tempuri.org/";

    /**
     * Creates a return order: encodes the returned products, totals quantity times price, calls
     * createDonTraHang and returns {RESULT, MSG, SODONTRAHANG}. It always returns three elements,
     * with "0" first on failure or when the service sends no rows.
     */
    public String[] LuuDonTraHang(final MainInfo info,final List<SanPhamTra> sanphamList,final String ngaydonhang)
    {
        SoapObject result = null;

        // Uses a SOAP 1.1 envelope with dotNet set, the ksoap2 setting for .NET services. The
        // mapping registers this class under the type name "Save".
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.addMapping(NAMESPACE, "Save", this.getClass());
        envelope.dotNet = true;

        // A new transport is created per call, pointed at the service URL in info. debug makes the
        // transport keep the raw request and response text.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);

        androidHttpTransport.debug = true;
        String chuoi = "";

        double tonggiatri=0;
        // Builds id&quantity&price entries separated by ';' and sums quantity times price.
        // Example: quantities "2" and "1,000" at prices "1,500" and "3" give 3000 + 3000 = 6000.0,
        // stored as "6000.0".
        for(int i=0;i<sanphamList.size();i++)
        { SanPhamTra sp = sanphamList.get(i);
            if(sp.getSoluong().trim().length() >0 && sp.getDongia().trim().length() >0)
            {chuoi = chuoi+sp.getId() + "&" + sp.getSoluong().replaceAll(",", "")+"&"+ sp.getDongia().replaceAll(",", "") + ";";
                // Parsing happens before the try, so a non-numeric quantity or price throws
                // NumberFormatException to the caller rather than producing an error array.
                double sl = Double.parseDouble(sp.getSoluong().replaceAll(",", ""));
                double dg = Double.parseDouble(sp.getDongia().replaceAll(",", ""));
                tonggiatri+=(sl*dg);}
        }
        // The computed total replaces any value set through setTonggiatri. A sum of zero or below
        // is sent as "0".
        if(tonggiatri>0)
            this.tonggiatri =tonggiatri+"";
        else this.tonggiatri="0";
        if(chuoi.length() > 0)
            chuoi = chuoi.substring(0, chuoi.length()-1);
        try
        {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);

            // chietkhau is not part of this request, but an empty value is still normalised to "0"
            // in the field.
            if(chietkhau.trim().length() > 0){}
            else
                chietkhau = "0";

            //Them cac tham so vao request
            request.addProperty("lat",info.latDh);
            request.addProperty("lon",info.longDh);
            request.addProperty("khId",khId);
            request.addProperty("ddkdId",ddkdId);
            request.addProperty("nppId",nppId);
            request.addProperty("tonggiatri",this.tonggiatri);
            request.addProperty("sanpham",chuoi.trim());
            request.addProperty("ngaydh",ngaydonhang);
            request.addProperty("type",info.Sudungkho);
            // The same fixed buildVersion text that LuuDonHang and DongBoDonHang send.
            request.addProperty("buildVersion","FiRe-2017-12-27");

            // Writes the ids, total, product string and coordinates to logcat.
            Log.d("Save", "LuuDonTraHang: khId = "+khId);
            Log.d("Save", "LuuDonTraHang: ddkdId = "+ddkdId);
            Log.d("Save", "LuuDonTraHang: nppId = "+ nppId);
            Log.d("Save", "LuuDonTraHang: tonggiatri = "+this.tonggiatri);
            Log.d("Save", "LuuDonTraHang: sanpham = "+chuoi.trim());
            Log.d("Save", "LuuDonTraHang: ngaydh = "+ngaydonhang);
            Log.d("Save", "LuuDonTraHang: type = "+info.Sudungkho);
            Log.d("Save", "LuuDonTraHang: info.latDh = "+info.latDh);
            Log.d("Save", "LuuDonTraHang: info.longDh = "+info.longDh);
            Log.d("Save", "LuuDonTraHang: buildVersion = FiRe-2017-12-27");

            // Thiet lap SoapObject la Request cua SoapSerializationEnvelope
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            //Goi Web Service duoi dang doi tuong SoapSerializationEnvelope
            androidHttpTransport.call(SOAP_ACTION1, envelope);

            //Goi den cac phuong thuc trich xuat ket qua tra ve
            SoapObject response = (SoapObject) envelope.getResponse();

            // The rows sit in the first child of the response's second child; the response's first
            // child is not read.
            result = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);

            if (result.getPropertyCount() > 0)
            {
                SoapObject temp = (SoapObject) result.getProperty(0);

                // RESULT and MSG are read outside the inner try, so if either is missing the outer
                // catch returns {"0", message, ""}.
                String res = temp.getProperty("RESULT").toString();
                String msg = temp.getProperty("MSG").toString();
                String id = "";
                try
                {
                    // A failure here does not discard the result: the exception text is appended
                    // to msg after a space, and the id stays empty.
                    id = temp.getProperty("SODONTRAHANG").toString().trim();
                }
                catch (Exception e)
                {
                    msg += " " + e.getMessage();
                }
                return new String[] {res,msg,id};
            }
            return new String[] {"0","",""};
        }
        catch(Exception er)
        {
            er.printStackTrace();
            // getMessage may return null, so the second element can be null on this path.
            return  new String[] {"0",er.getMessage(),""};
        }

    }


    /**
     * Follows the same flow as LuuDonTraHang, but calls updateDonTraHang and also sends donhangId
     * as dthId. It recomputes and overwrites tonggiatri the same way and returns the same
     * three-element shapes.
     */
    public String[] CapNhatDonTraHang(final MainInfo info, final List<SanPhamTra> sanphamList, final String ngaydonhang, String donhangId) {
        SoapObject result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.addMapping(NAMESPACE, "Save", this.getClass());
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);

        androidHttpTransport.debug = true;
        String chuoi = "";

        // Same encoding and summing as LuuDonTraHang. Parse errors here also escape the method,
        // because the loop is outside the try.
        double tonggiatri = 0;
        for (int i = 0; i < sanphamList.size(); i++) {
            SanPhamTra sp = sanphamList.get(i);
            if (sp.getSoluong().trim().length() > 0 && sp.getDongia().trim().length() > 0) {
                chuoi = chuoi + sp.getId() + "&" + sp.getSoluong().replaceAll(",", "") + "&" + sp.getDongia().replaceAll(",", "") + ";";
                double sl = Double.parseDouble(sp.getSoluong().replaceAll(",", ""));
                double dg = Double.parseDouble(sp.getDongia().replaceAll(",", ""));
                tonggiatri += (sl * dg);
            }
        }
        if (tonggiatri > 0)
            this.tonggiatri = tonggiatri + "";
        else this.tonggiatri = "0";
        if (chuoi.length() > 0)
            chuoi = chuoi.substring(0, chuoi.length() - 1);
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);

            if (chietkhau.trim().length() > 0) {
            } else
                chietkhau = "0";

            //Them cac tham so vao request
            request.addProperty("lat", info.latDh);
            request.addProperty("lon", info.longDh);
            request.addProperty("khId", khId);
            request.addProperty("ddkdId", ddkdId);
            request.addProperty("nppId", nppId);
            request.addProperty("tonggiatri", this.tonggiatri);
            request.addProperty("sanpham", chuoi.trim());
            request.addProperty("ngaydh", ngaydonhang);
            request.addProperty("type", info.Sudungkho);
            request.addProperty("buildVersion","FiRe-2017-12-27");
            // The only parameter that LuuDonTraHang does not send.
            request.addProperty("dthId",donhangId);

            // The log text here is labelled LuuDonTraHang, so filter logcat on that name when
            // tracing updates as well.
            Log.d("Save", "LuuDonTraHang: khId = "+khId);
            Log.d("Save", "LuuDonTraHang: ddkdId = "+ddkdId);
            Log.d("Save", "LuuDonTraHang: nppId = "+ nppId);
            Log.d("Save", "LuuDonTraHang: tonggiatri = "+this.tonggiatri);
            Log.d("Save", "LuuDonTraHang: sanpham = "+chuoi.trim());
            Log.d("Save", "LuuDonTraHang: ngaydh = "+ngaydonhang);
            Log.d("Save", "LuuDonTraHang: type = "+info.Sudungkho);
            Log.d("Save", "LuuDonTraHang: dthId = "+donhangId);
            Log.d("Save", "LuuDonTraHang: info.latDh = "+info.latDh);
            Log.d("Save", "LuuDonTraHang: info.longDh = "+info.longDh);
            Log.d("Save", "LuuDonTraHang: buildVersion = FiRe-2017-12-27");

            // Thiet lap SoapObject la Request cua SoapSerializationEnvelope
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            //Goi Web Service duoi dang doi tuong SoapSerializationEnvelope
            androidHttpTransport.call(SOAP_ACTION2, envelope);

            //Goi den cac phuong thuc trich xuat ket qua tra ve
            SoapObject response = (SoapObject) envelope.getResponse();

            // Same row layout as the create call: the first child of the response's second child.
            result = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);

            if (result.getPropertyCount() > 0) {
                SoapObject temp = (SoapObject) result.getProperty(0);

                String res = temp.getProperty("RESULT").toString();
                String msg = temp.getProperty("MSG").toString();
                String id = "";
                try {
                    // As in LuuDonTraHang, a missing SODONTRAHANG only appends the error text to
                    // msg.
                    id = temp.getProperty("SODONTRAHANG").toString().trim();
                } catch (Exception e) {
                    msg += " " + e.getMessage();
                }
                return new String[]{res,msg,id};
            }
            return new String[]{"0","",""};
        } catch (Exception er) {
            er.printStackTrace();
            return new String[]{"0",er.getMessage(),""};
        }
    }

    /**
     * Saves the order into the local database without using the network. It writes one U_DONHANG
     * row, one U_DONHANG_SP row and a stock decrement per priced line, and U_DONHANG_CTKM_TRAKM
     * rows plus gift-stock decrements per promotion, all inside one transaction that is committed
     * only at the end. It returns {"0", message, ""} on failure and {"1", message, newOrderId} on
     * success.
     */
    public String[] LuuDonHang_Offline(Context context, MainInfo mainInfo, List<Sanpham2> listProduct, List<Ctkhuyenmai> listPromo, String ngaydonhang, List<Ctkhuyenmai> tichluyList, boolean isApLaiTL, String tonggiatriDB){
        String[] rs = new String[]{"0", "Không thể lưu đơn hàng!", ""};

        // ODBH.info is a static field, assigned here before an ODBH is created, and it stays set
        // for later users of the class.
        ODBH.info = mainInfo;
        ODBH db = new ODBH(context);
        // Every step below runs between beginTransaction and the single commit. The early returns
        // leave without calling commit, and the finally block still calls endTransaction.
        db.beginTransaction();

        boolean isSuccess = true;
        String newOrderId = "";

        try {
            // create new order
            isSuccess = db.InsertData("U_DONHANG", new String[]{"DANGNHAP", "NGAYNHAP", "KHACHHANG_FK", "CHIETKHAU", "TONGGIATRI", "VAT", "NPP_FK"},
                    new String[]{mainInfo.TenDangNhap, ngaydonhang, khId, chietkhau, tonggiatriDB, "0", mainInfo.nppId});

            // If the header insert fails, the save ends before any line is written.
            if(!isSuccess)
            {
                Log.d("1.Loi khi tao don hang", "Khong the tao moi don hang");
                rs[1] = "Xảy ra lỗi khi lưu thông tin đơn hàng!";
                return rs;
            }


            // last_insert_rowid() is the rowid of the latest insert on this connection. Selecting
            // it FROM U_DONHANG repeats that same value once per table row, and the loop keeps the
            // last copy, which equals all the others. If the cursor is null, newOrderId stays
            // empty and the lines are stored with an empty order id.
            Cursor cursor = db.getAllDataFromQuery(" SELECT last_insert_rowid() as id FROM U_DONHANG");
            if(cursor != null){

                if(cursor.moveToFirst()){
                    while(true){
                        newOrderId = cursor.getString(0);

                        if(!cursor.moveToNext())
                            break;
                    }
                }
            }

            //Create order products
            final int count = listProduct.size();
            // Only lines with both a quantity and a price are saved and taken from stock, the same
            // filter used for the online string.
            for (int i=0; i<count; i++) {
                Sanpham2 sp = listProduct.get(i);

                if(sp.getSoluong().trim().length() > 0 && sp.getDongia().trim().length() > 0)
                {
                    String
                            quantity = sp.getSoluong().replaceAll(",", ""),
                            price = sp.getDongia().replaceAll(",", ""),
                            ma = sp.getMa(),
                            vat = sp.vat+"";

                    // Each per-line amount is rounded. The discount is quantity × price ×
                    // chietkhau / 100, VAT is charged on gross minus discount, and the total is
                    // gross minus discount plus VAT. Example: 10 × 5000 at 3 % with VAT 10 gives
                    // discount 1500, VAT 4850 and total 53350.
                    double chietkhau = Math.round(0);

                    try {
                        // If this.chietkhau is empty or not a number, the parse throws and the
                        // catch leaves 0, so the line carries no discount. A bad quantity or price
                        // zeroes all three amounts the same way.
                        chietkhau = Math.round(Double.parseDouble(quantity) * Double.parseDouble(price) * Double.parseDouble(this.chietkhau) / 100.0);
                    }catch(Exception e){ }

                    double tienvat = 0;
                    try {
                        // Uses the rounded discount computed above, so these three blocks must
                        // stay in this order.
                        tienvat = Math.round(((Double.parseDouble(quantity) * Double.parseDouble(price)) - chietkhau) * Double.parseDouble(vat) / 100);
                    }catch(Exception e){ }

                    double thanhtien = 0;
                    try {
                        thanhtien = Math.round((Double.parseDouble(quantity) * Double.parseDouble(price)) - chietkhau + tienvat);
                    }catch(Exception e){ }


                    // INSERT … SELECT takes the product key from SANPHAM by code, user and
                    // distributor. If no row matches, the SELECT yields nothing and no line row is
                    // inserted. Every value is quoted through sqlText.
                    String queryOrderProduct = " INSERT INTO U_DONHANG_SP ( DANGNHAP, DONHANG_FK, SANPHAM_FK, SOLUONG, DONGIA, CHIETKHAU,THUEVAT,THANHTIEN,TIENVAT)  " +
                            "SELECT " + sqlText(mainInfo.TenDangNhap) + ", " + sqlText(newOrderId) + ", PK_SEQ, " + sqlText(quantity) + ", " + sqlText(price) + "," + sqlText(String.valueOf(chietkhau)) + "," + sqlText(vat) + "," + sqlText(String.valueOf(thanhtien)) + "," + sqlText(String.valueOf(tienvat)) + " FROM SANPHAM WHERE MA = " + sqlText(ma) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " and npp_fk =" + sqlText(mainInfo.nppId) + " ";

                    Log.d("Save", "query = " + queryOrderProduct);

                    isSuccess = db.InsertData(queryOrderProduct);


                    if (!isSuccess) {
                        Log.d("DonHang_SanPham", "Khong the tao moi don hang");
                        rs[1] = "Xảy ra lỗi khi lưu thông tin sản phẩm đơn hàng!";
                        return rs;
                    }

                    // Takes the sold quantity off HIENHUU for the same product. The quantity is a
                    // quoted string, which SQLite converts to a number in the subtraction.
                    queryOrderProduct = " UPDATE SANPHAM SET HIENHUU = HIENHUU - " + sqlText(quantity)
                            + " WHERE MA = " + sqlText(ma) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " and npp_fk =" + sqlText(mainInfo.nppId) + " ";

                    Log.d("Save", "kho query = " + queryOrderProduct);

                    isSuccess = db.UpdateData(queryOrderProduct);

                    if (!isSuccess) {
                        Log.d("3.Loi khi cap nhat Kho_SanPham", "Khong the tao moi don hang");
                        rs[1] = "Xảy ra lỗi khi cập nhật kho sản phẩm đơn hàng!";
                        return rs;
                    }
                }
            }


            // Each shortage returns at once, so this holds at most one message when it is copied
            // into rs[1].
            String errLogList = "";
            //Create promotions
            for (int  i = 0; i < listPromo.size(); i++) {
                Ctkhuyenmai km = listPromo.get(i);
                // Unlike LuuDonHang, there is no isKhongLayCTKM filter here, so every promotion in
                // listPromo is stored.
                if (km.getLoai().equals("3"))
                {
                    String[] arrSpMua = new String[km.getSanpham2().split(";").length];

                    // Same choice of gift list as LuuDonHang: hinhthuc "1" uses getSanpham2,
                    // anything else uses getSanpham2Selected. Each item has the form "name --
                    // quantity".
                    arrSpMua = (km.getHinhthuc().equals("1")) ? km.getSanpham2().split(";") : km.getSanpham2Selected().split(";");

                    for (String sanphamMua : arrSpMua) {

                        // check ton kho chuong trinh khuyen mai
                        String[] spChiTiet = sanphamMua.split(" -- ");

                        // Matches the promotion by SCHEME and the gift by product name (TEN), not
                        // by code. If several CTKM or SANPHAM rows match, one row is inserted per
                        // combination. SOLUONG keeps the quantity text as trimmed, commas
                        // included.
                        isSuccess = db.InsertData(" INSERT INTO U_DONHANG_CTKM_TRAKM (DANGNHAP, DONHANG_FK, CTKM_FK, TRAKM_FK, SOXUAT, TONGGIATRI, SANPHAM_FK, SPMA, SOLUONG ) "
                                + " SELECT " + sqlText(mainInfo.TenDangNhap) + ", " + sqlText(newOrderId) + ", a.PK_SEQ, " + sqlText(String.valueOf(km.getTkmId())) + ", " + sqlText(String.valueOf(km.getSoxuat())) + ", " + sqlText(String.valueOf(km.getTongtien())) + ", b.PK_SEQ, b.MA, " + sqlText(spChiTiet[1].trim()) + " "
                                + " FROM CTKM a, SANPHAM b where a.SCHEME = " + sqlText(km.getScheme().trim()) + " and b.TEN = " + sqlText(spChiTiet[0].trim()) + " AND a.DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " AND b.DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " and b.npp_fk=" + sqlText(mainInfo.nppId) + " ");

                        if (!isSuccess) {
                            Log.d("3.Loi khi tao DONHANG_CTKM_TRAKM", "Khong the tao moi don hang");
                            rs[1] = "Xảy ra lỗi khi cập nhật sp khuyến mãi đơn hàng!";
                            return rs;
                        }

                        // The default used when no CTKM row has this scheme. The value chosen here
                        // decides below which stock column is checked and reduced.
                        String khoFK = "100000";
                        // Looks the promotion up by scheme only, without the user filter used in
                        // the insert above; the first row returned wins.
                        String querysellcheck = "select kho_fk from CTKM where scheme = " + sqlText(km.getScheme().trim());

                        Cursor sellChecking;

                        sellChecking = db.getAllDataFromQuery(querysellcheck);
                        if(sellChecking.moveToFirst())
                        {
                            khoFK = sellChecking.getString(0);
                        }
                        String queryOrderProduct;
                        // "100000" checks and reduces HIENHUU, the same column that normal sales
                        // reduce. Any other kho_fk uses avaiKM.
                        if(khoFK.equals("100000"))
                        {
                            queryOrderProduct = "select HIENHUU from SANPHAM "
                                    + "  WHERE npp_fk =" + sqlText(mainInfo.nppId) + " and TEN = " + sqlText(spChiTiet[0].trim()) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " ";
                            sellChecking = db.getAllDataFromQuery(queryOrderProduct);

                            Log.d("LuuDOnHang_Offline","update spKM,khochinh = "+queryOrderProduct);


                            double slcheckps = 0;
                            if(sellChecking.moveToFirst())
                            {
                                // When no product row matches, the stock stays 0, so any positive
                                // gift quantity fails the check.
                                slcheckps = sellChecking.getDouble(0);
                            }
                            // When there is not enough stock, the problem is added to
                            // errLogList and the save stops without commit, so the
                            // transaction rolls back.
                            if(slcheckps < Double.parseDouble(spChiTiet[1].trim().replaceAll(",", "")))
                            {
                                Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Tồn kho KM(Kho chính) không đủ!");
                                errLogList += " Tồn kho KM(Kho chính) sản phẩm " + spChiTiet[0].trim() + " không đủ!\n";
                                rs[1] = errLogList;
                                return rs;
                            }
                            else
                            {
                                // Commas are stripped from the quantity for this subtraction,
                                // while the SOLUONG inserted above keeps them.
                                queryOrderProduct = " UPDATE SANPHAM SET HIENHUU = HIENHUU - " + sqlText(spChiTiet[1].trim().replaceAll(",", ""))
                                        + " WHERE npp_fk =" + sqlText(mainInfo.nppId) + " and TEN = " + sqlText(spChiTiet[0].trim()) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " ";
                            }
                        }
                        else
                        {
                            queryOrderProduct = "select avaiKM from SANPHAM "
                                    + "  WHERE npp_fk =" + sqlText(mainInfo.nppId) + " and TEN = " + sqlText(spChiTiet[0].trim()) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " ";
                            Log.d("LuuDOnHang_Offline","update spKM,khoKM = "+queryOrderProduct);

                            sellChecking = db.getAllDataFromQuery(queryOrderProduct);

                            double slcheckps = 0;
                            if(sellChecking.moveToFirst())
                            {
                                slcheckps = sellChecking.getDouble(0);
                            }
                            // Same check against avaiKM. A stock of 5 against a gift quantity of
                            // "10" fails because 5 < 10, and the save returns with this message
                            // and no commit.
                            if(slcheckps < Double.parseDouble(spChiTiet[1].trim().replaceAll(",", "")))
                            {
                                Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Tồn kho KM(Kho KM) không đủ!");
                                errLogList += " Tồn kho KM(Kho KM) sản phẩm " + spChiTiet[0].trim() + " không đủ!\n";
                                rs[1] = errLogList;
                                return rs;
                            }
                            else
                            {
                                // Only the avaiKM column changes; HIENHUU is not touched for gifts
                                // drawn from this stock.
                                queryOrderProduct = " UPDATE SANPHAM SET avaiKM = avaiKM - " + sqlText(spChiTiet[1].trim().replaceAll(",", ""))
                                        + " WHERE npp_fk =" + sqlText(mainInfo.nppId) + " and TEN = " + sqlText(spChiTiet[0].trim()) + " AND DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " ";
                            }
                        }

                        Log.d("4.Cap nhat KM Kho_SanPham", queryOrderProduct);

                        // Runs whichever UPDATE the branch built. A failure ends the save like the
                        // other steps.
                        isSuccess = db.UpdateData(queryOrderProduct);

                        if (!isSuccess) {
                            Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Khong the tao moi don hang");
                            rs[1] = "Xảy ra lỗi khi cập nhật kho khuyến mãi đơn hàng!";
                            return rs;
                        }
                    }
                }
                else
                {
                    // Promotions that are not gifts store '-1' in SANPHAM_FK, SPMA and SOLUONG,
                    // the same markers the online string uses. They need a CTKM row for the scheme
                    // and user, or nothing is inserted.
                    String  sql =  " INSERT INTO U_DONHANG_CTKM_TRAKM (DANGNHAP, DONHANG_FK, CTKM_FK, TRAKM_FK, SOXUAT, TONGGIATRI, SANPHAM_FK, SPMA, SOLUONG ) "
                            + " SELECT " + sqlText(mainInfo.TenDangNhap) + ", " + sqlText(newOrderId) + ", a.PK_SEQ, " + sqlText(String.valueOf(km.getTkmId())) + ", " + sqlText(String.valueOf(km.getSoxuat())) + ", " + sqlText(String.valueOf(km.getTongtien())) + ", '-1', '-1', '-1' "
                            + " FROM CTKM a where a.SCHEME = " + sqlText(km.getScheme().trim()) + " AND a.DANGNHAP = " + sqlText(mainInfo.TenDangNhap) + " ";

                    Log.d("Luu khuyen mai", sql);

                    isSuccess = db.InsertData(sql);

                    if (!isSuccess) {
                        Log.d("4.Loi khi tao DONHANG_CTKM_TRAKM", "Khong the tao moi don hang");
                        rs[1] = "Xảy ra lỗi khi cập nhật khuyến mãi tiền/ck đơn hàng!";
                        return rs;
                    }
                }
            }

            // Reached only when every step succeeded; this is the single commit point.
            db.commit();

        } catch (Exception e) {
            // Any exception lands here, such as a gift item without " -- " or an unparseable gift
            // quantity. It puts the exception text into the message and marks the save as failed.
            e.printStackTrace();
            Log.d("Loi luu don hang", "Exception message = "+e.getMessage());
            rs[1] = "Xảy ra lỗi khi lưu đơn hàng (" + e.getMessage() + ")";
            isSuccess = false;
        } finally {
            // Runs on every exit from the try, including the early returns, and ends the
            // transaction whether or not commit ran.
            db.endTransaction();
        }

        // Reached after a commit or a caught exception. The early returns inside the try leave the
        // method before this line.
        db.DBClose();

        if (!isSuccess) {
            Log.d("Save", "Loi luu don hang: không thể tạo mới đơn hàng");
        }
        else {
            // Success fills all three slots. newOrderId is the rowid read after the header insert.
            rs[0] = "1";
            rs[1] = "Lưu đơn hàng thành công!\nSố đơn hàng: " + newOrderId;
            rs[2] = newOrderId.trim();
        }

        return rs;
    }


    /**
     * Sends an order stored offline to DongBoLen_DonHang. It takes the login and date from
     * mDonHang and the customer, total and discount from the shared fields, and returns {RESULT,
     * MSG, SODONHANG} or {"0", message, ""}.
     */
    public String[] DongBoDonHang(MainInfo mainInfo, List<Sanpham2> listProduct, List<Ctkhuyenmai> listPromo, DonhangList mDonHang, List<Ctkhuyenmai> tichLuyList)
    {
        SoapObject result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.addMapping(NAMESPACE, "Save", this.getClass());
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);

        androidHttpTransport.debug = true;
        String chuoi = "";

        // Entries here have three parts, code&quantity&price, with no VAT part, unlike LuuDonHang.
        final int count = listProduct.size();
        for(int i = 0; i < count; i++)
        {
            Sanpham2 sp = listProduct.get(i);
            if(sp.getSoluong().trim().length() > 0 && sp.getDongia().trim().length() > 0)
                chuoi = chuoi + sp.getMa() + "&" + sp.getSoluong().replaceAll(",", "")+"&"+ sp.getDongia().replaceAll(",", "") + ";";
        }

        if(chuoi.length() > 0)
            chuoi = chuoi.substring(0, chuoi.length()-1);

        String chuoiKM = "";
        // Same promotion encoding as LuuDonHang, but without the isKhongLayCTKM filter and without
        // the used-product string. It also runs before the try, so a malformed gift item escapes
        // the method.
        for(int i = 0; i < listPromo.size(); i++)
        {
            Ctkhuyenmai km = listPromo.get(i);
            if(km.getLoai().equals("3"))
            {
                String []arrSpMua = new String[km.getSanpham2().split(";").length];
                arrSpMua = (km.getHinhthuc().equals("1")) ? km.getSanpham2().split(";") : km.getSanpham2Selected().split(";");

                for(String spMua : arrSpMua)
                {
                    String[] spChiTiet = spMua.split(" -- ");
                    chuoiKM = chuoiKM + km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#0#" + spChiTiet[0] + "#" + spChiTiet[1] + ";";
                }
            }
            else
                chuoiKM = chuoiKM + km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#" + km.getTongtien() + "#-1#-1;";
        }

        if(chuoiKM.length() > 0)
            chuoiKM = chuoiKM.trim().substring(0, chuoiKM.trim().length()-1);

        String strTichLuy = "";
        // Joins the accumulation entries as scheme-discount-vat-type, with ';' between entries and
        // none after the last. Two entries give "S1-5-10-1;S2-0-8-2", and an empty list gives "".
        for(int i = 0; i< tichLuyList.size(); i++)
        {
            Ctkhuyenmai ctkm = tichLuyList.get(i);
            String chuoiConcat = ctkm.schemeTL + "-" + ctkm.chietkhauTL + "-" + ctkm.vatTL + "-" + ctkm.loaiTL;
            strTichLuy = (i < tichLuyList.size() -1) ? strTichLuy + chuoiConcat + ";" : strTichLuy+chuoiConcat;
        }

        try
        {
            SoapObject request = new SoapObject(NAMESPACE, "DongBoLen_DonHang");    // Dong bo don hang

            if(chietkhau.trim().length() > 0){}
            else
                chietkhau = "0";

            request.addProperty("dangnhap", mDonHang.getDangNhap());
            request.addProperty("khId",khId);
            // The total is sent as the field holds it, without being recomputed, so set it before
            // calling.
            request.addProperty("tonggiatri",String.valueOf(tonggiatri));
            request.addProperty("chietkhau",String.valueOf(chietkhau));
            request.addProperty("sanpham",chuoi.trim());
            request.addProperty("khuyenmai",chuoiKM.trim());
            request.addProperty("ngaydh",mDonHang.getNgayDonHang());
            // type is fixed at "0" here rather than taken from info.Sudungkho.
            request.addProperty("type","0");
            request.addProperty("tichluy",strTichLuy);
            request.addProperty("buildVersion","FiRe-2017-12-27");

            Log.d("Save", "DongBoDonHang: dangnhap = "+mDonHang.getDangNhap());
            Log.d("Save", "DongBoDonHang: khId = "+khId);
            Log.d("Save", "DongBoDonHang: tonggiatri = "+tonggiatri);
            Log.d("Save", "DongBoDonHang: chietkhau = "+chietkhau);
            Log.d("Save", "DongBoDonHang: sanpham = "+chuoi.trim());
            Log.d("Save", "DongBoDonHang: khuyenmai = "+chuoiKM.trim());
            Log.d("Save", "DongBoDonHang: ngaydh = "+mDonHang.getNgayDonHang());
            Log.d("Save", "DongBoDonHang: type = 0");
            Log.d("Save", "DongBoDonHang: tichluy = "+strTichLuy);

            // Thiet lap SoapObject la Request cua SoapSerializationEnvelope
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            //Goi Web Service duoi dang doi tuong SoapSerializationEnvelope
            androidHttpTransport.call(NAMESPACE+"DongBoLen_DonHang", envelope);

            //Goi den cac phuong thuc trich xuat ket qua tra ve
            SoapObject response = (SoapObject) envelope.getResponse();

            // Same row layout as the other service calls.
            result = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);

            if (result.getPropertyCount() > 0)
            {
                SoapObject temp = (SoapObject) result.getProperty(0);

                String res = temp.getProperty("RESULT").toString();
                String msg = temp.getProperty("MSG").toString();
                // SODONHANG is read without an inner try. If it is missing, the catch returns
                // {"0", message, ""} even though RESULT was already read.
                String id = temp.getProperty("SODONHANG").toString().trim();
                return new String[] {res,msg,id};
            }

            return new String[]{"0","",""};

        }
        catch(Exception er)
        {
            er.printStackTrace();
            return  new String[] {"0",er.getMessage(),""};
        }
    }


    public void setKhId(String khId)
    {
        this.khId = khId;
    }

    public String getKhId()
    {
        return khId;
    }

    public void setDdkdId(String ddkdId)
    {
        this.ddkdId = ddkdId;
    }

    public String getDdkdId()
    {
        return ddkdId;
    }

    public void setnppId(String nppId)
    {
        this.nppId = nppId;
    }

    public String getNppId()
    {
        return nppId;
    }

    /**
     * LuuDonHang and both return-order methods overwrite this field. Of the save methods, only
     * DongBoDonHang sends the value set here.
     */
    public void setTonggiatri(String tonggiatri)
    {
        this.tonggiatri = tonggiatri;
    }

    public String getTonggiatri()
    {
        return tonggiatri;
    }

    /**
     * LuuDonHang_Offline reads this as a percentage of each line's gross amount, so pass a plain
     * number such as "3".
     */
    public void setChietkhau(String chietkhau)
    {
        this.chietkhau = chietkhau;
    }

    public String getChietkhau()
    {
        return chietkhau;
    }

    public void setSplist(List<SanPham> spList) {
        this.spList = spList;
    }

    public List<SanPham> getSpList() {
        return this.spList;
    }
    /**
     * Asks getDoanhSo for the CHUOI column of the first result row for this target, customer and
     * order. It returns "" when there are no rows or any exception occurs; exceptions are only
     * logged.
     */
    public static String getDoanhso(MainInfo info,String dhid,String khId,String chitieuId)
    {String chuoi="";
        SoapObject result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Registers Sanpham2 under the type name "GetSanPham" for this envelope.
        envelope.addMapping("http://tempuri.org/", "GetSanPham", Sanpham2.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);

        androidHttpTransport.debug = true;

        List<SanPham> lst = new ArrayList<SanPham>();

        try
        {
            SoapObject request = new SoapObject("http://tempuri.org/", "getDoanhSo");

            request.addProperty("chitieuId",chitieuId);
            request.addProperty("khId", khId);
            request.addProperty("dhId",dhid);

            Log.d("Save.getDoanhso", "chitieuId "+chitieuId);
            Log.d("Save.getDoanhso", "khId "+khId);
            Log.d("Save.getDoanhso", "dhId "+dhid);


            // Thiet lap SoapObject la Request cua SoapSerializationEnvelope
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            //Goi Web Service duoi dang doi tuong SoapSerializationEnvelope
            androidHttpTransport.call("http://tempuri.org/"+"getDoanhSo", envelope);

            //Goi den cac phuong thuc trich xuat ket qua tra ve
            SoapObject response = (SoapObject) envelope.getResponse();

            // Same row layout as the save calls.
            result = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);

            int c = result.getPropertyCount();

            Log.d("Save.getDoanhso", "Save.getDoanhso: result count = "+c);

            SoapObject temp = null;
            if (c > 0)
            {
                temp = (SoapObject) result.getProperty(0);
                chuoi = temp.getProperty("CHUOI").toString();
                Log.d("Save.getDoanhso", "Save.getDoanhso: result chuoi = "+chuoi);
            }else{
                Log.d("Save.getDoanhso", "khong co du lieu ");
            }


        }
        catch(Exception er)
        {
            Log.d("Save.getDoanhso", "Exception Message = "+er.getMessage());
        }

        return chuoi;
    }


    /**
     * Returns the RESULT of the first row from getChiTieuId, or "1" when there are no rows or the
     * call fails.
     */
    public static String getChitieuID(MainInfo info,String dhid,String khId)
    {   String chitieuId="1";
        SoapObject result = null;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.addMapping("http://tempuri.org/", "getChiTieuId", Sanpham2.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);

        androidHttpTransport.debug = true;

        List<SanPham> lst = new ArrayList<SanPham>();

        try
        {
            SoapObject request = new SoapObject("http://tempuri.org/", "getChiTieuId");

            request.addProperty("khId", khId);
            request.addProperty("dhId",dhid);

            Log.d("Save.getChiTieuId", "khId "+khId);
            Log.d("Save.getChiTieuId", "dhId "+dhid);

            // Thiet lap SoapObject la Request cua SoapSerializationEnvelope
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            //Goi Web Service duoi dang doi tuong SoapSerializationEnvelope
            androidHttpTransport.call("http://tempuri.org/"+"getChiTieuId", envelope);

            //Goi den cac phuong thuc trich xuat ket qua tra ve
            SoapObject response = (SoapObject) envelope.getResponse();

            result = (SoapObject) ((SoapObject) response.getProperty(1)).getProperty(0);

            int c = result.getPropertyCount();

            Log.d("Save.getChiTieuId", "Save.getChiTieuId: result count = "+c);

            SoapObject temp = null;
            if (c > 0)
            {
                temp = (SoapObject) result.getProperty(0);
                chitieuId = temp.getProperty("RESULT").toString();
                Log.d("Save.getChiTieuId", "Save.getChiTieuId: result  = "+chitieuId);
            }else{
                Log.d("Save.getChiTieuId", "khong co du lieu ");
            }


        }
        catch(Exception er)
        {
            Log.d("Save.getDoanhso", "Exception Message = "+er.getMessage());
        }

        return chitieuId;
    }

    /**
     * Returns "1" for any arguments, the same value getChitieuID falls back to.
     */
    public static String getChitieuID_Offline(MainInfo info,String dhid,String khId)
    {
        return "1";
    }

    /**
     * Quotes a value as an SQL string literal through DatabaseUtils.sqlEscapeString, which wraps
     * it in single quotes and doubles any embedded ones, so it's becomes 'it''s'. String.valueOf
     * turns null into the text "null", so a null id is stored as 'null'.
     */
    private static String sqlText(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Returns "" for any arguments, the same result getDoanhso gives when the service has no row.
     */
    public static String getDoanhso_offline(MainInfo info,String dhid,String khId,String chitieuId)
    {
        return "";
    }


}
