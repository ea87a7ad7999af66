/*
 * Checked exception for a failed order creation that can carry a numeric status. Only the (int,
 * String) constructor sets it; every other constructor leaves getStatus at 0.
 */
package com.garlavik.framework.pay2;

public class OrderException2 extends Exception {
    private static final long serialVersionUID = -3446118633072695974L;
    private int status;

    public int getStatus() {
        return status;
    }

    public OrderException2() {
        super();
    }

    public OrderException2(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Order2 uses this with the server's error_code and error_msg.
     */
    public OrderException2(int status, String detailMessage) {
        this(detailMessage);
        this.status = status;
    }

    public OrderException2(String detailMessage) {
        super(detailMessage);
    }

    public OrderException2(Throwable throwable) {
        super(throwable);
    }
}
