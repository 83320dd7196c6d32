/*
 * Waits for the user to join the device's hotspot. The button opens the system Wi-Fi settings, and
 * any resume while connected to "alarm-system" starts ApConfig3Activity for result with ssid and
 * password passed on. A RESULT_OK answer, which ApConfig3Activity returns on timeout, shows an
 * error dialog. The back flag links onActivityResult to the onResume that follows it.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.util.CommonUtil;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.Titlebar;

public class ApConfig4Activity extends Activity {

    private String ssid, password;
    private Button btnNext;
    /**
     * Set when ApConfig3Activity returns here, so the resume that follows does not open it again.
     */
    private boolean back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_ap_config4);
        if(getIntent() != null){
            ssid = getIntent().getStringExtra("ssid");
            password = getIntent().getStringExtra("password");
        }

        Titlebar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.no_hear));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                finish();
            }
        });

        btnNext = findViewById(R.id.next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for settings pauses this screen, and coming back resumes it, which runs
                // the hotspot check.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume but the one after ApConfig3Activity returns, so ApConfig3Activity
        // opens each time this screen comes up on "alarm-system" and the user can still go back.
        if (!back && CommonUtil.isWifiContected(this)) {
            String conName = CommonUtil.getSSID(this);
            if ("alarm-system".equals(conName)){
                Intent intent = new Intent();
                intent.putExtra("ssid",ssid);
                intent.putExtra("password",password);
                intent.setClass(ApConfig4Activity.this,ApConfig3Activity.class);
                startActivityForResult(intent, 1);
            }
        }
        // Cleared after each check, so only the single resume following a return is skipped.
        back = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android calls onActivityResult before onResume, so any result for request 1, successful
        // or not, suppresses the immediate relaunch.
        back = requestCode == 1;

        if(requestCode == 1 && resultCode == RESULT_OK){
            new MaterialDialog.Builder(ApConfig4Activity.this)
                    .content(R.string.ps_error_dialog_xml)
                    .positiveText(R.string.HomesDetailActivity_ok)
                    .show();
        }
    }
}
