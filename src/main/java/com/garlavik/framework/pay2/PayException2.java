/*
 * Checked exception for a failed payment that can carry a numeric status code. The (int, String)
 * constructor is the only one that sets it, so the others report 0 from getStatus.
 */
package com.garlavik.framework.pay2;

/**
 * 2.0支付异常
 */
public class PayException2 extends Exception {
    private static final long serialVersionUID = -3525000185494493029L;
    private int status;

    public int getStatus() {
        return status;
    }

    public PayException2() {
        super();
    }

    public PayException2(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Delegates the message to the single-string constructor, then records the status.
     */
    public PayException2(int status, String detailMessage) {
        this(detailMessage);
        this.status = status;
    }

    public PayException2(String detailMessage) {
        super(detailMessage);
    }

    public PayException2(Throwable throwable) {
        super(throwable);
    }
}
