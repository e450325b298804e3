/*
 * Models one row of a user list as a mutable holder of an id, a name, a count as text, a photo
 * bitmap and a load flag.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * One row of a user list (ranking, matches, likes, visits). An empty imei marks an ad row.
 */
public class CountryItem {
    private String imei;
    private String name;
    private String count;
    /**
     * Null until setPhoto is called.
     */
    private Bitmap photo;
    /**
     * Starts false and changes only through setLoadRequested; nothing in this class resets it.
     */
    private boolean loadRequested;

    /**
     * Leaves every field unset, so imei is null rather than empty and loadRequested is false.
     */
    public CountryItem() {
    }

    public CountryItem(String imei, String name) {
        this.imei = imei;
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public boolean isLoadRequested() {
        return loadRequested;
    }

    public void setLoadRequested(boolean loadRequested) {
        this.loadRequested = loadRequested;
    }
}
