package com.wooboo.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's ImpressionAdView, not the SDK: show puts a plain "Ad" bar into the
 * given layout and close takes it out again. It fetches and reports nothing.
 */
public class ImpressionAdView extends TextView {
	private static ImpressionAdView shown;

	private ImpressionAdView(Context context) {
		super(context);
	}

	public static void show(Context context, LinearLayout layout, int x, int y, int backgroundColor,
			boolean testMode, int refreshSeconds) {
		close();
		shown = new ImpressionAdView(context);
		shown.setText("Ad");
		shown.setTextColor(Color.BLACK);
		shown.setBackgroundColor(backgroundColor);
		layout.addView(shown);
	}

	public static void close() {
		if (shown != null && shown.getParent() instanceof LinearLayout) {
			((LinearLayout) shown.getParent()).removeView(shown);
		}
		shown = null;
	}
}
