/*
 * Lists cameras in a paged list fetched through HttpRequest.getZendevoCameraList, always sending
 * the phone's MAC and, in "gw" mode, the gateway MAC from shared values. Every non-empty page is
 * also stored in the FList singleton, and deletions update it, so a parent screen can rebuild the
 * list from that cache. A receiver registered in onCreateView and unregistered in onDestroy
 * reloads the current page when camera info changes. refreshList lets the parent request either a
 * reload or a plain redraw.
 */
package com.zendevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.adapter.CameraAdapter;
import com.zendevo.entity.Camera;
import com.zendevo.util.FList;
import com.zendevo.util.HttpRequest;
import com.zendevo.view.CameraView;
import com.elvavik.icareall.Zksmart;

import java.util.List;

import zuo.biao.library.base.BaseHttpRecyclerFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

public class CameraRecyclerFragment extends BaseHttpRecyclerFragment<Camera, CameraView, CameraAdapter> {
    Camera camera = new Camera();
    /**
     * Read when the fragment is constructed, so Zksmart.zksmart must already be set before
     * createInstance is called.
     */
    String phonemac = Zksmart.zksmart.getPhoneMac();
    String gwmac;
    String listflag;

    public static CameraRecyclerFragment createInstance() {
        return new CameraRecyclerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listflag = bundle.getString("listflag");
        }
        // "phone" mode sends an empty gateway. With no arguments or any other flag, gwmac stays
        // null.
        if ("gw".equals(listflag)) {
            gwmac = Zksmart.zksmart.getShareVlues("gwMac");
        } else if ("phone".equals(listflag)) {
            gwmac = "";
        }
        Log.e("CameraREcyclerFragment", "onCreateView: +++++++++++++++++++++++++++" + gwmac);
        initView();
        initData();
        initEvent();
        // The receiver is registered before the first refresh, so a change broadcast that arrives
        // during loading is not missed.
        regFilter();
        srlBaseHttpRecycler.autoRefresh();
        return view;
    }

    /**
     * "auto" reloads through the refresh layout, and "dataChange" only redraws the current adapter
     * contents. Any other value does nothing.
     */
    public void refreshList(String type) {//下拉刷新数据--分页请求
        if ("auto".equals(type))
            this.srlBaseHttpRecycler.autoRefresh();
        else if ("dataChange".equals(type))
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemDelete(int position) {
        super.onItemDelete(position);
        // FList is updated first, while adapter.getItem(position) still returns the camera being
        // deleted.
        FList.getInstance().delete(adapter.getItem(position), position);
        ((CameraAdapter) adapter).getList().remove(position);
        adapter.notifyItemRemoved(position);
        if (position != adapter.getItemCount())//如果移除的是最后一个，忽略
        {
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
        }
    }

    @Override
    public void initView() {//必须调用
        super.initView();
    }

    @Override
    public void initData() {//必须调用
        super.initData();
    }

    @Override
    public void initEvent() {//必须调用
        super.initEvent();
    }

    @Override
    public void setList(List<Camera> list) {//必须调用

        // Null or empty pages do not overwrite FList, so the cache keeps the last non-empty list.
        if (list != null && !list.isEmpty()) {
            FList.getInstance().setLists(list);
        }
        final List<Camera> finalList = list;
        setList(new AdapterCallBack<CameraAdapter>() {

            @Override
            public CameraAdapter createAdapter() {
                return new CameraAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(finalList);
            }
        });
    }

    @Override
    public void getListAsync(int page) {//必须调用
        // Requests pages of 10 and passes this fragment as the response callback. The fourth
        // argument is the negated page, so page 3 sends -3.
        HttpRequest.getZendevoCameraList(gwmac, page, 10, -page, phonemac, this);
    }

    @Override
    public List<Camera> parseArray(String json) {//必须调用
        return JSON.parseArray(json, Camera.class);
    }

    @Override
    public void changeList(List<Camera> list) {//必须调用
        // Replaces the adapter contents directly; ContactFrag uses this to load the FList cache.
        adapter.refresh(list);
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the camera-info action triggers work; "camera_destroy" is also in the filter
            // but is ignored here.
            if (action.equals("com.elvavik.icareall" + "CHANGE_CAMERA_INFO")) {
                // Reloads the page the base class currently reports, not page 0.
                getListAsync(getPage());
            }
        }
    };


    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavik.icareall" + "CHANGE_CAMERA_INFO");
        filter.addAction("camera_destroy");
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Receivers of "camera_destroy" are told before this fragment unregisters its own
        // receiver.
        Intent intent = new Intent("camera_destroy");
        context.sendBroadcast(intent);
        // Pairs with regFilter in onCreateView and must run before super.onDestroy, while context
        // is still usable.
        context.unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
