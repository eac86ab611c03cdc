/*
 * Second step of an SMS check: the user taps a button to have a code sent to the number typed in a
 * paired QuerySmsPhoneFragment, then types the code here. A throttled click calls doQueryCode,
 * which shows a blocking progress dialog, disables the button and asks WebCommonData for the code.
 * The reply comes back as an EventBus CodeRecvMsg, which closes the dialog and either re-enables
 * the button or starts a one-minute countdown on it. setPhoneFragment must be called before a
 * click, and the EventBus registration spans onCreate to onDestroy.
 */
package com.lanravo.h5.activity.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding4.view.RxView;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.eventbus.CodeRecvMsg;
import com.lanravo.ecxlib.network.WebCommonData;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class QuerySmsCodeFragment extends Fragment {
    private int rsid;
    private EditText etCode;
    private Button btnQueryCode;
    private View sepCode;
    private ProgressDialog dialog = null;
    private QuerySmsPhoneFragment phoneFragment;
    private CountDownTimer timer;    // 重新获取验证码的倒计时

    public QuerySmsCodeFragment() {
        this.rsid = R.layout.fragment_query_sms_code;
    }

    /**
     * The given layout must contain the code field, the button and the separator that onCreateView
     * looks up.
     */
    public QuerySmsCodeFragment(int fragmentLayoutRsid) {
        this.rsid = fragmentLayoutRsid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer and dismissing the dialog first keeps later ticks and a showing
        // window from outliving the fragment.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(rsid, container, false);

        etCode = view.findViewById(R.id.edit_user_sms_code);
        btnQueryCode = view.findViewById(R.id.btn_query_sms_code);
        sepCode = view.findViewById(R.id.v_separator_query_sms_code);
        etCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) { //获得焦点
                sepCode.setBackgroundResource(com.lanravo.ecxlib.R.color.pure_blue);
            } else {
                sepCode.setBackgroundResource(com.lanravo.ecxlib.R.color.very_light_gray);
            }
        });
        //按钮重复点击事件监听
        RxView.clicks(btnQueryCode)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> doQueryCode());
        // Created once per view and reused by each request; its showing state is what marks a
        // request as pending for onEventMainThread.
        dialog = new ProgressDialog(getContext());

        return view;
    }

    private void doQueryCode() {
        String tel = getTel();
        // With no paired phone fragment getTel yields an empty string, so this also covers
        // setPhoneFragment never having been called.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showMessage(getContext(), R.string.login_activity_no_tel);
            return;
        }
        //显示进度对话框
        dialog.setMessage("获取中...");
        dialog.setCancelable(false);
        dialog.show();

        // The button stays disabled until a failure reply or the countdown's end re-enables it,
        // which blocks a second request meanwhile.
        btnQueryCode.setEnabled(false);
        WebCommonData.getPhoneCode(getActivity(), tel, false);
    }

    /**
     * Runs on the main thread because it touches the dialog and the button; a negative type means
     * failure, 0 means sent, and any other type only closes the dialog. Only a reply while the
     * request's dialog shows is taken: registration results come as CodeRecvMsg too.
     */
    public void onEventMainThread(CodeRecvMsg msg) {
        if (msg != null && dialog.isShowing()) {
            dialog.cancel();//关闭对话框
            if (msg.type < 0) {
                btnQueryCode.setEnabled(true);
                ToastUtil.showMessage(getActivity(), "验证获取失败!");
            } else if (msg.type == 0) {
                ToastUtil.showMessage(getContext(), R.string.login_activity_code_send);
                timer = new CountDownTimer(1000 * 60, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, rounded down: 45300 ms remaining displays 45.
                        btnQueryCode.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        btnQueryCode.setText(R.string.login_activity_btn_query_code);
                        btnQueryCode.setEnabled(true);
                    }
                }.start();
            }
        }
    }

    public void setPhoneFragment(QuerySmsPhoneFragment phoneFragment) {
        this.phoneFragment = phoneFragment;
    }

    private String getTel() {
        return phoneFragment == null ? "" : phoneFragment.getTel();
    }

    public String getCode() {
        return etCode.getText().toString().trim();
    }
}
