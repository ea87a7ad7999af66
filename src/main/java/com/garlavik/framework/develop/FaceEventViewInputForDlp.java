package com.garlavik.framework.develop;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 *     这里是面向界面的输入事件<br/>
 *     一般是表示A画面，点击一个事件，回调B界面中的方法。<br/>
 *   <b> 含义是：若它作为当前开发者编辑器中可显示的触发方法</b><br/>
 * </p>
 *
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface FaceEventViewInputForDlp {

}
