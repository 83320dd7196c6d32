/*
 * First screen of hotspot setup. It shows an animated guide and enables Next only while the
 * checkbox is ticked. Next runs a 10-second countdown on the button and then opens the next step:
 * ApConfig2Activity on Android Q and newer, ApConfig4Activity otherwise, passing ssid and password
 * unchanged. The countdown is kept in a field so that finish and onDestroy can cancel it.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.Titlebar;

public class ApConfigActivity extends Activity {

    private ImageView ivApConfig;
    private CheckBox cbHeard;
    private Button btnNext;
    private String ssid,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_ap_config);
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

        ivApConfig = findViewById(R.id.ivApConfig);
        cbHeard = findViewById(R.id.cbHeard);
        btnNext = findViewById(R.id.next);

        // Glide plays the create_ap drawable as an animated GIF.
        Glide.with(this).asGif().load(R.drawable.create_ap).into(ivApConfig);
        cbHeard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnNext.setEnabled(isChecked);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both controls during the countdown prevents a second timer from
                // starting. onFinish enables them again, so the step can be repeated after
                // returning.
                btnNext.setEnabled(false);
                cbHeard.setEnabled(false);
                timer = new CountDownTimer(10*1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the remaining time; for example, 9400 ms
                        // shows "(9)".
                        btnNext.setText(getString(R.string.creating_hotspot) + "("+millisUntilFinished / 1000+")");
                    }
                    @Override
                    public void onFinish() {
                        btnNext.setEnabled(true);
                        cbHeard.setEnabled(true);
                        btnNext.setText(R.string.next);

                        Intent intent = new Intent();
                        intent.putExtra("ssid",ssid);
                        intent.putExtra("password",password);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            intent.setClass(ApConfigActivity.this,ApConfig2Activity.class);
                        }else{
                            intent.setClass(ApConfigActivity.this,ApConfig4Activity.class);
                        }
                        startActivity(intent);
                    }
                };
                timer.start();
            }
        });
    }

    /**
     * Replaced on each click, so only the most recent countdown can be cancelled.
     */
    CountDownTimer timer;

    @Override
    public void finish() {
        super.finish();

        // Cancelling keeps onFinish from opening the next step after this screen has closed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A configuration change destroys the screen without finish(): its countdown ends too.
        if (timer != null) {
            timer.cancel();
        }
    }
}
