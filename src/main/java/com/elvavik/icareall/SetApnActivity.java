/*
 * Builds a gateway APN configuration text message from three input fields and hands it to the
 * device's SMS app. The gateway phone number and password come from the launching intent. Send
 * checks that the APN name is not empty, then opens a prefilled message for the user to send.
 * Cancel and the title bar close button both just finish the activity.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

/**
 * 本地设置APN
 */
public class SetApnActivity extends Activity implements View.OnClickListener {
    private Button send, cancel;
    private EditText apn_name, apn_user_name, apn_password;
    private LoadingDialog dialog;
    /**
     * Placed at the start of every message body; empty unless the intent supplies it.
     */
    private String gw_password = "";
    private String gw_number = "";
    private boolean isSettingGprs = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_set_apn);
        Titlebar title = findViewById(R.id.titlebar);
        title.setTitle(getString(R.string.no_hear));
        title.setListener(new ClickListener() {
            @Override
            public void close() {
                SetApnActivity.this.finish();
            }
        });
        // Both extras are read only when gw_password is present; otherwise the empty defaults
        // above remain.
        if (getIntent() != null && getIntent().getStringExtra("gw_password") != null) {
            gw_number = getIntent().getStringExtra("gw_number");
            gw_password = getIntent().getStringExtra("gw_password");
        }
        dialog = new LoadingDialog(SetApnActivity.this);
        initView();
    }

    private void initView() {
        apn_name = findViewById(R.id.apn_name);
        apn_user_name = findViewById(R.id.apn_user_name);
        apn_password = findViewById(R.id.apn_password);
        send = findViewById(R.id.send);
        cancel = findViewById(R.id.cancel);
        send.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.send:
                String name = apn_name.getText().toString();
                String userName = apn_user_name.getText().toString();
                String password = apn_password.getText().toString();
                // Only the APN name is required; an empty user name and password just leave empty
                // fields between the commas. For example, password 123456, name cmnet and a blank
                // user name and password give the body 123456APNcmnet,,
                if ("".equals(name)) {
                    Toast.makeText(this, R.string.SetApnActivity_apn_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    // 短信指令：主机密码 + APN + 名称,用户名,密码
                    String smsBody = gw_password +
                            "APN" +
                            name +
                            "," +
                            userName +
                            "," +
                            password;

                    // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the
                    // gateway with the body prefilled; nothing is sent until the user confirms
                    // there.
                    Uri uri = Uri.parse("smsto:" + gw_number);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", smsBody);
                    startActivity(intent);
                }
                break;
        }
    }
}
