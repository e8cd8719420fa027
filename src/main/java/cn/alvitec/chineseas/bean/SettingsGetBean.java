package cn.alvitec.chineseas.bean;

/**
 * Reply of settings/get: comma separated e-mail suffixes whose users may not start or schedule
 * meetings; empty means everyone may.
 */
public class SettingsGetBean {
    private String emailSuffix;

    public String getEmailSuffix() {
        return emailSuffix;
    }
}
