/*
 * Click listener for banners whose onClick takes no action on any view.
 */
package com.garlavik.hongbao.listeners;

import android.view.View;

public class BannerOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

}
