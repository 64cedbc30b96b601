/*
 * Renders text as a QR code image into a stream. ZXing encodes the text with UTF-8, error
 * correction level M and a one-module margin, the bit matrix is painted black on white pixel by
 * pixel, and ImageIO writes the image in the requested format.
 */
package com.garrafen.scan.tools;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 二维码生成
 */
public class TwoDimensionCode
{
	/**
	 * 生成二维码图片，写入输出流
	 * @param content 内容
	 * @param output 输出流
	 * @param imgType 图片类型，如png
	 * @param size 二维码尺寸(1-40)，图片边长为 67 + 12 * (size - 1) 像素
	 */
	public void encoderQRCode(String content, OutputStream output, String imgType, int size) throws IOException
	{
		// Example: size 1 gives 67 pixels, size 10 gives 67 + 12 * 9 = 175, and size 40 gives 535.
		int imgSize = 67 + 12 * (size - 1);
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, Integer.valueOf(1));
		BitMatrix matrix;
		try
		{
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, imgSize, imgSize, hints);
		}
		catch (WriterException e)
		{
			throw new IOException("生成二维码失败：" + e.getMessage(), e);
		}
		// The encoder can return a matrix larger than requested, so the image takes the matrix's
		// own dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		// If ImageIO has no writer for imgType, nothing is written and no error is raised.
		ImageIO.write(image, imgType, output);
	}
}
