package com.garlavik.framework.develop;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  <p> 
 *  强调“事件向上回调的输入事件”。<br/>
 *  一般画面中回调某个局部的事件，比如那个画面上的一个悬浮的广告条，或者是plant view上的一个子画面上触发来的事件回调。<br/>
 *  <b>含义是: 若它作为另外一个更大区域的开发者编辑器中时可显示的触发方法</b><br/>
 *  </p> 
 *<br/>
 */
 @Documented
 @Retention(RetentionPolicy.SOURCE)
public @interface FaceEventCallbackInputForDlp {

}
