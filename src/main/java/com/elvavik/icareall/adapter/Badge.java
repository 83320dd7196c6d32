package com.elvavik.icareall.adapter;

import android.view.View;

import com.elvavik.icareall.view.DrawCircle;

/** A tile's alarm badge: hidden at none, "···" from 100 on, else the count. */
final class Badge {
	private Badge() {
	}

	static void show(DrawCircle badge, String count) {
		int n = 0;
		try {
			n = Integer.parseInt(count);
		} catch (Exception e) {
			// no count: no badge
		}
		badge.setVisibility(n == 0 ? View.INVISIBLE : View.VISIBLE);
		badge.setNumber(n >= 100 ? "···" : String.valueOf(n));
	}
}
