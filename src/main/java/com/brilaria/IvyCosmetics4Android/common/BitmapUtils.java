/*
 * Renders text as a square QR code bitmap. zxing encodes the text into a bit matrix, and each set
 * cell becomes a black pixel and each clear cell a white pixel in an ARGB bitmap. Returns null if
 * encoding fails.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 画像関数をまとめたクラスです
 */
public class BitmapUtils {

    /**
     * 文字列から aSize × aSize ピクセルのQRコード画像を作ります。作れなければ null を返します
     */
    public static Bitmap generateQR(String aText, int aSize) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The character-set hint makes zxing encode the text as UTF-8 bytes, so Japanese text fits
        // in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets the quiet zone around the code to one module.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(aText, BarcodeFormat.QR_CODE, aSize, aSize, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The size is read back from the matrix because encode may return different dimensions
        // than the aSize that was requested.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are in row-major order, so (x, y) lands at y * width + x. For example,
                // x=2, y=1 in a matrix 100 pixels wide is index 102.
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
