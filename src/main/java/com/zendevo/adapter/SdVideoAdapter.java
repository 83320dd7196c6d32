/*
 * Holds the recordings list by reference and builds each row's text in bind from whichever record
 * type it holds, numbering rows from 1. The selected index lives only here: setSelection stores
 * it, and rows repaint to match only when they are next bound, so callers refresh the list after
 * changing it.
 */
package com.zendevo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;
import com.elvavik.icareall.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** A day's recordings on the camera's SD card: number, time and kind (or file); one row selected. */
public class SdVideoAdapter extends RowClickAdapter {
    private final ArrayList<PlaybackRecordInfo> list;
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    private int selected = -1;

    public interface OnItemClickListener extends RowClick {
    }

    public SdVideoAdapter(Context context, ArrayList<PlaybackRecordInfo> list) {
        super(context, R.layout.item_sd_video);
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowClick(listener);
    }

    /** Marks this row as the one selected; every other row is shown unselected. */
    public void setSelection(int position) {
        selected = position;
    }

    @Override
    void bind(View row, int position) {
        PlaybackRecordInfo info = list.get(position);
        String text;
        if (info instanceof PlaybackRecordListInfoArgsType0) {
            PlaybackRecordListInfoArgsType0 r = (PlaybackRecordListInfoArgsType0) info;
            // sTime and eTime are seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic for Date. recordType 1 reads as alarm, and any other value as plan.
            text = time.format(new Date(r.sTime * 1000L)) + " - " + time.format(new Date(r.eTime * 1000L)) + "  "
                    + context.getString(r.recordType == 1 ? R.string.pbvideo_alarm : R.string.pbvideo_plan);
        } else {
            String path = ((PlaybackRecordListInfoArgsType1) info).recordPath;
            // Keeps the text after the last '/': "/rec/a.mp4" gives "a.mp4". With no '/',
            // lastIndexOf is -1 and the whole path is kept.
            text = path.substring(path.lastIndexOf('/') + 1);
        }
        ((TextView) row.findViewById(R.id.video_number)).setText((position + 1) + ".  " + text);
        // Unselected rows get color 0, which is transparent, so a reused row loses any old
        // highlight.
        row.setBackgroundColor(position == selected ? 0x332196F3 : 0);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
