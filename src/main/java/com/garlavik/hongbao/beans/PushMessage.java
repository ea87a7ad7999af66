/*
 * Push message holding a type (matched against the TYPE_ constants), a payload, display options
 * and a validity window in epoch milliseconds. isRest, isNow and isExpired compare the current
 * clock with startTime and endTime. The Parcel constructor rebuilds a message from a fixed field
 * order. setId keeps only the part before the first '#', and getUniqueId appends '#' plus
 * dateTime, so passing a unique id back through setId restores the base id.
 */
package com.garlavik.hongbao.beans;

import android.os.Parcel;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.Peripheryable;
import com.garlavik.framework.util.StringUtil;

import java.io.Serializable;

/**
 * <p>
 * Description: 推送数据抽象
 * </p>
 */
public class PushMessage implements Serializable, Peripheryable {

    public static final long serialVersionUID = -3166225077376326722L;

    public static final String TYPE_BRAND = "brands-list";       // 品牌团
    public static final String TYPE_DEAL  = "deal";         // 商品
    public static final String TYPE_TOPIC = "banner-topic"; // 专场
    public static final String TYPE_INDEX = "index";            // 首页
    public static final String TYPE_URL   = "url";             // HTML
    public static final String TYPE_SIGN  = "sign-in";     // 签到
    public static final String TYPE_ZHI_CATEGORY = "guang-class";   // 逛有分类
    public static final String TYPE_TADAY_CATEGORY = "tao800class";  // 今日有分类
    public static final String TYPE_ORDER_DETAIL = "market-order-detail";  // 订单详情
    public static final String TYPE_EVERYDAY_TEN =  "dailyten"; // 每日十件活动
    // 推送ID,此ID服务器有可能相同，已下传递完全唯一的ID
    private String id;
    // 消息类型
    public String type;
    // 类型关联的数据包
    public String data;
    // 标题
    public String title;
    // 具体消息
    public String message;
    // 图片
    public String imageUrl;
    // 弹窗样式 1:直接显示 2:webview 3:无需处理
    public int showModel;
    // 内容
    public String detail;
    // 有效开始时间
    public long startTime;
    // 无效的结束时间
    public long endTime;
    // 发送时的时间
    public long dateTime;
    // 推送时的图片
    public String pushImage;

    /**
     * setFrom discards its argument, and getFrom returns the constant 1.
     */
    @Override
    public void setFrom(int from) {

    }

    @Override
    public int getFrom() {
        return 1;
    }

    // 是否还没有到开始时间
    public boolean isRest() {
        return System.currentTimeMillis() < startTime;
    }

    // 是否是现在
    public boolean isNow() {
        // Both bounds are inclusive, so at exactly endTime a message counts as now and not yet
        // expired.
        return System.currentTimeMillis() >= startTime && System.currentTimeMillis() <= endTime;
    }

    // 是否已经超过有效期限,无效的
    public boolean isExpired() {
        return System.currentTimeMillis() > endTime;
    }

    public PushMessage() {

    }

    /**
     * Fields are read in a fixed order (id, type, data, title, message, imageUrl, showModel as an
     * int, detail, the three longs, then pushImage). Whatever wrote the Parcel must use the same
     * order, or every later field is shifted.
     */
    public PushMessage(Parcel source) {
        id = source.readString();
        type = source.readString();
        data = source.readString();
        title = source.readString();
        message = source.readString();
        imageUrl = source.readString();
        showModel = source.readInt();
        detail = source.readString();
        startTime = source.readLong();
        endTime = source.readLong();
        dateTime = source.readLong();
        pushImage = source.readString();
    }

    /**
     * An empty argument leaves the current id unchanged. "123#1500" stores "123", and "#abc"
     * stores "". "#" alone splits into an empty array, which the length check skips, so the id
     * stays as it was.
     */
    public void setId(String id) {
        if (!StringUtil.isEmpty(id)) {
            if (id.contains("#")) {
                String[] args = id.split("#");
                if (args.length > 0) {
                    this.id = args[0];
                }
            } else {
                this.id = id;
            }
        }
    }

    public String getId() {
        return id;
    }

    /**
     * An id of "123" with dateTime 1500 gives "123#1500", and a null id gives "null#1500".
     */
    public String getUniqueId() {
        return this.id + "#" + Long.toString(this.dateTime);
    }

}
