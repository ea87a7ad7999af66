/*
 * Checked exception for order creation whose status is either a local error code or the server's
 * ret value.
 */
package com.garlavik.framework.pay3;

public class OrderException3 extends Exception {

    private int status;

    public int getStatus() {
        return status;
    }

    public OrderException3(int status, String detailMessage) {
        super(detailMessage);
        this.status = status;
    }

    public OrderException3(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
