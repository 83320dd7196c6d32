package com.dordato.ipclibrary.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface a camera's live video is drawn on. */
public class VideoSurfaceView extends SurfaceView {
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
