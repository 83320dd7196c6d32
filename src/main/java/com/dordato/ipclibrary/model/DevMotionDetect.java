package com.dordato.ipclibrary.model;

/** A camera's motion-detection area: one 10-bit mask a row of a 10 by 10 grid, bit n column n. */
public class DevMotionDetect {
    public long[] areaHisi = new long[10];
}
