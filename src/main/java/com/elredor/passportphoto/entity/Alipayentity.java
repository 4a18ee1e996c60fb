package com.elredor.passportphoto.entity;

/**
 * Reply of the Alipay order request (api/alipay): a code (1 means the order was created), a
 * message, and the order string that is handed to the Alipay SDK.
 */
public class Alipayentity {

    private int code;
    private String msg;
    private String orderString;

    public int getCode() {
        return code;
    }

    public String getOrderString() {
        return orderString;
    }

    @Override
    public String toString() {
        return "Alipayentity{code=" + code + ", msg=" + msg + ", orderString=" + orderString + "}";
    }
}
