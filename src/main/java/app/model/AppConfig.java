/*
 * Holds the app configuration values as plain fields filled through setters, with no checks on any
 * value. Only apiPath, updateMode, lastVersion and packageName can be read back through this
 * class; the other fields have setters but no getters.
 */
package app.model;

/**
 * The app configuration GetConfiguration gives. packageName is the package the app is published
 * under; the service names no other.
 */
public class AppConfig {
    /**
     * Each int field stays 0 until its setter is called, and a real 0 from the service cannot be
     * told apart from an unset value.
     */
    private int rating;
    private int onNext;
    private int rankIndex;
    private int rankDelay;
    private int matchIndex;
    private int matchDelay;
    private int superLike;
    /**
     * Null until setApiPath is called, so a caller reading it earlier gets null.
     */
    private String apiPath;
    private int updateMode;
    private int lastVersion;
    private int skip;
    private int message;
    private int attach;
    /**
     * There is no setter for this field, so getPackageName returns this fixed value for every
     * instance.
     */
    private String packageName = "com.jaltelin.gay";

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setOnNext(int onNext) {
        this.onNext = onNext;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public void setRankDelay(int rankDelay) {
        this.rankDelay = rankDelay;
    }

    public void setMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }

    public void setMatchDelay(int matchDelay) {
        this.matchDelay = matchDelay;
    }

    public void setSuperLike(int superLike) {
        this.superLike = superLike;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setAttach(int attach) {
        this.attach = attach;
    }

    public String getPackageName() {
        return packageName;
    }
}
