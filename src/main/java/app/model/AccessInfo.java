package app.model;

/**
 * A user's access record from GetAccess: the counters the drawer shows (likes, new messages, new
 * matches, as strings; "0" is none) beside the name and info fields.
 */
public class AccessInfo {
    private String imei;
    /**
     * name and info have setters only. Nothing in this class reads them back.
     */
    private String name;
    private String info;
    /**
     * The counters stay as the service's text. A caller that wants numbers must parse them, with
     * "0" meaning none.
     */
    private String likes;
    private String newMessages;
    private String newMatches;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(String newMessages) {
        this.newMessages = newMessages;
    }

    public String getNewMatches() {
        return newMatches;
    }

    public void setNewMatches(String newMatches) {
        this.newMatches = newMatches;
    }
}
