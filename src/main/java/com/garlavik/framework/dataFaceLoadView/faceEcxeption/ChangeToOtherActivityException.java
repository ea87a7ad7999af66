/*
 * Unchecked, so it can be thrown out of onCreate without a throws clause and unwinds through
 * subclass code.
 */
package com.garlavik.framework.dataFaceLoadView.faceEcxeption;

/**
 * 基类的onCreate已转去其他Activity时抛出，子类的onCreate随之停止（非受检异常）
 */
public class ChangeToOtherActivityException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
