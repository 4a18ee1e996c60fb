package com.elredor.passportphoto.entity;

/**
 * EventBus message passed between screens, for example a payment result ("success") posted as a
 * sticky event for the purchase screens.
 */
public class FirstEvent {

    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
