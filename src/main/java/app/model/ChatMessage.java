package app.model;

import java.util.Date;

/**
 * A chat message, or the request for the messages between imei and chater newer than insertDate.
 * msgType is "A"/"B" for text sent/received and "APIC"/"BPIC" for images, whose Base64 is in path.
 */
public class ChatMessage {
    private String imei;
    private String chater;
    /**
     * In a request this is the lower bound. Only messages newer than it are asked for.
     */
    private Date insertDate;
    private String msgType;
    /**
     * For APIC and BPIC this holds the image's Base64 text rather than a file path. For text
     * messages the content is in text.
     */
    private String path;
    private boolean isRead;
    private String text;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getChater() {
        return chater;
    }

    public void setChater(String chater) {
        this.chater = chater;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * The setter is named setIsRead while the getter is isRead. Code that maps by name must use
     * these two names.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
