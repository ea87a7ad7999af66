/*
 * A LinearLayout that holds one isOnTop flag for the IsOnTop interface: setOnTop stores it and
 * isOnTop returns it unchanged, starting as false.
 */
package com.garlavik.hongbao.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.garlavik.framework.dataFaceLoadView.faceUI.progressView.viewInterfaces.IsOnTop;

public class BannerView extends LinearLayout implements IsOnTop {
	boolean isOnTop;
	
	public BannerView(Context context) {
		super(context);
	}

	@Override
	public boolean isOnTop() {
		return isOnTop;
	}

	@Override
	public void setOnTop(boolean isOnTop) {
		this.isOnTop = isOnTop;
	}
}
