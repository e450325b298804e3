package app.model;

/**
 * An image to upload: imageName is the last path segment (the user's id), imageData the bytes.
 */
public class PhotoUpload {
    /**
     * Names the stored image after the user's id, which the upload uses as its last path segment.
     */
    private String imageName;
    private byte[] imageData;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        // Stores the caller's array itself, so later changes to it reach the upload.
        this.imageData = imageData;
    }
}
