package com.garlavik.hongbao.wxapi;

/**
 * 微信分享结果回调页：微信按这个名字送回分享结果，处理同 WXPayEntryActivity
 */
public class WXEntryActivity extends WXPayEntryActivity {
}
