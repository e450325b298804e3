/*
 * Holds one user's settings as a plain bean. The id is fixed by the constructor and has no setter.
 * The four switches start false and the three limits start at 0 until the setters fill them.
 * UserSettingsFetchTask sets every field from the server reply before handing the object on.
 */
package app.model;

/**
 * A user's notification switches and search limits, as GetUserSettings/SetUserSettings carry them.
 */
public class UserSettings {
    /**
     * Identifies whose settings these are; it is read back from the reply's "imei" key, not from
     * the requested id.
     */
    private String imei;
    private boolean email;
    /**
     * Filled from the reply key "general", not "generic".
     */
    private boolean generic;
    private boolean newLike;
    /**
     * Filled from the reply key "newmess".
     */
    private boolean newMessage;
    private int minAge;
    private int maxAge;
    private int maxDist;

    public UserSettings(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isGeneric() {
        return generic;
    }

    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    public boolean isNewLike() {
        return newLike;
    }

    public void setNewLike(boolean newLike) {
        this.newLike = newLike;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMaxDist() {
        return maxDist;
    }

    public void setMaxDist(int maxDist) {
        this.maxDist = maxDist;
    }
}
