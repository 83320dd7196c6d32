package com.dordato.ipclibrary.model;

/** A camera's PTZ preset points. */
public class ResetPointList {
    public int pointCnt;
}
