/*
 * Carries the access token, openid and raw user-info text of a finished login to EventBus
 * subscribers.
 */
package com.lanravo.drawapp.wxapi;

public class WeixinLoginSuccessEvent {
    public WeixinLoginSuccessEvent(String token, String openid, String info) {
        this.token = token;
        this.openid = openid;
        this.info = info;
    }

    public String token;
    public String openid;

    public String info;
}
