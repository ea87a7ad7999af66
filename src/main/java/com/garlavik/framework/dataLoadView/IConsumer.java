package com.garlavik.framework.dataLoadView;

/**
 * 数据消费者,根据返回的结果来加载本地view的内容
 *
 */
public interface IConsumer {
	//获取到数据
	public void onDataResponse(String responseString);
	//获取数据失败、通知前端view显示失败的页面。
	public void  onDataError(String url, Throwable e);

}
