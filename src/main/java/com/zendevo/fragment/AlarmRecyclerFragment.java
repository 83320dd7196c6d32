/*
 * Shows the active user's alarm records as a paged list read from local storage through
 * DataManager rather than over the network. getListAsync fetches a 50-record slice and hands it
 * back through onResponse, and setList then creates or refreshes the AlarmAdapter with that page.
 * Deleting an item removes it from the adapter and broadcasts a refresh action so other listeners
 * reload their alarm records.
 */
package com.zendevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.adapter.AlarmAdapter;
import com.zendevo.data.AlarmRecord;
import com.zendevo.data.DataManager;
import com.zendevo.util.ValueUtil;
import com.zendevo.view.AlarmView;

import java.util.List;

import zuo.biao.library.base.BaseHttpRecyclerFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.util.JSON;

public class AlarmRecyclerFragment extends BaseHttpRecyclerFragment<AlarmRecord, AlarmView, AlarmAdapter> {

    public static AlarmRecyclerFragment createInstance() {
        return new AlarmRecyclerFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initView();
        initData();
        initEvent();

        // The refresh starts only after the three init calls, so the views and listeners it relies
        // on already exist.
        srlBaseHttpRecycler.autoRefresh();

        return view;
    }

    @Override
    public void onItemDelete(int position) {
        super.onItemDelete(position);
        ((AlarmAdapter) adapter).getList().remove(position);
        adapter.notifyItemRemoved(position);
        if (position != adapter.getItemCount())//如果移除的是最后一个，忽略
        {
            // Rebinds the rows that shifted up. With 5 rows and position 1 deleted, the count
            // becomes 4 and positions 1 to 3 are rebound. Deleting position 4 leaves a count of 4,
            // equal to the position, so the call is skipped.
            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
        }
        Intent intent = new Intent();
        // The app prefix and the suffix are joined with no separator, so any receiver must build
        // the identical string.
        intent.setAction("com.elvavik.icareall" + "REFRESH_ALARM_RECORD");
        context.sendBroadcast(intent);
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
    public void setList(List<AlarmRecord> list) {//必须调用
        // Copied into a final local so the anonymous callback below can capture it.
        final List<AlarmRecord> finalList = list;
        setList(new AdapterCallBack<AlarmAdapter>() {

            @Override
            public AlarmAdapter createAdapter() {
                return new AlarmAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(finalList);
            }
        });
    }

    @Override
    public void getListAsync(int page) {//必须调用
        // Each page asks for a 50-record window; page 0 sends {0, 50} and page 2 sends {100, 50}.
        List<AlarmRecord> list = DataManager.findAlarmRecordByActiveUser(context, ValueUtil.userId, new int[]{page * 50, 50});
        // The query is synchronous, so the result is delivered at once with a null third argument.
        onResponse(page, list, null);
    }

    @Override
    public List<AlarmRecord> parseArray(String json) {//必须调用
        return JSON.parseArray(json, AlarmRecord.class);
    }

    @Override
    public void changeList(List<AlarmRecord> list) {//必须调用
    }

}
