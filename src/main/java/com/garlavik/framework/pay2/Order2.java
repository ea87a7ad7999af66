/*
 * Creates an order on the pay server and holds the result for the payment step. createOrder sends
 * its arguments, plus the device id and MAC address, as parameters in one request. It logs that
 * request with the access token masked, then fills a new Order2 from the JSON reply. count, userId
 * and accessToken are copied from the arguments, while orderNo, subject and totalFee come from the
 * server. Pay2.pay later reads userId, accessToken, orderNo and clientPayType from the returned
 * object.
 */
package com.garlavik.framework.pay2;

import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理2.0创建订单的类
 */
public class Order2 implements Serializable {
    /**
     * Assigned by the server in order_info.order_no; Pay2.pay sends it back as order_no.
     */
    public String orderNo;
    public String subject;
    /**
     * Read from order_info.total_fee with optInt, so it is 0 when that field is missing or not
     * numeric.
     */
    public int totalFee;

    public int couponPrice;// 优惠券
    public int count;// 购买数量

    public String phone;// 手机号码
    public String accessToken;// sk
    public String userId;
    public int clientPayType;// 客户端如果有多种支付方式时，标识用户一次选择的支付类型。
    // 各种支付方式之间是互斥的关系。比如选择了银联就不能再选择支付宝

    private static void parseOrder(String result, Order2 order) throws
            JSONException, OrderException2 {
        // Malformed JSON throws JSONException here, which createOrder catches.
        JSONObject jsonObject = new JSONObject(result);
        // The value is read as text, so both the string "1" and the number 1 count as success; a
        // missing field gives "" and fails.
        String successful = jsonObject.optString("successful", "");
        if ("1".equals(successful) && jsonObject.has("order_info")) {
            JSONObject orderInfo = jsonObject.getJSONObject("order_info");
            order.orderNo = orderInfo.optString("order_no");
            order.subject = orderInfo.optString("subject");
            order.totalFee = orderInfo.optInt("total_fee");
        } else {
            // error_code defaults to 0 when absent, and that 0 becomes the exception's status.
            int errorCode = jsonObject.optInt("error_code", 0);
            String msg = jsonObject.optString("error_msg");
            throw new OrderException2(errorCode, msg);
        }
    }

    /**
     * 在线创建订单
     *
     * @throws OrderException2
     */
    public static Order2 createOrder(String url,
                                     String userId,
                                     String accessToken,
                                     String productId,
                                     int count,
                                     int totalPrice,
                                     String mobile,
                                     String couponCode,
                                     String additionalInfo,
                                     String clientInfo,
                                     String productPackageId,
                                     String selectedType,
                                     String supportType,
                                     int payMethod,
                                     int clientPayType,
                                     String orderNo,
                                     String zeroRemark,
                                     String shopId,
                                     String dealSrcId,
                                     String skuNum) throws OrderException2 {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", defaultString(userId));
        params.put("access_token", defaultString(accessToken));
        params.put("product_id", defaultString(productId));
        params.put("count", defaultString(String.valueOf(count)));
        params.put("total_price", defaultString(String.valueOf(totalPrice)));
        params.put("mobile", defaultString(mobile));
        params.put("coupon_code", defaultString(couponCode));
        params.put("additional_info", defaultString(additionalInfo));
        params.put("client_info", defaultString(clientInfo));
        // This is the only parameter not passed through defaultString, so a null id stays null in
        // the map and is logged as the text null.
        params.put("product_package_id", productPackageId);
        params.put("selected_type", defaultString(selectedType));
        params.put("support_type", defaultString(supportType));
        params.put("device_id", defaultString(DeviceInfo.getDeviceId()));
        params.put("pay_method", defaultString(String.valueOf(payMethod)));
        params.put("client_pay_type", defaultString(String.valueOf(clientPayType)));
        params.put("mac", defaultString(DeviceInfo.getMacAddress()));
        params.put("orderNo", defaultString(orderNo));
        params.put("zero_price_remark", defaultString(zeroRemark));
        params.put("shopId", defaultString(shopId));
        params.put("dealSrcId", defaultString(dealSrcId));
        params.put("skuNum", defaultString(skuNum));
        requester.setParams(params);

        String createOrderUrl = url;
        // A null or empty url, as judged by StringUtil.isEmpty, falls back to
        // AppConfig.PAY_CREATE_URL.
        if (StringUtil.isEmpty(createOrderUrl)) {
            createOrderUrl = AppConfig.PAY_CREATE_URL;
        }
        outputUrl(createOrderUrl, params);

        // The reply body is the return value, so this call waits for the server before the order
        // is built.
        String orderResult = NetworkService.getInstance().postSync(createOrderUrl, requester);

        // phone, couponPrice and clientPayType are not set here and keep their defaults. The
        // clientPayType argument is only sent to the server, not stored.
        Order2 order = new Order2();
        order.count = count;
        order.userId = userId;
        order.accessToken = accessToken;

        // Only JSON errors are swallowed: the order is then returned with orderNo and subject null
        // and totalFee 0. A failure reported by the server still propagates as OrderException2.
        try {
            parseOrder(orderResult, order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 默认为""
     *
     * @param str
     * @return
     */
    private static String defaultString(final String str) {
        // Maps null to "" so every wrapped parameter has a string value.
        return str == null ? "" : str;
    }

    /**
     * Builds a string for the log only, never requested: the base URL followed by &key=value for
     * each parameter in HashMap order, with access_token shown as ***. For example, base u with
     * {count=1} logs u&count=1.
     */
    private static void outputUrl(String baseUrl, Map<String, Object> params) {
        String url = baseUrl;
        Set<String> s = params.keySet();
        Iterator<String> iter = s.iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            // 日志中不输出访问令牌
            String value = "access_token".equals(key) ? "***" : String.valueOf(params.get(key));
            String msg = key + "=" + value;
            url = url + "&" + msg;
        }
        LogUtil.d("create order url = " + url);
    }
}
