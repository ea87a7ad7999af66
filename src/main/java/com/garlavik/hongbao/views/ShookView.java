/*
 * A shake panel that inflates its own layout, shows today's remaining chances and up to four lines
 * of red-packet info, and runs a caller-supplied Runnable when its button is tapped. setTadayTimes
 * toggles between the count panel and the no-chances panel, while setInitData fills the info lines
 * from a String array. The hosting context must be a FaceBaseActivity_1, since the constructor
 * casts it to take its Handler.
 */
package com.garlavik.hongbao.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavik.framework.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;

public class ShookView extends  LinearLayout{
    Runnable mRunnable;
    Handler mHandler;
    public ShookView(Context context,Runnable runnable) {
        super(context);
        mRunnable=runnable;
        mHandler=((FaceBaseActivity_1)getContext()).getHandler();
        // init must run before setListener, which attaches to shook_button_lin, and init is what
        // finds that view.
        init();
        setListener();
    }
    private void setListener() {
        shook_button_lin.setOnClickListener(new OnClickListener() {

            // startShook runs before the Runnable; a null Runnable only skips the second step.
            public void onClick(View v) {
                startShook();
                if(mRunnable!=null){
                    mRunnable.run();
                }
            }
        });

    }

    public void startShook() {
    }
    public void stopShook() {
    }

    private void init() {
        inflate(this.getContext(), R.layout.shookview_lin, this);
        shook_button_lin=(LinearLayout)findViewById(R.id.shook_button_lin);
        taday_times_text_view=(TextView)findViewById(R.id.taday_times_text_view);
        taday_no_times_lin=(LinearLayout)findViewById(R.id.taday_no_times_lin);
        taday_times_lin=(LinearLayout)findViewById(R.id.taday_times_lin);
        taday_no_times_text_view=(TextView)findViewById(R.id.taday_no_times_text_view);
        shook_hongbao_info_text_1=(TextView)findViewById(R.id.shook_hongbao_info_text_1);
        shook_hongbao_info_text_2=(TextView)findViewById(R.id.shook_hongbao_info_text_2);
        shook_hongbao_info_text_3=(TextView)findViewById(R.id.shook_hongbao_info_text_3);
        shook_hongbao_info_text_4=(TextView)findViewById(R.id.shook_hongbao_info_text_4);

    }
    /**
     * times >= 1 sets the count text and shows the times panel. 0 means used up and -1 means still
     * loading; both switch to the no-times panel. Values below -1 change nothing.
     */
    public void setTadayTimes(int times){
    	if(times>=1){
    		taday_no_times_lin.setVisibility(View.GONE);
    		taday_times_lin.setVisibility(View.VISIBLE);
    		// The count is shown as plain digits; for example, 3 becomes "3".
    		taday_times_text_view.setText(""+times);
    	}else if(times==0){
    		taday_no_times_lin.setVisibility(View.VISIBLE);
    		taday_times_lin.setVisibility(View.GONE);
    		taday_no_times_text_view.setText("今天的机会已经使用完毕");
    		canNotUsed();
    	}else if(times==-1){
    		taday_no_times_lin.setVisibility(View.VISIBLE);
    		taday_times_lin.setVisibility(View.GONE);
    		taday_no_times_text_view.setText("获取中...");
    		canNotUsed();
    	}
    }
    private void canNotUsed() {
	}
    void canUsed(){
    }
    public void setInitData(Object info) {
        if(info!=null){
            canUsed();
            String[] infos = (String[])info;
            if(infos.length>=1&&!StringUtil.isEmpty(infos[0]))
                shook_hongbao_info_text_1.setText(infos[0]);
            if(infos.length>=2&&!StringUtil.isEmpty(infos[1]))
                shook_hongbao_info_text_2.setText(infos[1]);
            if(infos.length>=3&&!StringUtil.isEmpty(infos[2]))
                shook_hongbao_info_text_3.setText(infos[2]);
            if(infos.length>=4&&!StringUtil.isEmpty(infos[3]))
                shook_hongbao_info_text_4.setText(infos[3]);
        }
    }

    public void setShare(int isShare) {



    }

    public void setBalance(int isBalance) {


    }





    /**
     * Filled by init from the shookview_lin layout; a field stays null if the layout lacks its id.
     */
    LinearLayout shook_button_lin,taday_no_times_lin,taday_times_lin;
    TextView taday_times_text_view,taday_no_times_text_view,shook_hongbao_info_text_1,shook_hongbao_info_text_2,shook_hongbao_info_text_3,shook_hongbao_info_text_4;
}
