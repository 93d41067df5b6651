/*
 * Declares a bitmap transform paired with a string key that implementers supply.
 */
package app.imagecache;

import android.graphics.Bitmap;

public interface BitmapProcessor {

	public Bitmap transform(Bitmap bitmap);

	public String getKey();

}
