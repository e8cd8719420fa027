/*
 * Holds an invitation mail's subject and content with plain getters and setters; the fixed
 * serialVersionUID keeps serialized copies compatible while the fields stay as they are.
 */
package cn.alvitec.chineseas.bean;

import java.io.Serializable;

/**
 * An invitation mail: subject and HTML content.
 */
public class InviteContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subject;
    private String content;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
