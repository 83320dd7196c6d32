/*
 * Lets the user mark a camera's motion-detection region on a 10×10 grid drawn over a snapshot.
 * Once the view is laid out, the handler fetches the device's motion-detect config through the
 * host MainControlActivity, and setArea turns its ten row bitmasks into a crop frame. Pressing
 * confirm runs getArea, which turns the frame back into bitmasks in the same DevMotionDetect, and
 * then setAreaInfo sends that object to the device. The devMotionDetect field is the state they
 * share: the fetched config replaces it, getArea overwrites its area, and setArea and setAreaInfo
 * read it.
 */
package com.zendevo.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zendevo.activity.MainControlActivity;
import com.zendevo.entity.Camera;
import com.zendevo.view.CropImageView;
import com.dordato.ipclibrary.model.DevMotionDetect;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;
import com.elvavik.icareall.view.LoadingDialog;

import java.io.File;

import zuo.biao.library.base.BaseFragment;

public class CropImageFrag extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    CropImageView photoCropView;
    Button confirm_area,all_area;
    private String uid;
    private int result;
    private LoadingDialog dialog;
    Camera contact = new Camera();
    private static final String TAG = "CropImageFrag";
    /**
     * Side length of the detection grid: ten rows of ten cells, each row stored as one areaHisi
     * entry whose low ten bits are its cells, so a full row is 1023.
     */
    private static final int HISI_BASE_NUM = 10;
    DevMotionDetect devMotionDetect = new DevMotionDetect();
    /**
     * Ten-character form of an empty row, as padLeft produces it, which setArea compares against
     * to skip rows with no cells set.
     */
    private String area_0 = "0000000000";
    /**
     * Message 0 loads the device's area into the frame; message 1 shows the device-info failure
     * toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getAreaInfo();
                    break;
                case 1:
                    Toast.makeText(context, R.string.login_failed_device_info, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        mContext = getActivity();
        dialog = new LoadingDialog(context);
        // The Camera passed in as "contact" supplies uid, which initView needs for the snapshot
        // path, so the bundle must be read before initView runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            contact = (Camera) bundle.getSerializable("contact");
            uid = contact.getUid();
            Log.e(TAG, "onCreateView: +++++++++++++++++++++++++++++++++++++++++"+ contact.getUid()
            +"/"+contact.getAccount());
        }
        initView();
        initData();
        initEvent();
        // The area is drawn over the view, so it is loaded once the view has been laid out.
        photoCropView.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
        return view;
    }

    @Override
    public void initView() {
        photoCropView = findViewById(R.id.photocrop_view);
        confirm_area = findViewById(R.id.confirm_area);
        all_area = findViewById(R.id.all_area);
        photoCropView.setHandleColor(getResources().getColor(zuo.biao.library.R.color.orangebg));
        photoCropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        photoCropView.setCropMode(CropImageView.CropMode.RATIO_FIT_IMAGE);

        // Shows the cached snapshot at screenshot/tempHead/<uid>.jpg on external storage when it
        // exists, else the default header icon; the grid is mapped onto the view's pixel size, not
        // the image's.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/" + uid + ".jpg");
        if (file.exists()) {
            BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/" + uid + ".jpg");
            photoCropView.setImageURI(Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/" + uid + ".jpg") );
        }else {
            photoCropView.setImageDrawable( getResources().getDrawable(R.drawable.header_icon));
        }
        confirm_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (devMotionDetect.areaHisi.equals(null)){
                    Toast.makeText(context, R.string.login_failed_device_info, Toast.LENGTH_SHORT).show();
                }else {
                    // getArea must run first, because it writes the frame into
                    // devMotionDetect.areaHisi, which setAreaInfo then sends.
                    getArea();
                    setAreaInfo();
                }
            }
        });
        all_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the frame to cover the whole view; nothing reaches the device until
                // confirm is pressed.
                photoCropView.setFullFrame();
            }
        });
    }
    @Override
    public void initData() {

    }
    /**点击区域时对应的HISI 区域块设置变化*/
    private int[] getArea(){
        int[] result;
        int[][] MatrixNum;
        int count_x = HISI_BASE_NUM;
        int count_y = HISI_BASE_NUM;
        // Cell size uses integer division, so any remainder strip on the right or bottom belongs
        // to no cell; for example, a 1005-pixel width gives 100-pixel cells.
        int unit_width = photoCropView.getWidth() / count_x;
        int unit_height = photoCropView.getHeight() / count_y;
        RectF rectF = photoCropView.getFrameRect();
        // x1 and y1 are the frame's first cell, and x2 and y2 are its size in whole cells; the
        // loop below sets cells x1..x1+x2 and y1..y1+y2 inclusive. With 100-pixel cells, left 200
        // and right 500 give x1 = 2 and x2 = 3, so columns 2 to 5 are set.
        int y1 = (int) (rectF.top / unit_height);
        int x1 = (int) (rectF.left / unit_width);
        int x2 = (int) ((rectF.right - rectF.left) / unit_width);
        int y2 = (int) ((rectF.bottom - rectF.top) / unit_height);
        Log.e(TAG, "getArea:矩形信息为 "+rectF.left + "/" +rectF.top +"/"+ rectF.right +"/"+ rectF.bottom);
        MatrixNum = new int[HISI_BASE_NUM][HISI_BASE_NUM];

        for (int i = 0; i < HISI_BASE_NUM; i++) {
            for (int j = 0; j < HISI_BASE_NUM; j++) {
                if (i >=y1 && i<= y1+y2 && j >=x1 && j<= x1+x2){
                    MatrixNum[i][j] = 1;
                }else {
                    MatrixNum[i][j] = 0;
                }
            }
        }
        result = new int[HISI_BASE_NUM];
        for (int i = 0; i < MatrixNum.length; i++) {
            StringBuilder row = new StringBuilder();
            // Reading j from 9 down to 0 makes column j bit j of the row value, so columns 2 to 5
            // give binary 111100, which is 60.
            for (int j = MatrixNum[0].length - 1; j >= 0; j--) {
                row.append(MatrixNum[i][j]);
            }
            result[i] = Integer.valueOf(row.toString(), 2);
        }
        Log.e(TAG, "getArea:hhhhhhhhhhhhhhhhhhhhhh " +result[0] +"/" +result[1]+"/" +result[2] + "/"
        +result[3] + "/" +result[4] + "/" +result[5] + "/" +result[6] + "/" +result[7] + "/" +result[8] + "/" +result[9]);
        // Writes into the DevMotionDetect currently held, so its other fields stay as fetched when
        // setAreaInfo sends it.
        devMotionDetect.areaHisi[0] = result[0];
        devMotionDetect.areaHisi[1] = result[1];
        devMotionDetect.areaHisi[2] = result[2];
        devMotionDetect.areaHisi[3] = result[3];
        devMotionDetect.areaHisi[4] = result[4];
        devMotionDetect.areaHisi[5] = result[5];
        devMotionDetect.areaHisi[6] = result[6];
        devMotionDetect.areaHisi[7] = result[7];
        devMotionDetect.areaHisi[8] = result[8];
        devMotionDetect.areaHisi[9] = result[9];
        return result;
    }
    /**获取区域进行对应标记*/
    private void setArea(){
        int count_x = HISI_BASE_NUM;
        int count_y = HISI_BASE_NUM;
        int mWidth = photoCropView.getWidth();
        int unit_width = mWidth / count_x;
        int mHeight = photoCropView.getHeight();
        int unit_height = mHeight / count_y;
        RectF rect = new RectF();
        int countNum = 0;
        int countX = 0,countY=0;

        String[] columns = new String[HISI_BASE_NUM];
        // With no row set, every column stays "0" and the frame stays empty.
        java.util.Arrays.fill(columns, "0");
        String[] rows = new String[HISI_BASE_NUM];

        // countX counts rows with all ten bits set (1023), and countY counts rows with any bit
        // set; if all ten rows are full, the frame simply covers the whole view.
        for (int i = 0; i < devMotionDetect.areaHisi.length; i++) {
            if (devMotionDetect.areaHisi[i] == (long) Math.pow(2.0, HISI_BASE_NUM) - 1) {
                countX++;
            }
            if (devMotionDetect.areaHisi[i] != 0){
                countY++;
            }
        }
        if (countX != HISI_BASE_NUM) {
            String a9;
            String a8;
            String a7;
            String a6;
            String a5;
            String a4;
            String a3;
            String a2;
            String a1;
            String a0;
            // toBinaryString drops leading zeros, so 60 becomes 111100; padLeft restores them to
            // ten characters, which keeps character n standing for bit 9 - n.
            a0 = Integer.toBinaryString((int) devMotionDetect.areaHisi[0]);
            a1 = Integer.toBinaryString((int) devMotionDetect.areaHisi[1]);
            a2 = Integer.toBinaryString((int) devMotionDetect.areaHisi[2]);
            a3 = Integer.toBinaryString((int) devMotionDetect.areaHisi[3]);
            a4 = Integer.toBinaryString((int) devMotionDetect.areaHisi[4]);
            a5 = Integer.toBinaryString((int) devMotionDetect.areaHisi[5]);
            a6 = Integer.toBinaryString((int) devMotionDetect.areaHisi[6]);
            a7 = Integer.toBinaryString((int) devMotionDetect.areaHisi[7]);
            a8 = Integer.toBinaryString((int) devMotionDetect.areaHisi[8]);
            a9 = Integer.toBinaryString((int) devMotionDetect.areaHisi[9]);
            rows[0] = padLeft(a0);
            rows[1] = padLeft(a1);
            rows[2] = padLeft(a2);
            rows[3] = padLeft(a3);
            rows[4] = padLeft(a4);
            rows[5] = padLeft(a5);
            rows[6] = padLeft(a6);
            rows[7] = padLeft(a7);
            rows[8] = padLeft(a8);
            rows[9] = padLeft(a9);
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].equals(area_0)) {

                } else {
                    // The frame starts at the first non-empty row and spans countY rows, taking
                    // the set rows as one block; subtracting one unit mirrors getArea's inclusive
                    // range. Rows 3 to 5 with 100-pixel cells give top 300 and bottom 300 + 300 -
                    // 100 = 500, which getArea reads back as y1 = 3 and y2 = 2.
                    rect.top = unit_height * i;
                    rect.bottom = rect.top + unit_height * countY - unit_height;
                    Log.e(TAG, "setArea: 获取边框高度" + i+"/"+rows[i]);
                    // Only the first non-empty row supplies the columns, so the frame's left edge
                    // and width come from that row alone. Character n is bit 9 - n, which getArea
                    // wrote for column 9 - n.
                    for (int n = 0; n < rows[i].length(); n++) {
                        columns[HISI_BASE_NUM - 1 - n] = rows[i].substring(n, n + 1);
                    }
                    break;
                }
            }
            // countNum is the number of set columns in that row, used as the frame's width in
            // cells.
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("0")) {

                } else {
                    countNum++;
                }
            }
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("0")) {

                } else {
                    // columns is indexed by column, so the first set column is the left edge.
                    rect.left = unit_width * i;
                    // Uses the same inclusive convention as the height: row 0000111100 sets
                    // columns 2 to 5, so countNum is 4, left is 200 and right is 200 + 400 - 100 =
                    // 500 with 100-pixel cells.
                    rect.right = rect.left + unit_width * countNum - unit_width;
                    Log.e(TAG, "setArea: 获取边框宽度" + i);
                    break;
                }
            }
            Log.e(TAG, "setArea: 获取边框宽度"+ columns[0]+"/"+columns[1]+"/"+columns[2]+"/"+columns[3]+"/"+columns[4]+"/"+columns[5]+"/"+columns[6]+"/"+columns[7]+"/"+columns[8]+"/"+columns[9]);
            Log.e(TAG, "setArea:转化为二进制为11111111111111111111111111 "+a0+"/"+a1+"/"+a2+"/"+
                    a3+"/"+a4+"/"+a5+"/"+a6+"/"+a7+"/"+a8+"/"+a9);
            Log.e(TAG, "setArea:矩形信息为 "+rect.left + "/" +rect.top +"/"+ rect.right +"/"+ rect.bottom);

            photoCropView.setFrameRect(rect);
        }else {
            photoCropView.setFullFrame();
        }
    }

    /**
     * Requires the host activity to be a MainControlActivity. On success the fetched config
     * replaces the field before setArea draws it; login and other errors leave the current config
     * and frame as they are.
     */
    private void getAreaInfo() {
        ((MainControlActivity)mContext).ivyCamera.getMotionDetectConfig(new ISdkCallback<DevMotionDetect>() {
            @Override
            public void onSuccess(DevMotionDetect devMotionDetect) {
                CropImageFrag.this.devMotionDetect = devMotionDetect;
                setArea();
                Log.e(TAG, "onSuccess:11111111111111111111111111 /"+ CropImageFrag.this.devMotionDetect.areaHisi[0]+"/"+ CropImageFrag.this.devMotionDetect.areaHisi[1]+"/"+ CropImageFrag.this.devMotionDetect.areaHisi[2]+"/"
                +CropImageFrag.this.devMotionDetect.areaHisi[3]+"/"+CropImageFrag.this.devMotionDetect.areaHisi[4]+"/"+CropImageFrag.this.devMotionDetect.areaHisi[5]
                +"/"+CropImageFrag.this.devMotionDetect.areaHisi[6]+"/"+CropImageFrag.this.devMotionDetect.areaHisi[7]+"/"+CropImageFrag.this.devMotionDetect.areaHisi[8]+"/"
                        +CropImageFrag.this.devMotionDetect.areaHisi[9]);
            }

            @Override
            public void onLoginError(int errorType) {

            }

            @Override
            public void onError(int iErrorID) {

            }
        });
    }

    /**
     * Sends the whole devMotionDetect, holding the areaHisi that getArea has just written; none of
     * the callbacks act on the result.
     */
    private void setAreaInfo() {
        ((MainControlActivity)mContext).ivyCamera.setMotionDetectConfig(devMotionDetect, new ISdkCallback<DevMotionDetect>() {
            @Override
            public void onSuccess(DevMotionDetect devMotionDetect) {
            }

            @Override
            public void onLoginError(int errorType) {

            }

            @Override
            public void onError(int iErrorID) {

            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initEvent() {

    }


    /**
     * 左侧补0至10位
     */
    private String padLeft(String key) {
        // Prepends zeros until the string has ten characters, so 111100 becomes 0000111100; a
        // string of ten or more characters comes back unchanged.
        int len = HISI_BASE_NUM;
        String padString = "";
        if (key.length() < len) {
            for (int i = key.length(); i < len; i++) {
                padString = "0" + padString;
            }
        }
        padString = padString + key;

        return padString;
    }
}
