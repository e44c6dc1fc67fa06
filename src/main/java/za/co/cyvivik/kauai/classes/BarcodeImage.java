package za.co.cyvivik.kauai.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * A Code 128 barcode of the given data, turned a quarter so that it stands beside the vertical
 * account number on the back of a card. Data that cannot be encoded, such as none, shows no
 * barcode.
 */
public class BarcodeImage {

	private static final int BARCODE_WIDTH = 600;
	private static final int BARCODE_HEIGHT = 160;

	private Context context;
	private String data;

	public BarcodeImage(Context context, String data) {
		this.context = context;
		this.data = data;
	}

	public ImageView getImageView() {
		ImageView imageView = new ImageView(context);
		try {
			BitMatrix bits = new MultiFormatWriter().encode(data, BarcodeFormat.CODE_128,
					BARCODE_WIDTH, BARCODE_HEIGHT);
			int width = bits.getWidth();
			int height = bits.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = bits.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap barcode = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

			Matrix upright = new Matrix();
			upright.postRotate(90);
			imageView.setImageBitmap(Bitmap.createBitmap(barcode, 0, 0, width, height, upright, true));
		} catch (WriterException | IllegalArgumentException e) {
			Log.e("BarcodeImage", "Cannot encode " + data, e);
		}
		return imageView;
	}
}
