/*
 * Creates a payment order on the server and wraps what the payment step needs from it. createOrder
 * rejects an empty parameter map, logs the request with the access token masked, and posts the
 * same map to AppConfig.PAY_CREATE_URL, taking the reply as the return value of postSync. It then
 * copies the user, token, channel, count and score out of the map into a new Order3. parserOrder
 * reads the JSON reply and stores its data field as orderNo, turning a non-zero ret into
 * OrderException3. The resulting userId, accessToken, orderNo and payChannel are what Pay3.pay
 * sends next.
 */
package com.garlavik.framework.pay3;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.HttpRequester;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order3 implements Serializable {

    /**
     * Keys of the map passed to createOrder; the whole map is posted unchanged, but only user_id,
     * access_token, pay_channel, count and score are read back here.
     */
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String USER_ID_KEY = "user_id";
    public static final String PRODUCT_ID_KEY = "product_id";
    public static final String SKU_NUM_KEY = "sku_num";
    public static final String PAY_CHANNEL_KEY = "pay_channel";
    public static final String AMOUNT_KEY = "amount";
    public static final String COUNT_KEY = "count";
    public static final String SCORE_KEY = "score";
    public static final String PRODUCT_NAME_KEY = "product_name";
    public static final String ORG_PRICE_KEY = "org_price";
    public static final String CUR_PRICE_KEY = "cur_price";
    public static final String POSTAGE_KEY = "postage";
    public static final String RECEIVER_NAME_KEY = "receiver_name";
    public static final String RECEIVER_ADDRESS_KEY = "receiver_address";
    public static final String RECEIVER_TELE_KEY = "receiver_tele";
    public static final String RECEIVER_MOBILE_KEY = "receiver_mobile";
    public static final String TRADE_CODE_KEY = "trade_code";
    public static final String BUYER_COMMENT_KEY = "buyer_comment";
    public static final String SELLER_ID_KEY = "seller_id";
    public static final String PAY_PLATFORM_KEY = "pay_platform";
    public static final String CLIENT_INFO = "client_info";
    public static final String ADDRESS_ID_KEY = "address_id";

    /**
     * Status values for OrderException3 raised locally; a server rejection instead carries the
     * server's own ret value as its status.
     */
    public static final int PAY_PARAMS_ERROR_CODE = 1;
    public static final int PAY_INFO_PARSER_ERROR_CODE = 2;

    public String userId;
    public String accessToken;
    public int count;
    public int score;
    public String payChannel;
    /**
     * Set only from the data field of a successful create reply; it is the order_id that Pay3.pay
     * later posts.
     */
    public String orderNo;

    /**
     * 交易码，如果需要，新加自己添加成员变量
     */
    public interface TradeCode {
        /**
         * 积分兑换
         */
        String INTEGRAL_EXCHANGE = "Z0001";
        /**
         * 手机充值
         */
        String PHONE_RECHARGE = "Z0002";
        /**
         * 实物订单
         */
        String ENTITY_DEAL = "Z0003";
        /**
         * 货到付款
         */
        String CASH_ON_DELIVERY = "Z0004";
        /**
         * 积分现金购买
         */
        String INTEGRAL_CASH = "Z0005";
    }

    public static Order3 createOrder(Map<String, Object> params) throws OrderException3 {

        if (StringUtil.isEmpty(params)) {
            throw new OrderException3(PAY_PARAMS_ERROR_CODE, "the create order params is null or size is 0");
        }

        HttpRequester requester = new HttpRequester();
        requester.setParams(params);

        outputUrl(AppConfig.PAY_CREATE_URL, params);

        String orderInfo = NetworkService.getInstance().postSync(AppConfig.PAY_CREATE_URL, requester);

        Order3 order = new Order3();
        order.userId = (String) params.get(USER_ID_KEY);
        order.accessToken = (String) params.get(ACCESS_TOKEN_KEY);
        order.payChannel = (String) params.get(PAY_CHANNEL_KEY);
        // count and score must be present as decimal strings; otherwise the cast or
        // Integer.valueOf throws an unchecked exception that is not wrapped in OrderException3.
        order.count = Integer.valueOf((String) params.get(COUNT_KEY));
        order.score = Integer.valueOf((String) params.get(SCORE_KEY));

        try {
            parserOrder(orderInfo, order);
        } catch (JSONException e) {
            throw new OrderException3(PAY_INFO_PARSER_ERROR_CODE, e.getMessage());
        }
        return order;
    }

    private static void parserOrder(String orderInfo, Order3 order) throws JSONException, OrderException3 {
        JSONObject obj = new JSONObject(orderInfo);
        String status = obj.optString("ret");
        // Any ret other than the string "0" is a rejection; a non-numeric ret makes
        // Integer.valueOf throw NumberFormatException instead of OrderException3.
        if(!"0".equals(status)) {
            throw new OrderException3(Integer.valueOf(status), obj.optString("msg"));
        }
        order.orderNo = obj.optString("data");
    }

    /**
     * Builds a log line only, not the request: each entry is appended as &key=value in map
     * iteration order, so url U with {user_id=7} logs U&user_id=7.
     */
    private static void outputUrl(String url, Map<String, Object> map) {
        String result = url;
        for (String key : map.keySet()) {
            // keep the token out of the log
            Object value = ACCESS_TOKEN_KEY.equals(key) ? "***" : map.get(key);
            result += "&" + key + "=" + value;
        }
        LogUtil.d("create order3 url = " + result);
    }
}
