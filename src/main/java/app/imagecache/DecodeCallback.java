/*
 * Single callback that receives an ImageTask; implementations may throw any Exception to the
 * caller.
 */
package app.imagecache;

public interface DecodeCallback {
    public void onDecoded(ImageTask task) throws Exception;
}
