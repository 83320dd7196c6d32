/*
 * Shows the fixed fragment_nosdcard layout and nothing else. onCreateView inflates it and calls
 * the three init hooks BaseFragment expects, all of them empty here.
 */
package com.zendevo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseFragment;

/**
 * Holds no state or listeners, so everything shown comes from the layout.
 */
public class NoTFcardFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_nosdcard);

        initView();
        initData();
        initEvent();

        return view;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
