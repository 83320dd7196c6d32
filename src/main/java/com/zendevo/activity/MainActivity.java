package com.zendevo.activity;

import android.app.Activity;

/** The camera list; the camera part fills it in. */
public class MainActivity extends Activity {
}
