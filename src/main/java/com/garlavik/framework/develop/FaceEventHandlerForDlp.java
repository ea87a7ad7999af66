package com.garlavik.framework.develop;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p> 
 * 当前标签的方法作为被webview的js或者view的事件触发：比如Java在 webview上面直接调用方法，或者在webview里面js触发了，这个方法都会被调用。
 *     简单的说明，一般都是指的div视图<br/>
 * </p> 
 *    
 */
 @Documented
 @Retention(RetentionPolicy.SOURCE)
public @interface FaceEventHandlerForDlp {

}
