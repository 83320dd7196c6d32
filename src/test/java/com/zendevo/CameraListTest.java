package com.zendevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.activity.MonitorActivity;
import com.zendevo.entity.Camera;
import com.zendevo.view.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IpCameras;

/** Issue 10: the camera list. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends CameraTestBase {

    private Camera row(int position) {
        return ((CameraView) rows().findViewHolderForAdapterPosition(position)).itemView == null ? null
                : ((com.zendevo.adapter.CameraAdapter) rows().getAdapter()).getItem(position);
    }

    @Test
    public void theListShowsTheMembersCamerasAndOpensTheirScreens() {
        camera("1001", "Door");
        camera("1002", "Yard");
        cameraList(2);
        assertEquals("Door", row(0).getName());
        assertEquals(1, row(0).getOnLineState());
        rows().getChildAt(1).performClick();
        assertEquals("1002", ((Camera) screen(MonitorActivity.class).getIntent().getSerializableExtra("contact")).getUid());
    }
}
