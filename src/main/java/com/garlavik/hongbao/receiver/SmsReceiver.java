/*
 * Receives SMS broadcasts, joins the message parts, and hands the first 4-to-8-digit run to the
 * registered listener; nothing happens until setMessageVercifyListener is called.
 */
package com.garlavik.hongbao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的数字验证码（4到8位），交给监听
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The lookarounds reject digits inside a longer number: in "order 1234567890, code 123456" the
     * ten-digit run is skipped and 123456 is returned.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private OnMessageVercifyListener mListener;

    public interface OnMessageVercifyListener {
        void verifyArrival(String code);
    }

    public void setMessageVercifyListener(OnMessageVercifyListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null || mListener == null) {
            return;
        }
        // 长短信分成多段，先拼起来
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            body.append(SmsMessage.createFromPdu((byte[]) pdu, format).getMessageBody());
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        if (matcher.find()) {
            // Only the first match is passed on; a message without a matching run triggers no
            // callback.
            mListener.verifyArrival(matcher.group());
        }
    }
}
