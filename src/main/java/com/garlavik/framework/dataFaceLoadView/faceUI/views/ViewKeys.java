/*
 * Holds integer keys that select item layouts, header styles and pages, plus a helper for
 * full-size LinearLayout parameters. The same numbers recur across groups: for example, 1 is the
 * list item view, the scrolling header and the main page. A key therefore only has meaning
 * together with the code that reads it.
 */
package com.garlavik.framework.dataFaceLoadView.faceUI.views;

import android.widget.LinearLayout;

public class ViewKeys {

  public static final int ItemListView = 1; //列表
  public static final int ItemGridView = 2;//宫格
  public static final int ItemWaterView = 3;//瀑布
  public static final int WaterView = 4;//瀑布
  public static final int PADView_3= 7;//瀑布
  public static final int PADView_4 = 5;//宫格4外加
  public static final int PADSTIDIYView_4=6;//外侧线宽4
  public static final int ItemGrid_2 = 6;

  public static final int UserWinningRecordActivity = 49;//这里写页面的Key
  public static final int FeedBackActivity = 51;//这里写页面的Key
  public static final int Address = 39;//这里写页面的Key

  public static final int HeadGView = 1;//头部滚动
  public static final int HeadGViewOnlyList = 2;//没有，只设置列表模式文章内页用
  public static final int HeadGViewOnlyGird = 3;//没有，只设置网格模式文章内页用
  public static final int HeadGViewSlidContent = 10;// 设置头部倒计时的样式

  public static final int MAIN_ACTIVITY_KEY = 1;//首页
  public static final int BrandGroupActivity = 2;//品牌街
  public static final int BRAND_GROUP_DEAL_ACTIVITY_KEY = 3;//全球体验馆


  /**
   * Returns a new instance on each call that fills the parent in both width and height, so a
   * caller can change it without affecting other callers.
   */
  public static LinearLayout.LayoutParams getLinearLayoutP(){    //设置公共的参数
    return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
  }


}
