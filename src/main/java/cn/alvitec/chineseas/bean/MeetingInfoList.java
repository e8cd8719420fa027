/*
 * Models the meeting list reply: data holds one DataBean per scheduled meeting. Each DataBean
 * exposes read-only fields for topic, UTC start time, duration in minutes, password, host and the
 * meeting flags. MeetingAdapter reads the topic, start time, duration and id from it.
 */
package cn.alvitec.chineseas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of meeting/list: the user's scheduled meetings.
 */
public class MeetingInfoList {
    private List<DataBean> data;

    /**
     * Null when the reply carries no data; MeetingAdapter.setData turns null into an empty list.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * One scheduled meeting; Serializable so it can travel as an intent extra.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String topic;
        private String start_time; // UTC, yyyy-MM-dd'T'HH:mm:ss'Z'
        /**
         * An int, so 90 minutes shows as 1 hour and 30 minutes in MeetingAdapter.
         */
        private int duration; // 分钟
        private String password;
        private String host_id; // 主持人邮箱
        private boolean hostVideo;
        private boolean participantsVideo;
        private boolean mute;
        private boolean jbh;

        public String getId() {
            return id;
        }

        public String getTopic() {
            return topic;
        }

        public String getStart_time() {
            return start_time;
        }

        public int getDuration() {
            return duration;
        }

        public String getPassword() {
            return password;
        }

        public String getHost_id() {
            return host_id;
        }

        public boolean isHostVideo() {
            return hostVideo;
        }

        public boolean isParticipantsVideo() {
            return participantsVideo;
        }

        public boolean isMute() {
            return mute;
        }

        public boolean isJbh() {
            return jbh;
        }
    }
}
