/*
 * A title bar that inflates include_title_hb into itself and offers setters for the title text, an
 * optional left drawable or center icon, colors, background, a back key and a clickable right
 * area. Several setTitle overloads treat -1 as "leave unchanged" for colors and backgrounds. Each
 * setRightViewShow overload makes the right area visible and replaces its click listener. The
 * default back action finishes the hosting activity, which must therefore be a FaceBaseActivity_1.
 */
package com.garlavik.hongbao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.image.image13.Image13lLoader;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;

public class TitleViewForHB extends RelativeLayout{
	private ImageView mBackImg ;
	private TextView mTitleView;
	private ImageView mCenterIcon;
	private LinearLayout mRightView;
	private TextView right_text_view;
	private RelativeLayout mBaseLayout;
	private ImageView left;
	private ImageView right;

	public TitleViewForHB(Context context) {
		super(context);
		init();
	}

	public TitleViewForHB(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Both constructors call this, so instances built in code and from XML get the same children;
	 * the inflate attaches them directly to this layout.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_title_hb, this);
		mBackImg = (ImageView) findViewById(R.id.img_back);
		mCenterIcon = (ImageView)findViewById(R.id.iv_title_icon);
		mTitleView = (TextView)findViewById(R.id.tv_title_name);
		mRightView = (LinearLayout)findViewById(R.id.right_lin);
		right_text_view = (TextView)findViewById(R.id.right_text_view);
		mBaseLayout = (RelativeLayout)findViewById(R.id.rlayout_base);
		left = (ImageView)findViewById(R.id.leftButton);
		right = (ImageView)findViewById(R.id.rightButton);
	}
	

	public void setTitle(String title)
	{
		mTitleView.setText(title);
	}
	
	public void setTitle(int titleResId)
	{
		mTitleView.setText(titleResId);
	}
	
	/**
	 * Returns the leftButton view, which is a separate view from the back key mBackImg.
	 */
	public ImageView getLeftButton() {
		return left;
	}

	public LinearLayout getRightView()
	{
		return mRightView;
	}
	
	public void setTitle(String title,int imgResId)
	{
		setTitle(title);
		// The drawable goes to the left of the text with 40 px padding; imgResId 0 removes any
		// left drawable.
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
		mTitleView.setCompoundDrawablePadding(40);
	}
	
	public void setTitle(int titleResId,int imgResId)
	{
		setTitle(titleResId);
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
		mTitleView.setCompoundDrawablePadding(40);
	}
	
	
	/**
	 * 
	 * 
	 * @param isShowLeft  显示回退键
	 * @param title		title名称
	 * @param titleColor  title名称的字体颜色
	 * @param imgUrl	 title右上的小图标名称
	 * @param strRight   strRight 右侧要说的字
	 * @param backGroundDrawableId  背景
	 */
	public void setTitle(boolean isShowLeft,String title,int titleColor,String imgUrl,String strRight,int backGroundDrawableId)
	{
	    // -1 leaves the text color and background unchanged. titleColor goes straight to
	    // setTextColor, so it is a color value, and opaque white (0xFFFFFFFF, which equals -1)
	    // cannot be set here. false isShowLeft or empty strRight leaves the back key and right
	    // view as they were. strRight "8.8" is shown as "8.8折起".
	    mTitleView.setText(title);
		// The center icon's visibility is decided on every call: an empty imgUrl hides it, unlike
		// the back key and right view, which are only ever turned on here.
		if(!StringUtil.isEmpty(imgUrl))
		{
			Image13lLoader.getInstance().loadImage(imgUrl, mCenterIcon);
			mCenterIcon.setVisibility(VISIBLE);
		}
		else
			mCenterIcon.setVisibility(GONE);
		if(titleColor != -1)
			mTitleView.setTextColor(titleColor);
		if(backGroundDrawableId != -1)
			mBaseLayout.setBackgroundResource(backGroundDrawableId);
		
		if(isShowLeft)
			setLeftViewShow();
		if(!StringUtil.isEmpty(strRight))
		{
			setRightViewShow();
			right_text_view.setText(strRight+"折起");
		}
		
		
	}
	
	/**
	 * The listener set here does nothing on click and replaces one set by another overload, so a
	 * Runnable given earlier no longer fires.
	 */
	public void setRightViewShow()
	{
		mRightView.setVisibility(View.VISIBLE);
		mRightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
			}
		});
	}
	
	public void setContentFragmentTitle()
	{
		// The icon gets bg_main_title_icon as its background; the right view's text and click
		// listener are left untouched.
		mCenterIcon.setVisibility(View.VISIBLE);
		mCenterIcon.setBackgroundResource(R.drawable.bg_main_title_icon);
		mRightView.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		left.setVisibility(View.VISIBLE);
		mBackImg.setVisibility(View.GONE);
	}
	
	/**
	 * The default back action calls finish on the host, cast to FaceBaseActivity_1. Calling this
	 * after setOnBackListener replaces that custom listener. setTitle with isShowLeft true also
	 * calls it, so a custom back listener has to be set afterwards.
	 */
	public void setLeftViewShow()
	{
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((FaceBaseActivity_1)getContext()).finish();
			}
		});
		
	}
	
	public void setBackBtnImg(int imgRes)
	{
		mBackImg.setBackgroundResource(imgRes);
	}
	
	public void setOnBackListener(OnClickListener listener)
	{
		mBackImg.setOnClickListener(listener);
	}
	
	/**
	 * An empty key keeps the current right text. runnable is called on every click and must not be
	 * null.
	 */
	public void setRightViewShow(String  key,final Runnable runnable)
	{
		mRightView.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(key))
			right_text_view.setText(key);
		mRightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runnable.run();
			}
		});
	}

	public void setTitle(String key,int color,int background){
        mTitleView.setText(key);
		if(color != -1)
        	mTitleView.setTextColor(color);
		if(background != -1)
        	mBaseLayout.setBackgroundResource(background);
    }

	/**
	 * -1 skips textColor and viewHbgId, and -1.0f skips textSize. textSize is in pixels, so 42f
	 * gives 42 px whatever the screen density.
	 */
	public void setRightViewShow(String key,int textColor,int viewHbgId,float textSize,final Runnable runnable) {
		mRightView.setVisibility(View.VISIBLE);
		if(!StringUtil.isEmpty(key))
			right_text_view.setText(key);
		if(textColor != -1)
			right_text_view.setTextColor(textColor);
		if(viewHbgId != -1)
			mRightView.setBackgroundResource(viewHbgId);
		if (textSize != -1.0f) {
			right_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		}
		mRightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				runnable.run();
			}
		});
	}
}
