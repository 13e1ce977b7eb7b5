package com.qiyukf.nimlib.sdk.auth;

/**
 * The account and token that log a user in to the instant-messaging link.
 */
public class LoginInfo {

    /**
     * Both values are fixed at construction, and neither is checked for null.
     */
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
