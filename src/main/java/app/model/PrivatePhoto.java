package app.model;

import android.graphics.Bitmap;

/**
 * A downloaded picture: a private photo (id) or a user's thumbnail (imei).
 */
public class PrivatePhoto {
    private String id;
    private String imei;
    /**
     * Stays null when the user has no picture or decoding fails, so readers must check it before
     * use.
     */
    private Bitmap image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
