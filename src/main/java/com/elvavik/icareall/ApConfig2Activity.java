/*
 * Joins the phone to a device's own Wi-Fi access point and hands off to the next setup step. The
 * SSID and password from the intent are only passed along to ApConfig3Activity. Pressing Next
 * requests a Wi-Fi network whose SSID starts with "alarm-system". Once it is available, the whole
 * process is bound to it and the next screen is started for a result. An OK result shows a dialog.
 */
package com.elvavik.icareall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.Titlebar;

public class ApConfig2Activity extends Activity{

    private Button btnNext;
    /**
     * Public static fields, so the manager and callback are shared by all instances and reachable
     * by class name.
     */
    public static ConnectivityManager connectivityManager;
    public static ConnectivityManager.NetworkCallback networkCallback;
    private String ssid;
    private String password;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_ap_config2);

        if(getIntent()!=null){
            ssid = getIntent().getStringExtra("ssid");
            password = getIntent().getStringExtra("password");
        }

        Titlebar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(getString(R.string.no_hear));
        titleBar.setListener(new ClickListener() {
            @Override
            public void close() {
                finish();
            }
        });

        btnNext = findViewById(R.id.next);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDeviceAp();
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.Q)
    private void connectDeviceAp() {
        // WifiNetworkSpecifier needs API 29, hence the TargetApi mark; the prefix pattern matches
        // any SSID beginning with "alarm-system".
        WifiNetworkSpecifier networkSpecifier =
                new WifiNetworkSpecifier.Builder().setSsidPattern(new PatternMatcher("alarm-system", PatternMatcher.PATTERN_PREFIX))
                        .build();
        // A default request asks for internet capability, so it is removed to let the request
        // match an access point without internet access.
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(networkSpecifier).build();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding sends all of this process's sockets over the device's network until
                // unbound, so the next screen can reach the device.
                connectivityManager.bindProcessToNetwork(network);

                Intent intent = new Intent();
                intent.putExtra("ssid", ssid);
                intent.putExtra("password", password);
                intent.setClass(ApConfig2Activity.this, ApConfig3Activity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onUnavailable() {

            }
        };

        // On Android 10 and later this request lets the system show the user a picker of matching
        // networks; onAvailable fires only after one is joined.
        connectivityManager.requestNetwork(request, networkCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from ApConfig3Activity's request shows the dialog; other results are
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            new MaterialDialog.Builder(ApConfig2Activity.this)
                    .content(R.string.ps_error_dialog_xml)
                    .positiveText(R.string.HomesDetailActivity_ok)
                    .show();
        }
    }
}
