/*
 * Turns a text into a square black-and-white QR code bitmap. ZXing encodes the text into a bit
 * matrix, each set bit becomes an opaque black pixel and each clear bit an opaque white one, and
 * the pixel array is copied into a new ARGB_8888 bitmap.
 */
package com.pelbera.custom;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 * 
 */
public class EncodingHandler {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * 根据字符串生成正方形二维码图片
	 * 
	 * @param str 二维码内容
	 * @param widthAndHeight 图片宽高（像素）
	 * @return 二维码Bitmap（ARGB_8888，黑白像素）
	 * @throws WriterException 内容为空或无法编码时抛出
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight)
			throws WriterException {
		// Null or empty text and non-positive sizes are rejected here with WriterException, so
		// callers only need to handle one exception type.
		if (str == null || str.length() == 0) {
			throw new WriterException("二维码内容为空");
		}
		if (widthAndHeight <= 0) {
			throw new WriterException("二维码尺寸有误：" + widthAndHeight);
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
				EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 支持中文
		BitMatrix matrix = new QRCodeWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// The matrix's own size is used rather than widthAndHeight, since the writer can return a
		// larger matrix when the requested size is too small for the code.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row-major layout: with width 200, the pixel at x=3, y=2 lands at index 403.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
