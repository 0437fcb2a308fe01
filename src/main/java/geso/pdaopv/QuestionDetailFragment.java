/*
 * Shows one survey question, found in DummyContent.ITEM_MAP by the id passed as the fragment
 * argument, and lets the user answer it in one of three modes chosen by the question's type: free
 * text for "0", a single-choice spinner for "1", and checkboxes otherwise. onCreate resolves the
 * item, and onCreateView fills the widgets and restores any earlier answer from the question's
 * stored KhaoSatThucHien. onDestroy reads the widgets back into a new KhaoSatThucHien and stores
 * it on the same shared question object. onCreateView must therefore have run, with mItem set,
 * before onDestroy.
 */
package geso.pdaopv;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import geso.Adapter.DomainReferenceModelAdapter;
import geso.best.pdaichnhannew.R;
import geso.model.KhaoSatDapAn;
import geso.model.KhaoSatThucHien;
import geso.pdaopv.dummy.DummyContent;

import java.util.ArrayList;

/**
 * A fragment representing a single Question detail screen.
 * This fragment is either contained in a {@link QuestionListActivity}
 * in two-pane mode or a {@link QuestionDetailActivity}.
 */
public class QuestionDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    private TextView textNoiDungCauHoi;
    private TextView textHuongDanTraLoi;
    private EditText txtTraLoi;
    private Spinner spLuaChon;
    private CheckBox chkLuaChon1,chkLuaChon2,chkLuaChon3,chkLuaChon4,chkLuaChon5,chkLuaChon6;
    /**
     * Answer code of the spinner row now selected, taken from daList; an empty string means the
     * prompt row or no selection, which onDestroy treats as unanswered.
     */
    private String chon="";
    /**
     * Runs parallel to the spinner rows, so row i maps to option code daList.get(i); index 0 is
     * the prompt row.
     */
    ArrayList<String> daList = new ArrayList<String>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; when the key is absent mItem stays null and
        // onCreateView leaves the layout unfilled.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail, container, false);

        textNoiDungCauHoi = (TextView) rootView.findViewById(R.id.textNoiDungCauHoi);
        textHuongDanTraLoi = (TextView) rootView.findViewById(R.id.textHuongDanTraLoi);
        txtTraLoi = (EditText) rootView.findViewById(R.id.txtTraLoi);
        spLuaChon = (Spinner) rootView.findViewById(R.id.spLuaChon);
        chkLuaChon1 = (CheckBox) rootView.findViewById(R.id.chkLuaChon1);
        chkLuaChon2 = (CheckBox) rootView.findViewById(R.id.chkLuaChon2);
        chkLuaChon3 = (CheckBox) rootView.findViewById(R.id.chkLuaChon3);
        chkLuaChon4 = (CheckBox) rootView.findViewById(R.id.chkLuaChon4);
        chkLuaChon5 = (CheckBox) rootView.findViewById(R.id.chkLuaChon5);
        chkLuaChon6 = (CheckBox) rootView.findViewById(R.id.chkLuaChon6);

        // With no item, every widget keeps its layout defaults and nothing is hidden.
        if (mItem != null) {
            textNoiDungCauHoi.setText(mItem.cauhoi.getCauhoi());
            textHuongDanTraLoi.setText(mItem.cauhoi.getHuongdantraloi());

            KhaoSatDapAn dapan = mItem.cauhoi.getDapan();

            // Question type is compared as a string, so "0" and "1" select the text and spinner
            // modes and any other value falls to checkboxes.
            if(mItem.cauhoi.getLoai().equals("0")) {
                //Free text answer
                spLuaChon.setVisibility(View.GONE);
                chkLuaChon1.setVisibility(View.GONE);
                chkLuaChon2.setVisibility(View.GONE);
                chkLuaChon3.setVisibility(View.GONE);
                chkLuaChon4.setVisibility(View.GONE);
                chkLuaChon5.setVisibility(View.GONE);
                chkLuaChon6.setVisibility(View.GONE);

                // Restores the previously saved free-text answer from the question's stored
                // result.
                txtTraLoi.setText(mItem.cauhoi.getThuchien().getTraloi());
            }else if(mItem.cauhoi.getLoai().equals("1")){
                txtTraLoi.setVisibility(View.GONE);

                chkLuaChon1.setVisibility(View.GONE);
                chkLuaChon2.setVisibility(View.GONE);
                chkLuaChon3.setVisibility(View.GONE);
                chkLuaChon4.setVisibility(View.GONE);
                chkLuaChon5.setVisibility(View.GONE);
                chkLuaChon6.setVisibility(View.GONE);

                ArrayList<String> inforlist = new ArrayList<String>();

                // The prompt row is paired with an empty code in daList, so leaving it selected
                // saves the question as unanswered.
                inforlist.add("Chọn đáp án");
                daList.add("");
                // An option text of "NA" marks an unused slot; it gets neither a spinner row nor a
                // daList entry. Example: options 1 and 3 present, 2 "NA" gives rows [prompt, opt1,
                // opt3] and daList ["", "1", "3"].
                if(!dapan.getLuaChon1().equals("NA")){
                    inforlist.add(dapan.getLuaChon1());
                    daList.add("1");
                }if(!dapan.getLuaChon2().equals("NA")){
                    inforlist.add(dapan.getLuaChon2());
                    daList.add("2");
                }if(!dapan.getLuaChon3().equals("NA")){
                    inforlist.add(dapan.getLuaChon3());
                    daList.add("3");
                }if(!dapan.getLuaChon4().equals("NA")){
                    inforlist.add(dapan.getLuaChon4());
                    daList.add("4");
                }if(!dapan.getLuaChon5().equals("NA")){
                    inforlist.add(dapan.getLuaChon5());
                    daList.add("5");
                }if(!dapan.getLuaChon6().equals("NA")){
                    inforlist.add(dapan.getLuaChon6());
                    daList.add("6");
                }

                spLuaChon.setAdapter(new DomainReferenceModelAdapter(getActivity(), R.layout.rowitem, inforlist));

                spLuaChon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes daList directly because both lists were filled in the
                        // same order; in the example, row 2 yields "3".
                        chon = daList.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        chon = "";
                    }
                });

                // The stored option is found in daList, since "NA" options have no row. When several
                // options are "1", the last one wins.
                if (mItem.cauhoi.getThuchien().getLuaChon1().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("1"));
                if (mItem.cauhoi.getThuchien().getLuaChon2().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("2"));
                if (mItem.cauhoi.getThuchien().getLuaChon3().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("3"));
                if (mItem.cauhoi.getThuchien().getLuaChon4().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("4"));
                if (mItem.cauhoi.getThuchien().getLuaChon5().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("5"));
                if (mItem.cauhoi.getThuchien().getLuaChon6().equals("1"))
                    spLuaChon.setSelection(daList.indexOf("6"));

            } else{
                //CHECKBOX
                txtTraLoi.setVisibility(View.GONE);
                // Each checkbox shows its option text, and any checkbox whose option is "NA" is
                // hidden.
                spLuaChon.setVisibility(View.GONE);

                if(!dapan.getLuaChon1().equals("NA")){
                    chkLuaChon1.setText(dapan.getLuaChon1());
                }else chkLuaChon1.setVisibility(View.GONE);

                if(!dapan.getLuaChon2().equals("NA")){
                    chkLuaChon2.setText(dapan.getLuaChon2());
                }else chkLuaChon2.setVisibility(View.GONE);

                if(!dapan.getLuaChon3().equals("NA")){
                    chkLuaChon3.setText(dapan.getLuaChon3());
                }else chkLuaChon3.setVisibility(View.GONE);

                if(!dapan.getLuaChon4().equals("NA")){
                    chkLuaChon4.setText(dapan.getLuaChon4());
                }else chkLuaChon4.setVisibility(View.GONE);

                if(!dapan.getLuaChon5().equals("NA")){
                    chkLuaChon5.setText(dapan.getLuaChon5());
                }else chkLuaChon5.setVisibility(View.GONE);

                if(!dapan.getLuaChon6().equals("NA")){
                    chkLuaChon6.setText(dapan.getLuaChon6());
                }else chkLuaChon6.setVisibility(View.GONE);

                // Each slot stored as "1" is ticked, so several boxes can come back checked,
                // unlike the spinner.
                if(mItem.cauhoi.getThuchien().getLuaChon1().equals("1"))
                    chkLuaChon1.setChecked(true);
                if(mItem.cauhoi.getThuchien().getLuaChon2().equals("1"))
                    chkLuaChon2.setChecked(true);
                if(mItem.cauhoi.getThuchien().getLuaChon3().equals("1"))
                    chkLuaChon3.setChecked(true);
                if(mItem.cauhoi.getThuchien().getLuaChon4().equals("1"))
                    chkLuaChon4.setChecked(true);
                if(mItem.cauhoi.getThuchien().getLuaChon5().equals("1"))
                    chkLuaChon5.setChecked(true);
                if(mItem.cauhoi.getThuchien().getLuaChon6().equals("1"))
                    chkLuaChon6.setChecked(true);

            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Saves the answer as the fragment is destroyed; it dereferences mItem and the views, so
        // it relies on onCreate and onCreateView having set them.
        Log.d("Save", "saving..............");

        // A fresh result object replaces the old one, so any field not set below keeps whatever
        // KhaoSatThucHien's constructor gives it.
        KhaoSatThucHien tmp = new KhaoSatThucHien();
        tmp.setKsch(mItem.cauhoi);

        //INPUTTEXT
        if(mItem.cauhoi.getLoai().equals("0")){
            // The text is trimmed first, so an answer of only spaces counts as unanswered.
            if(txtTraLoi.getText().toString().trim().length() > 0) {
                tmp.daTraLoi = true;
                tmp.setTraloi( txtTraLoi.getText().toString().trim());
            } else{
                tmp.daTraLoi = false;
            }
        }else if(mItem.cauhoi.getLoai().equals("1")){

            // chon is non-empty only when a real option row was chosen, so it holds one of "1" to
            // "6" and parseInt receives a digit.
            if(chon.length() > 0){
                tmp.daTraLoi = true;
                // Exactly one slot becomes "1" and the other five "0"; for chon "3", LuaChon3 is
                // "1" and the rest are "0".
                int c = Integer.parseInt(chon);

                if(c == 1)tmp.setLuaChon1("1");
                else tmp.setLuaChon1("0");

                if(c == 2)tmp.setLuaChon2("1");
                else tmp.setLuaChon2("0");

                if(c == 3)tmp.setLuaChon3("1");
                else tmp.setLuaChon3("0");

                if(c == 4)tmp.setLuaChon4("1");
                else tmp.setLuaChon4("0");

                if(c == 5)tmp.setLuaChon5("1");
                else tmp.setLuaChon5("0");

                if(c == 6)tmp.setLuaChon6("1");
                else tmp.setLuaChon6("0");

            }else{
                tmp.daTraLoi = false;
            }

        }else if(mItem.cauhoi.getLoai().equals("2")){
            // Counts ticked boxes; only ticked slots are set to "1", and unticked ones are left as
            // the new object has them.
            int select = 0;
            if(chkLuaChon1.isChecked()) {
                tmp.setLuaChon1("1");
                select++;
            }

            if(chkLuaChon2.isChecked()) {
                tmp.setLuaChon2("1");
                select++;
            }

            if(chkLuaChon3.isChecked()) {
                tmp.setLuaChon3("1");
                select++;
            }

            if(chkLuaChon4.isChecked()) {
                tmp.setLuaChon4("1");
                select++;
            }

            if(chkLuaChon5.isChecked()) {
                tmp.setLuaChon5("1");
                select++;
            }

            if(chkLuaChon6.isChecked()) {
                tmp.setLuaChon6("1");
                select++;
            }

            // At least one ticked box marks the question answered; with none, daTraLoi is not
            // assigned here.
            if(select > 0) tmp.daTraLoi = true;
        }

        // Stores the new result on the shared question, where onCreateView reads it the next time
        // this question is shown.
        mItem.cauhoi.setThuchien(tmp);
        super.onDestroy();
    }
}
