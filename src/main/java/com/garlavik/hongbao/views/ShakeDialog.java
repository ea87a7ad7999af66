/*
 * Shows one dialog that switches between two panels: a warning panel with a message, and a win
 * panel that announces an amount of money and has its own button label. showDialog records the
 * type, swaps which panel and button are visible, fills the text and shows the window. The
 * positive buttons later report that recorded type to the OnDialogClick set through
 * setOnPositiveListener, then close the dialog. The close icon and both positive buttons all end
 * in disMissDialog, which, like showDialog, first checks that the host activity is not finishing.
 */
package com.garlavik.hongbao.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;

public class ShakeDialog extends Dialog {
    /**
     * Values for showDialog's shakeType, and what onPositiveClick later receives; any other value
     * still shows the dialog but leaves the panel visibility as it was.
     */
    public static final int SHAKE_WARING_TYPE = 1;
    public static final int SHAKE_WIN_TYPE = 2;

    public interface OnDialogClick{
        void onPositiveClick(int typeTag);
    }
    private TextView mShakeWaringTv;
    private TextView mShakeWinTv;
    private ImageView mCloseTipIv;
    private Context mContext;
    private TextView mPositiveWaringTv;
    private TextView mPositiveWinTv;
    private RelativeLayout mShakeWaringRlayout;
    private RelativeLayout mShakreWinRlayout;


    /**
     * Type passed to the latest showDialog call; both positive buttons read it at click time.
     */
    private int mShakeTyoe;

    /**
     * The context must be an Activity, because disMissDialog and showDialog cast it to one.
     */
    public ShakeDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext=context;
        initView();
    }

    public ShakeDialog(Context context, int theme) {
        super(context,theme);
        mContext=context;
        initView();
    }


    private void initView(){
        setContentView(R.layout.layer_shake_dialog);
        setCanceledOnTouchOutside(true);
        mCloseTipIv=(ImageView) findViewById(R.id.iv_close_dialog);
        mShakeWaringTv=(TextView) findViewById(R.id.tv_shake_waring);
        mShakeWinTv=(TextView) findViewById(R.id.tv_shake_win);
        mPositiveWaringTv=(TextView) findViewById(R.id.tv_waring_positive);
        mPositiveWinTv=(TextView) findViewById(R.id.tv_win_positive);
        mShakeWaringRlayout=(RelativeLayout) findViewById(R.id.rlayout_shake_waring);
        mShakreWinRlayout=(RelativeLayout) findViewById(R.id.rlayout_shake_win);
        mCloseTipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMissDialog();
            }
        });

    }
    /**
     * Neither positive button has a click listener until this is called. Each listener reports the
     * type in force when it is clicked, not when it was registered, and runs the callback before
     * closing the dialog.
     */
    public void setOnPositiveListener(final OnDialogClick listener) {
        mPositiveWaringTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(mShakeTyoe);
                disMissDialog();
            }
        });
        mPositiveWinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(mShakeTyoe);
                disMissDialog();
            }
        });
    }
    public void disMissDialog(){
        if (!((Activity)mContext).isFinishing()){
            ShakeDialog.this.dismiss();
        }
    }

    /**
     * 展示相应shkaeType的提示框
     */
    public void showDialog(int shakeType,int money,String butText,String messageTip){
        mShakeTyoe=shakeType;
        switch (shakeType){
            case SHAKE_WARING_TYPE:
                // Set on every show because the win case turns outside-touch cancelling off, and
                // that setting would otherwise carry over to a later warning.
                setCanceledOnTouchOutside(true);
                showWaringView();
                // An empty messageTip falls back to the shake_first_tip string; money and butText
                // are not used for this type.
                if (StringUtil.isEmpty(messageTip)){
                    mShakeWaringTv.setText(mContext.getResources().getString(R.string.shake_first_tip));
                }else{
                    mShakeWaringTv.setText(messageTip);
                }
                break;
            case SHAKE_WIN_TYPE:
                setCanceledOnTouchOutside(false);
                showWinView(butText);
                mShakeWinTv.setText(getWinTip(money));
                break;
        }
        if (!((Activity)mContext).isFinishing()){
            this.show();
        }
    }

    private void showWinView(String butText) {
        mShakeWaringRlayout.setVisibility(View.GONE);
        mShakreWinRlayout.setVisibility(View.VISIBLE);
        mPositiveWaringTv.setVisibility(View.GONE);
        mPositiveWinTv.setVisibility(View.VISIBLE);
        mPositiveWinTv.setText(butText);
    }

    /**
     * 设置摇中红包时的提示样式
     */
    private SpannableString getWinTip(int money) {
        // The span from 3 to 4 covers one character, the first one after ￥, which is the first
        // character of money. For money 88 the text is 摇中￥88红包, and only the first 8 is bold and
        // 80 px. For money -5 that character is the minus sign.
        String mTip="摇中￥"+money+"红包";
        SpannableString spannable=new SpannableString(mTip);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),3,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(80),3,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Mirror of showWinView; the win button's text is left as it was.
     */
    private void showWaringView() {
        mShakeWaringRlayout.setVisibility(View.VISIBLE);
        mShakreWinRlayout.setVisibility(View.GONE);
        mPositiveWaringTv.setVisibility(View.VISIBLE);
        mPositiveWinTv.setVisibility(View.GONE);
    }
}
