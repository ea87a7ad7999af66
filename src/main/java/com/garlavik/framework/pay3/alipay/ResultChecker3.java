/*
 * Parses a payment result string and verifies it. checkSign cuts out the status and result
 * sections by their fixed delimiters, returns cancel for status 6001 and failure for anything but
 * 9000, then verifies the SHA1withRSA signature of the result with the Base64 X.509 public key
 * given at construction. Any parsing or crypto exception, such as a missing delimiter or a
 * malformed key, is returned as RESULT_INVALID_PARAM instead of being thrown.
 */
package com.garlavik.framework.pay3.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 检查支付宝返回的结果：resultStatus={..};memo={..};result={..}。
 * 9000 时用服务器给的公钥验证 result 的 RSA 签名，6001 为用户取消，其他状态为失败。
 */
public class ResultChecker3 {

    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
    public static final int RESULT_USER_CANCEL = 3;

    private String mContent;
    private String mPubKey;

    public ResultChecker3(String content, String pubKey) {
        this.mContent = content;
        this.mPubKey = pubKey;
    }

    public int checkSign() {
        try {
            String statusKey = "resultStatus={";
            String memoKey = "};memo={";
            String resultKey = "};result={";
            int memoStart = mContent.indexOf(memoKey);
            int resultStart = mContent.indexOf(resultKey);
            // Status is the text between "resultStatus={" and "};memo={", e.g. "9000" from
            // resultStatus={9000};memo={};result={...}.
            String status = mContent.substring(mContent.indexOf(statusKey) + statusKey.length(), memoStart);
            // result runs up to the last '}' in the whole string, so braces inside the result text
            // are kept.
            String result = mContent.substring(resultStart + resultKey.length(), mContent.lastIndexOf("}"));

            if ("6001".equals(status)) {
                return RESULT_USER_CANCEL;
            }
            if (!"9000".equals(status)) {
                return RESULT_CHECK_SIGN_FAILED;
            }

            // 签名内容为 &sign_type= 之前的部分
            String signContent = result.substring(0, result.indexOf("&sign_type="));
            // Example: for a=1&b=2&sign_type="RSA"&sign="xyz" the signed content is a=1&b=2;
            // without &sign_type= indexOf gives -1, substring throws and the result is
            // RESULT_INVALID_PARAM.
            String signType = null;
            String sign = null;
            for (String pair : result.split("&")) {
                int index = pair.indexOf("=");
                // indexOf finds the first '=', so Base64 padding at the end of sign stays in the
                // value; quotes are stripped, and a pair without '=' makes substring(0, -1) throw,
                // giving RESULT_INVALID_PARAM.
                String value = pair.substring(index + 1).replace("\"", "");
                if ("sign_type".equals(pair.substring(0, index))) {
                    signType = value;
                } else if ("sign".equals(pair.substring(0, index))) {
                    sign = value;
                }
            }
            // 只有RSA签名能用公钥验证
            if (!"RSA".equalsIgnoreCase(signType)) {
                return RESULT_CHECK_SIGN_FAILED;
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPubKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(signContent.getBytes("utf-8"));
            // The decoded sign is checked against the UTF-8 bytes of signContent; a mismatch
            // returns RESULT_CHECK_SIGN_FAILED, not RESULT_INVALID_PARAM.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED
                    : RESULT_CHECK_SIGN_FAILED;
        } catch (Exception e) {
            return RESULT_INVALID_PARAM;
        }
    }
}
