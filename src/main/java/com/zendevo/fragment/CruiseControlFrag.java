/*
 * Controls a pan-tilt camera's cruise modes from three selectable rows: horizontal, vertical and
 * preset-point cruise. Each row toggles its own flag. The first tap highlights that row, resets
 * the other two and starts the matching cruise through the camera of the host MonitorActivity; the
 * next tap resets all three rows, turns the switch image off and calls stop. The flags are
 * independent, so starting one mode leaves another mode's flag set: after horizontal then
 * vertical, a tap on horizontal takes its stop branch. Point cruise fetches the preset list first
 * and starts only when enough presets exist.
 */
package com.zendevo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendevo.activity.MonitorActivity;
import com.zendevo.entity.Camera;
import com.dordato.ipclibrary.model.ResetPointList;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;

/**
 * 巡航layout
 *
 */
public class CruiseControlFrag extends Fragment implements View.OnClickListener{
    /**
     * Row containers receive the taps, and the matching text and icon views show which mode is
     * selected.
     */
    private RelativeLayout rl_horizontal_cruise;
    private RelativeLayout rl_vertical_cruise;
    private RelativeLayout rl_point_cruise;
    private RelativeLayout rl_choose_cruise;
    private TextView tx_horizontal_cruise;
    private TextView tx_vertical_cruise;
    private TextView tx_point_cruise;
    private ImageView icon_horizontal_cruise;
    private ImageView icon_vertical_cruise;
    private ImageView icon_point_cruise;
    private ImageView switch_cruise;
    /**
     * Per-row toggle state read by onClick; each flag stays true from the tap that starts its mode
     * until the next tap on the same row, or, for point cruise, until the preset request fails.
     */
    private Boolean isCruise = false;
    private Boolean isHorizontal = false;
    private Boolean isVertical = false;
    private Boolean isPoint = false;
    /**
     * Holds the host activity, which is cast to MonitorActivity whenever the camera is needed, so
     * the fragment must be attached to one.
     */
    private Context mContext;
    private View view;
    Camera contact;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initEvent reads its views out of this inflated layout, so it must run after inflation.
        view = inflater.inflate(R.layout.fragment_cruise_control, container,false);
        mContext = getActivity();
        initEvent();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initEvent() {
        rl_horizontal_cruise = view.findViewById(R.id.rl_horizontal_cruise);
        rl_vertical_cruise = view.findViewById(R.id.rl_vertical_cruise);
        rl_point_cruise = view.findViewById(R.id.rl_point_cruise);
        switch_cruise = view.findViewById(R.id.switch_cruise);
        rl_choose_cruise = view.findViewById(R.id.rl_choose_cruise);
        tx_horizontal_cruise = view.findViewById(R.id.tx_horizontal_cruise);
        tx_vertical_cruise = view.findViewById(R.id.tx_vertical_cruise);
        tx_point_cruise = view.findViewById(R.id.tx_point_cruise);
        icon_horizontal_cruise = view.findViewById(R.id.icon_horizontal_cruise);
        icon_vertical_cruise = view.findViewById(R.id.icon_vertical_cruise);
        icon_point_cruise = view.findViewById(R.id.icon_point_cruise);
        rl_horizontal_cruise.setOnClickListener(this);
        rl_vertical_cruise.setOnClickListener(this);
        rl_point_cruise.setOnClickListener(this);
        switch_cruise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id without a case does nothing.
        switch (v.getId()) {
            case R.id.rl_horizontal_cruise:
                // Start branch: only the horizontal row gets the highlight colour and pressed
                // icon, and the others are reset. The first argument to startPTZCruise names the
                // mode ("Horizontal", "Vertical" or "AllPresetPoint" below), and the callback is
                // null, so success or failure is not observed here.
                if (isHorizontal == false) {
                    tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.radar_blue));
                    tx_vertical_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_point_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise_press);
                    icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise);
                    icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise);
                    ((MonitorActivity) mContext).camera.startPTZCruise("Horizontal", null);
                    isHorizontal = true;
                    // 水平巡航
                } else if (isHorizontal == true) {
                    // Stop branch: it resets all three rows and the switch image whichever mode is
                    // showing, and stopPTZCruise is given no mode name.
                    switch_cruise.setBackgroundResource(R.drawable.ic_checkbox_off);
                    tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_vertical_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_point_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise);
                    icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise);
                    icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise);
                    ((MonitorActivity) mContext).camera.stopPTZCruise(null);
                    isHorizontal = false;
                    // 停止水平巡航
                }
                break;
            case R.id.rl_vertical_cruise:
                //垂直巡航
                if (isVertical == false) {
                    // Mirrors the horizontal start branch, with the vertical row highlighted.
                    tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_vertical_cruise.setTextColor(getResources().getColor(R.color.radar_blue));
                    tx_point_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise);
                    icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise_press);
                    icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise);
                    ((MonitorActivity) mContext).camera.startPTZCruise("Vertical", null);
                    isVertical = true;
                } else if (isVertical == true) {
                    switch_cruise.setBackgroundResource(R.drawable.ic_checkbox_off);
                    tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_vertical_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_point_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise);
                    icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise);
                    icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise);
                    ((MonitorActivity) mContext).camera.stopPTZCruise(null);
                    isVertical = false;
                }
                break;
            case R.id.rl_point_cruise:
                // The preset count arrives only in the callback, so highlighting and starting
                // happen inside onSuccess rather than in this branch.
                if (isPoint == false) {
                    ((MonitorActivity) mContext).camera.getPTZPresetList(new ISdkCallback<ResetPointList>() {
                        @Override
                        public void onSuccess(ResetPointList resetPointList) {
                            // Point cruise needs at least six stored presets; a count of 5 takes
                            // the else branch, so the row stays unhighlighted, nothing starts and
                            // a toast is shown.
                            if (resetPointList.pointCnt >= 6) {
                                tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                                tx_vertical_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                                tx_point_cruise.setTextColor(getResources().getColor(R.color.radar_blue));
                                icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise);
                                icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise);
                                icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise_press);
                                ((MonitorActivity) mContext).camera.startPTZCruise("AllPresetPoint", null);
                            } else if (resetPointList.pointCnt < 6) {
                                Toast.makeText(getLayoutInflater().getContext(), R.string.collect_two_presets, Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onLoginError(int errorType) {
                            // Login and connection failures clear isPoint, so the next tap tries
                            // the start branch again, and each shows its own toast.
                            isPoint = false;
                            Toast.makeText(getLayoutInflater().getContext(), R.string.login_failed_device_info, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(int iErrorID) {
                            isPoint = false;
                            Toast.makeText(getLayoutInflater().getContext(), R.string.conn_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // isPoint is set as soon as the request goes out, before the preset count is
                    // known and even when too few presets exist, so the next tap on this row
                    // takes the stop branch unless the request fails.
                    isPoint = true;
                } else if (isPoint == true) {
                    // Stop branch for point cruise, with the same reset of all rows as the other
                    // stop branches.
                    switch_cruise.setBackgroundResource(R.drawable.ic_checkbox_off);
                    tx_horizontal_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_point_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    tx_vertical_cruise.setTextColor(getResources().getColor(R.color.cruise_text_black));
                    icon_horizontal_cruise.setImageResource(R.drawable.icon_horizontal_cruise);
                    icon_vertical_cruise.setImageResource(R.drawable.icon_vertical_cruise);
                    icon_point_cruise.setImageResource(R.drawable.icon_spot_cruise);
                    ((MonitorActivity) mContext).camera.stopPTZCruise(null);
                    isPoint = false;
                    //停止多点进巡
                }
                break;
        }
    }

    /**
     * Only delegates to the base class; the cruise flags are not reset and no stop call is made
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
