package com.alsatia.account;

public class AccountConstant {
    public static final String HOST = "https://api.example/account/";
    public static final String LOGIN_BY_ACCOUNT = HOST + "loginByAccount";
    public static final String LOGIN_BY_VALIDATECODE = HOST + "loginByValidateCode";
    public static final String SEND_VALIDATE_CODE = HOST + "sendValidateCode";
    public static final String CHECK_VALIDATE_CODE = HOST + "checkValidateCode";
    public static final String REGISTER = HOST + "register";
    public static final String RESET_PASSWORD = HOST + "resetPassword";
    public static final String GET_ACCESSTOKEN = HOST + "getAccessToken";
    public static final String USER_INFO = HOST + "userInfo";
    public static final String SAVE_NICKNAME = HOST + "saveNickname";
    public static final String UPLOAD_AVATAR = HOST + "uploadAvatar";
    /** Shared with the server, which checks the sign of a validate-code request with it. */
    public static final String APPSECRET = "alsatia-toefl-app";
}
