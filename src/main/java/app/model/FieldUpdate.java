package app.model;

/**
 * One named value for a user: a profile field sent by UpdateInformationTask (key = field name), or
 * the outcome of a vote (key "like"/"dislike", value -1 error, 100 match).
 */
public class FieldUpdate {
    public String imei;
    public String key;
    /**
     * For a vote, the outcome is this value and key only names the vote: -1 is an error, 100 a
     * match.
     */
    public int value;
}
