/*
 * Runtime-retained annotation for types carrying one required method string, kept at runtime so
 * reflection can read it.
 */
package com.garlavik.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***********************************************
 * 自定义注解
 ***********************************************/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InvokeLocal {
    public String method();
}
