package com.garlavik.framework.image.universalimageloader.core.assist;

/**
 * 加载图片Uri的队列处理方式
 * 
 */
public enum QueueProcessingType {
	/**
	 * FIFO队列流
	 */
	FIFO, 
	/**
	 * LIFO队列流
	 */
	LIFO;
}
