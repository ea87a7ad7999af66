package com.garlavik.framework.develop;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 *     预留提供给模块命名的命名
 * </p>
 *
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface FaceReservedForDlp {

}
