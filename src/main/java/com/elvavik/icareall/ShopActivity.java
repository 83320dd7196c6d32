package com.elvavik.icareall;

import android.app.Activity;

/** Its screen comes with its own issue; here it is what the screens that open it need. */
public class ShopActivity extends Activity {
}
