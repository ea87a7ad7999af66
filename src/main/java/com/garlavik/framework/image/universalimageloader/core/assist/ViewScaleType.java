package com.garlavik.framework.image.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * 用于使用ImageView自定义缩放模式的接口，可以使用该接口确定ImageView自身的缩放模式，
 * 并且其枚举定义的显示方式需要与ImageView的缩放模式保持一致
 * 
 */
public enum ViewScaleType {
	/**
	 * 此枚举值供其自定义ImageView的缩放模式时，用于标识图片将决定性的匹配控件显示大小，而不会产生裁剪显示
	 */
	FIT_INSIDE, 
	/**
	  * 此枚举值供其自定义ImageView的缩放模式时，用于标识图片将被按照某种匹配方式，裁剪显示到控件中
	 */
	CROP;

	/**
	 * 传入ImageView控件，来选中其缩放模式对应的枚举值
	 *
	 * @param imageView Image to determine view scale type
	 * @return {@link #FIT_INSIDE} for following scale types: </br>
	 * <b>CENTER_INSIDE</b> </br>
	 * <b>FIT_CENTER</b> </br>
	 * <b>FIT_END</b> </br>
	 * <b>FIT_START</b> </br>
	 * <b>FIT_XY</b> </br>  {@link #CROP} for all other scale types:
	 * </br>
	 * <b>CENTER</b> </br>
	 * <b>CENTER_CROP</b> </br>
	 * <b>MATRIX</b>
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// A null imageView throws here. FIT_* and CENTER_INSIDE map to FIT_INSIDE. CENTER_CROP,
		// MATRIX and every other scale type, CENTER included, fall through to CROP.
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		case CENTER_CROP:
		case MATRIX:
		default:
			return CROP;
		}
	}
}
