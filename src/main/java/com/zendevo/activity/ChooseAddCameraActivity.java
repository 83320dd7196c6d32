package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvavik.icareall.R;

/**
 * How to add a camera whose uid was scanned but is not on the LAN: by its account (AddContactActivity),
 * as a 4G camera (Add4GContactActivity) or as a new camera whose account is set first
 * (AddInitCameraActivity). Each is given the uid and listflag.
 */
public class ChooseAddCameraActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_add_camera);
        ((TextView) findViewById(R.id.choose_uid)).setText(getIntent().getStringExtra("uid"));
        findViewById(R.id.choose_online).setOnClickListener(this);
        findViewById(R.id.choose_4g).setOnClickListener(this);
        findViewById(R.id.choose_init).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getIntent());
        switch (v.getId()) {
            case R.id.choose_online:
                intent.setClass(this, AddContactActivity.class).putExtra("flag", "1");
                break;
            case R.id.choose_4g:
                intent.setClass(this, Add4GContactActivity.class);
                break;
            default:
                intent.setClass(this, AddInitCameraActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
