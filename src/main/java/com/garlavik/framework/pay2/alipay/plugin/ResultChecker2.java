/*
 * Only passes its constructor arguments on, so checkSign behaves exactly as in ResultChecker3.
 */
package com.garlavik.framework.pay2.alipay.plugin;

import com.garlavik.framework.pay3.alipay.ResultChecker3;

/**
 * 检查支付宝返回的结果，规则与 3.0 的 ResultChecker3 相同：1 验签失败，2 验签成功，3 用户取消。
 */
public class ResultChecker2 extends ResultChecker3 {

    public ResultChecker2(String content, String pubKey) {
        super(content, pubKey);
    }
}
