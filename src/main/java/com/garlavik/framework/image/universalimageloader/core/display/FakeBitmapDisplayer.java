/*
 * A BitmapDisplayer that draws nothing: display hands the given bitmap straight back and ignores
 * both the view and the load source.
 */
package com.garlavik.framework.image.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garlavik.framework.image.universalimageloader.core.assist.LoadedFrom;

/**
 * 不会真正展示图片的BitmapDisplayer，直接将传入的Bitmap返回即可
 * 
 */
public final class FakeBitmapDisplayer implements BitmapDisplayer {
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageAware, LoadedFrom loadedFrom) {
		return bitmap;
	}
}
