package cn.alvitec.chineseas.bean;

/**
 * The signed-in user, as the OAuth callback page returns it (field names are the JSON keys).
 */
public class TokenBean {
    private String token;
    private String email;
    private String name;
    private String PMI; // 个人会议号
    private String zoomPassword;
    private String joinMeetingUrl;
    private String userType; // NORMAL / ADMIN
    private int meetingCapacity;
    private String hostKey;
    private String message; // "" on success
    private long time; // 登录时间, seconds

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPMI() {
        return PMI;
    }

    public String getZoomPassword() {
        return zoomPassword;
    }

    public String getJoinMeetingUrl() {
        return joinMeetingUrl;
    }

    public String getUserType() {
        return userType;
    }

    public int getMeetingCapacity() {
        return meetingCapacity;
    }

    public String getHostKey() {
        return hostKey;
    }

    public String getMessage() {
        return message;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Used in logs, so it leaves out the token, the passwords and the host key.
     */
    @Override
    public String toString() {
        return "TokenBean{name='" + name + "', email='" + email + "'}";
    }
}
