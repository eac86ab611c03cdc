/*
 * First step of the SMS check: shows the phone number field and colours the separator under it
 * blue while the field has focus and light gray otherwise. QuerySmsCodeFragment reads the number
 * through getTel.
 */
package com.lanravo.h5.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanravo.drawapp.R;

public class QuerySmsPhoneFragment extends Fragment {
    private int rsid;
    private EditText etTel;
    private View sepTel;

    public QuerySmsPhoneFragment() {
        this.rsid = R.layout.fragment_query_sms_phone;
    }

    /**
     * The given layout must contain the phone field and separator looked up in onCreateView.
     */
    public QuerySmsPhoneFragment(int fragmentLayoutRsid) {
        this.rsid = fragmentLayoutRsid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(rsid, container, false);

        etTel = view.findViewById(R.id.edit_user_tel);
        sepTel = view.findViewById(R.id.v_separator_query_sms_phone);
        etTel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) { //获得焦点
                sepTel.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            } else {
                sepTel.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });
        return view;
    }

    public String getTel() {
        // Trimmed, so an all-space entry returns an empty string, which the code fragment treats
        // as no number. Valid only after onCreateView.
        return etTel.getText().toString().trim();
    }
}
