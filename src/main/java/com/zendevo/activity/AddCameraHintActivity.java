/*
 * Shows a hint screen for adding a camera and sends the user on by QR scan or by a Wi-Fi path.
 * When the activity object is built, it asks SDKManager for the devices discovered on the local
 * network. onCreate reads an optional listflag extra and wires the back, scan and no-QR buttons.
 * After a scan, onActivityResult builds a UID from the scanned text. It opens AddContactActivity
 * when that UID matches a discovered device, or ChooseAddCameraActivity otherwise, and finishes
 * this screen in both cases. Each screen opened from here receives listflag.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.dordato.ipclibrary.model.DiscoveryDev;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.elvavik.icareall.R;
import com.elvavik.icareall.utils.ScanResultListener;

import java.util.Arrays;
import java.util.List;

public class AddCameraHintActivity extends Activity implements ScanResultListener {
    public static final String TAG = "AddCameraHintActivity";
    private Button nextStep, noQrcode;
    private IvyCamera camera = new IvyCamera();
    private String cameraflag;
    private String listflag;
    /**
     * Discovery runs in the field initializer, before onCreate, so the device list is fixed for
     * this instance's lifetime and is not refreshed after a scan.
     */
    DiscoveryDev[] nodes = SDKManager.getInstance().discoveryDeviceInWLAN();
    /**
     * Sized from nodes, which is initialised on the line above, so each discovered device has one
     * slot for its uid.
     */
    private String[] uidList = new String[nodes.length];;
    private ImageView btn_back;
    private TextView tv_connect_power,tv_connect_network;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcamera_notice);
        ImmersionBar.with(this).statusBarColor(R.color.smallblue).fitsSystemWindows(true).init();
        if (getIntent() != null && getIntent().getExtras() != null) {

            // listflag stays null when the extra is absent, and that null is passed on unchanged
            // to the next screen.
            if (getIntent().getExtras().getString("listflag") != null) {
                listflag = getIntent().getExtras().getString("listflag");
            }
        }

        nextStep = findViewById(R.id.addCam_nextStep);
        noQrcode = findViewById(R.id.addCam_noQrcode);
        btn_back = findViewById(R.id.back_btn);
        tv_connect_power = findViewById(R.id.tv_connect_power);
        tv_connect_network = findViewById(R.id.tv_connect_network);

        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }


        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the QR type is enabled, and request code 1 is the value onActivityResult
                // checks to recognise this scan's result.
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create();
                ScanUtil.startScan(AddCameraHintActivity.this, 1, options);
            }
        });

        noQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This path skips scanning entirely, so no UID is passed; only listflag goes with
                // it.
                Intent intent = new Intent(AddCameraHintActivity.this, AddContactByWiFiActivity.class);
                intent.putExtra("listflag", listflag);
                AddCameraHintActivity.this.startActivity(intent);
            }
        });



    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A cancelled scan or a null data intent falls through silently, and the user stays on
            // this screen.
            if (requestCode == 1) {
                HmsScan obj = data.getParcelableExtra(ScanUtil.RESULT);
                if (null != obj) {

                    String result = obj.getOriginalValue().trim();
                    String newUid = null;

                    try {
                        // UID is assembled from the "u=" and "e=" parts of the QR code
                        if (result.indexOf("u=") < 0 || result.indexOf("e=") < 0) {
                            throw new IllegalArgumentException(result);
                        }
                        // Both substrings end at fixed indexes rather than at a delimiter. For
                        // example, with "u=" at index 0 and "e=" at index 23, the UID is
                        // characters 2 to 21 followed by characters 25 to 28, giving 24
                        // characters. If a marker sits past its end index, substring throws and
                        // the catch below handles it.
                        newUid = result.substring(result.indexOf("u=") + 2, 22) + result.substring(result.indexOf("e=") + 2, 29);


                    } catch (Exception e) {
                        // A code without "u=" or "e=", or any out-of-range substring, throws
                        // here, so a malformed code shows a toast and never navigates.
                        Toast.makeText(this, R.string.error_qcode, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    camera.uid = newUid;

                    // Each discovered uid is copied into uidList in the same order, so the
                    // membership test below sees every device found at construction.
                    if (nodes.length > 0){
                        for (int i = 0; i < nodes.length; i++) {
                            uidList[i] = nodes[i].uid;
                        }

                        // contains compares with equals, so the built UID must match a device uid
                        // exactly, including case.
                        List<String> strings = Arrays.asList(uidList);
                        if (strings.contains(newUid)) {
                            Intent intent = new Intent(this, AddContactActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", newUid);
                            // flag "2" is set only on this branch, where the scanned camera is
                            // already visible on the local network.
                            bundle.putString("flag", "2");
                            bundle.putString("listflag", listflag);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // finish removes this hint screen, so pressing back on the next screen
                            // does not return here.
                            finish();
                        } else {

                            Bundle bundle = new Bundle();
                            bundle.putString("uid", newUid);
                            bundle.putString("listflag", listflag);
                            Intent intent = new Intent(this, ChooseAddCameraActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }else if (nodes.length == 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", newUid);
                        bundle.putString("listflag", listflag);
                        Intent intent = new Intent(this, ChooseAddCameraActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

    }

    @Override
    public void execResult(String result) {

    }

}
