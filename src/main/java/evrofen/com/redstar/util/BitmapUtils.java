package evrofen.com.redstar.util;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Crops the middle of the bitmap to the shape w:h, e.g. 400x400 to 400x200 for 2:1.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = width * h / w;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * w / h;
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
	}
}
