package com.velvolix.casting.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for a background: the picture is scaled down to 1/8 and box-blurred along both
 * axes.
 */
public class FastBlur {

	private static final int RADIUS = 4;

	public static Bitmap convertToBlur(Bitmap src, Context context) {
		int w = Math.max(1, src.getWidth() / 8);
		int h = Math.max(1, src.getHeight() / 8);
		Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, turned, w, h);
		blurRows(turned, pixels, h, w);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs each row of in (w x h) and writes the result transposed (h x w) into out. */
	private static void blurRows(int[] in, int[] out, int w, int h) {
		int n = 2 * RADIUS + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -RADIUS; i <= RADIUS; i++) {
				add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
				add(sum, in[row + Math.min(x + RADIUS + 1, w - 1)], 1);
				add(sum, in[row + Math.max(x - RADIUS, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		sum[0] += sign * (color >>> 24);
		sum[1] += sign * ((color >> 16) & 0xff);
		sum[2] += sign * ((color >> 8) & 0xff);
		sum[3] += sign * (color & 0xff);
	}
}
