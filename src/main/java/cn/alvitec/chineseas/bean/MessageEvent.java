package cn.alvitec.chineseas.bean;

/**
 * EventBus message between the meeting screens: "delete" or "update".
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
