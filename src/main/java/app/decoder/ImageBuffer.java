package app.decoder;

/**
 * Encoded image bytes kept before they are decoded into a bitmap.
 */
public class ImageBuffer {
    public final byte[] data;

    public ImageBuffer(byte[] data) {
        this.data = data;
    }

    public int getSize() {
        return data.length;
    }
}
