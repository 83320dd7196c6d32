package com.elvavik.icareall;

import android.app.Activity;
import android.os.Bundle;

import com.elvavik.icareall.view.Titlebar;

/**
 * The shop that Buy on a type's accessories opens. The code tells nothing of what it sells, so it is
 * the plainest screen: a title bar with its title and the back button.
 */
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Titlebar titlebar = findViewById(R.id.shop_title);
        titlebar.setTitle(getString(R.string.ShopActivity_title));
        titlebar.setListener(this::finish);
    }
}
