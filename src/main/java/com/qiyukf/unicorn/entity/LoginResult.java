package com.qiyukf.unicorn.entity;

import com.qiyukf.nimlib.sdk.auth.LoginInfo;

/**
 * A created user: its login and whether push is on.
 */
public class LoginResult {

    /**
     * Null until setLoginInfo is called; push stays false until setPush(true).
     */
    private LoginInfo loginInfo;
    private boolean push;

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
}
