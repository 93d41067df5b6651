/*
 * Carries rejected image dimensions. Because no message is set, toString gives for example
 * "app.imagecache.ImageSizeException size=4000x3000".
 */
package app.imagecache;

public class ImageSizeException extends Exception {

    public final int width;
    public final int height;

    public ImageSizeException(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return super.toString() + " size=" + width + "x" + height;
    }

}
