/*
 * Carries the settings of a meeting to be created. Setters fill in the topic, duration, password,
 * UTC start time and the video, mute and join-before-host flags. Only the id can be read back,
 * from the reply.
 */
package cn.alvitec.chineseas.bean;

/**
 * Body of meeting/create and its reply (field names are the JSON keys).
 */
public class MeetingInfo {
    private String id;
    private String topic;
    /**
     * Kept as text here, while the list reply's DataBean holds the duration as an int.
     */
    private String duration; // 分钟
    private String password;
    private String start_time; // UTC, yyyy-MM-dd'T'HH:mm:ss'Z'
    private boolean hostVideo;
    private boolean participantsVideo;
    private boolean mute;
    private boolean jbh; // join before host

    public String getId() {
        return id;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setHostVideo(boolean hostVideo) {
        this.hostVideo = hostVideo;
    }

    public void setParticipantsVideo(boolean participantsVideo) {
        this.participantsVideo = participantsVideo;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setJbh(boolean jbh) {
        this.jbh = jbh;
    }
}
