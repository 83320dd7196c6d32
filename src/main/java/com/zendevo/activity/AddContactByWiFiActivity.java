/*
 * Lists cameras found on the local wireless network and hands the chosen one to
 * AddContactActivity. onCreate reads the optional listflag extra, wires the back and refresh
 * buttons, and fills the list once. setCameraList asks the SDK for devices through getCameraInfo,
 * appends one map per device to the shared list field and installs a fresh adapter over that list.
 * Tapping a row reads the id from that row's view, starts AddContactActivity with it and closes
 * this screen.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevo.adapter.CameraConnectListAdapter;
import com.dordato.ipclibrary.model.DiscoveryDev;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.elvavik.icareall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddContactByWiFiActivity extends Activity
{
    /**
     * The data behind the adapter, filled by getCameraInfo. Each entry holds the keys "uid" and
     * "ip". In this class only the refresh button clears it.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private CameraConnectListAdapter cameraConnectListAdapter;
    public RecyclerView camera_connect_list;
    private ImageView back_btn;
    private TextView refresh;
    /**
     * Stays null when the activity starts without extras. It is forwarded unchanged to
     * AddContactActivity.
     */
    private String listflag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_wifi_list);

        if (getIntent() != null)
        {
            if (getIntent().getExtras() != null)
            {
                listflag = getIntent().getExtras().getString("listflag");
            }
        }

        camera_connect_list = findViewById(R.id.camera_connect_list);
        back_btn = findViewById(R.id.back_btn);
        refresh = findViewById(R.id.refresh);
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cleared before rescanning because getCameraInfo only appends; without this a
                // refresh would list every device again after the old entries.
                list.clear();
                setCameraList();
            }
        });
        setCameraList();

    }

    /***
     * 获取camera的数据
     */
    public void getCameraInfo()
    {

        // Each device found becomes one map in list. An empty result adds nothing, and any earlier
        // entries are kept.
        DiscoveryDev[] devices = SDKManager.getInstance().discoveryDeviceInWLAN();
        for (int i = 0; i < devices.length; i++)
        {
            Map<String, Object> device = new HashMap<String, Object>();
            device.put("uid", devices[i].uid);
            device.put("ip", devices[i].ip);
            list.add(device);

        }
    }

    public void setCameraList()
    {
        getCameraInfo();
        // A new adapter and layout manager are set on every call, so the click listener below is
        // attached to each new adapter.
        cameraConnectListAdapter = new CameraConnectListAdapter(this, list);
        camera_connect_list.setLayoutManager(new LinearLayoutManager(this));
        camera_connect_list.setAdapter(cameraConnectListAdapter);
        cameraConnectListAdapter.setOnItemClickListener(new CameraConnectListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The uid comes from the row's displayed text, not from list by position.
                // substring(4) drops the first four characters, so a text "abcdX1Y2" gives "X1Y2".
                // A text shorter than four characters throws StringIndexOutOfBoundsException.
                String cameraUid = ((TextView) view.findViewById(R.id.camera_uid)).getText().toString().substring(4);
                Intent intent = new Intent(AddContactByWiFiActivity.this, AddContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", cameraUid);
                bundle.putString("flag", "2");
                bundle.putString("listflag", listflag);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here takes the list off the back stack, so backing out of
                // AddContactActivity does not return to it.
                finish();
            }

        });
    }
}
