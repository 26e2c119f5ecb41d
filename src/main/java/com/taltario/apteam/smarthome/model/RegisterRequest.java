package com.taltario.apteam.smarthome.model;

/**
 * Keeps the eight arguments of a setRouteArgs call so the call can be sent again. The callers
 * read the same positions under different names, so each position has one field and several
 * getters: EntryFragment uses getUserId, getNickname, getToken, getAndroidId and getLoginSource;
 * RegisterFragment and VerifyFragment use getEncryptedAccount, getAccount, getEncryptedPassword,
 * getDeviceId, getIndex or getAccountType, and getVerifyCode.
 */
public class RegisterRequest {
    private final String encryptedAccount;
    private final String account;
    private final String encryptedPassword;
    private final String email;
    private final String deviceId;
    private final String deviceType;
    private final int accountType;
    private final String verifyCode;

    /**
     * The values are kept as given. EntryFragment passes the already encrypted user id and token
     * in the first and third positions.
     */
    public RegisterRequest(String encryptedAccount, String account, String encryptedPassword, String email,
            String deviceId, String deviceType, int accountType, String verifyCode) {
        this.encryptedAccount = encryptedAccount;
        this.account = account;
        this.encryptedPassword = encryptedPassword;
        this.email = email;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.accountType = accountType;
        this.verifyCode = verifyCode;
    }

    /** First argument. */
    public String getEncryptedAccount() {
        return encryptedAccount;
    }

    /** First argument, same as getEncryptedAccount. */
    public String getUserId() {
        return encryptedAccount;
    }

    /** Second argument. */
    public String getAccount() {
        return account;
    }

    /** Second argument, same as getAccount. */
    public String getNickname() {
        return account;
    }

    /** Third argument. */
    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /** Third argument, same as getEncryptedPassword. */
    public String getToken() {
        return encryptedPassword;
    }

    public String getEmail() {
        return email;
    }

    /** Fifth argument. */
    public String getDeviceId() {
        return deviceId;
    }

    /** Fifth argument, same as getDeviceId. */
    public String getAndroidId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /** Seventh argument. */
    public int getAccountType() {
        return accountType;
    }

    /** Seventh argument, same as getAccountType. */
    public int getIndex() {
        return accountType;
    }

    /** Seventh argument, same as getAccountType. */
    public int getLoginSource() {
        return accountType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
