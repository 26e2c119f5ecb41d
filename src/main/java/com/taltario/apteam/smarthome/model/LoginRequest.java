package com.taltario.apteam.smarthome.model;

/**
 * Keeps the arguments of a login call (account, encrypted password and device id) so the call can
 * be sent again.
 */
public class LoginRequest {
    private final String account;
    private final String password;
    private final String deviceId;

    public LoginRequest(String account, String password, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return account;
    }

    /** The password as passed in, already encrypted by the caller. */
    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
