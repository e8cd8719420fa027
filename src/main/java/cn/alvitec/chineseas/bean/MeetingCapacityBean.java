package cn.alvitec.chineseas.bean;

/**
 * Reply of meeting/capacity: data is "success" when the meeting may start, else message says why.
 */
public class MeetingCapacityBean {
    private String data;
    private String message;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
