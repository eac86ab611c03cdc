/*
 * Collects a title and a destination (local or school) before the current drawing is saved. The
 * choice is returned only through statics: savetolocal holds the destination, needshare records
 * whether save or share was pressed, and filename holds the accepted title. doSave sets RESULT_OK
 * with no data intent and finishes, so the caller must read these fields itself. Button visibility
 * is recomputed by chageLoginState from the login state, MainData.loadtype and MainData.exittype.
 * This happens at creation, on each destination switch, and on GetLoginSuccessEvent posts received
 * between registration in onCreate and unregistration in onDestroy.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MainView;

import de.greenrobot.event.EventBus;

public class SaveActivity extends Activity implements OnClickListener {

    private TextView title, info, local, school;
    private ImageView delt, img;
    private EditText textFilename;
    private Button save, cancel, share;

    /**
     * These are static so the caller can still read them after this activity finishes. Values
     * persist between openings, but initView resets savetolocal and each button press sets
     * needshare.
     */
    public static boolean savetolocal = true, needshare = false;
    public static String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_save);
        initView();
        chageLoginState();
    }

    private void chageLoginState() {
        // Example: logged in, loadtype 0 and exittype 0 gives share, cancel and local gone, school
        // visible, and info invisible.
        share.setVisibility(WebCommonData.user.islogin && MainData.loadtype == 0 && MainData.exittype != 0 ? View.VISIBLE : View.GONE);
        cancel.setVisibility(WebCommonData.user.islogin && MainData.loadtype == 0 ? View.GONE : View.VISIBLE);
        local.setVisibility(MainData.loadtype == 0 && MainData.exittype != 0 ? View.VISIBLE : View.GONE);
        school.setVisibility(WebCommonData.user.islogin ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the info line's space reserved, so the layout below
        // does not shift.
        info.setVisibility(!WebCommonData.user.islogin || MainData.exittype == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText(" ");
        info = (TextView) findViewById(R.id.top_info);
        info.setText("可将录制完毕的讲评保存到云空间");
        local = (TextView) findViewById(R.id.save_local);
        school = (TextView) findViewById(R.id.save_school);
        textFilename = (EditText) findViewById(R.id.save_edit);
        img = (ImageView) findViewById(R.id.save_img);
        delt = (ImageView) findViewById(R.id.save_delt);
        save = (Button) findViewById(R.id.save_btn_save);
        cancel = (Button) findViewById(R.id.save_btn_cancel);
        share = (Button) findViewById(R.id.save_btn_share);
        local.setOnClickListener(this);
        school.setOnClickListener(this);
        delt.setOnClickListener(this);
        save.setOnClickListener(this);
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The starting destination follows login state, overriding any savetolocal left from an
        // earlier opening.
        if (WebCommonData.user.islogin) {
            changeSelection(school, true);
            savetolocal = false;
        } else {
            changeSelection(local, true);
            savetolocal = true;
        }
        img.setImageBitmap(MainView.getCurrentLocksizeBitmap());
        // Prefills the field with MainData.filename when it is non-empty; otherwise the field is
        // cleared.
        if (MainData.filename != null && MainData.filename.length() > 0) {
            textFilename.setText(MainData.filename);
        } else {
            textFilename.setText("");
        }
    }

    public void back(View v) {
        finish();
    }


    @SuppressWarnings("deprecation")
    private void changeSelection(TextView v, boolean sel) {
        // A selected item shows white text on green; an unselected one reverts to text_color on
        // light grey.
        v.setTextColor(sel ? Color.WHITE : getResources().getColor(
                R.color.text_color));
        v.setBackgroundColor(sel ? getResources().getColor(R.color.green)
                : Color.LTGRAY);
    }

    /**
     * Both options are cleared before one is marked, so only one ever shows as selected.
     */
    private void cleanSelection() {
        changeSelection(local, false);
        changeSelection(school, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_local:
                cleanSelection();
                changeSelection(local, true);
                savetolocal = true;
                chageLoginState();
                break;
            case R.id.save_school:
                cleanSelection();
                changeSelection(school, true);
                savetolocal = false;
                chageLoginState();
                break;
            case R.id.save_delt:
                break;
            case R.id.save_btn_save://确定保存
                // needshare is set before doSave so the caller can tell which button led to the
                // save.
                needshare = false;
                doSave();
                break;
            case R.id.save_btn_share:
                needshare = true;
                doSave();
                break;
            case R.id.save_btn_cancel:
                finish();
                break;
        }
    }

    public void onEventMainThread(GetLoginSuccessEvent event) {
        // Only events with a nonzero type refresh the buttons; null events and type 0 are ignored.
        if (event != null && event.type != 0) {
            chageLoginState();
        }
    }

    private void doSave() {
        String name = textFilename.getText().toString();
        // The title must be at least two characters. An empty or one-character title shows a toast
        // and keeps the screen open; spaces count as characters.
        if (name.length() > 1) {
            filename = name;
            // The null data intent means the result travels only through the static fields.
            setResult(RESULT_OK, null);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "请输入标题！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so the bus stops delivering
        // events to a finished screen.
        EventBus.getDefault().unregister(this);
    }

}
