/*
 * Decodes an image file scaled down to fit a target size. It reads only the bounds first, then
 * decodes with a power-of-two sample size.
 */
package com.pelbera.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 * 
 */
public class Imageys {

	/**
	 * 按指定大小读取图片：先只读尺寸，再算出采样率缩小解码，避免大图占用过多内存
	 * 
	 * @param filePath 图片路径
	 * @param wh 目标大小 {宽, 高}，图片缩小到不超过这个大小
	 * @return 解码后的Bitmap，文件不存在或无法解码时为null
	 */
	public Bitmap createNewBitmapAndCompressByFile(String filePath, int[] wh) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只读取图片宽高，不分配内存
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		// 采样率取2的幂，直到宽高都不超过目标大小
		int sampleSize = 1;
		// Example: a 4000x3000 file with a {800, 600} target tries sizes 1, 2 and 4, each still
		// too large, then 8 gives 500x375, so the bitmap is decoded at one eighth.
		while (opts.outWidth / sampleSize > wh[0]
				|| opts.outHeight / sampleSize > wh[1]) {
			sampleSize *= 2;
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, opts);
	}

}
