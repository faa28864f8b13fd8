// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// draws ARGB 4444 pixels through MIDP 2's drawRGB, flipped (0x2000 horizontal, 0x4000 vertical)
// and then turned counter-clockwise by the degrees in the manipulation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics
{
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	/**
	 * format is ignored: every array is read as 4444 ARGB, unlike Nokia's, which takes other
	 * formats.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format)
	{
		int turns = (manipulation & 0xfff) / 90 % 4;
		int outWidth = turns % 2 == 0 ? width : height;
		int[] argb = new int[width * height];
		for (int sy = 0; sy < height; sy++)
		{
			for (int sx = 0; sx < width; sx++)
			{
				int p = pixels[offset + sy * scanlength + sx];
				int px = (manipulation & 0x2000) != 0 ? width - 1 - sx : sx;
				int py = (manipulation & 0x4000) != 0 ? height - 1 - sy : sy;
				for (int t = 0, w = width; t < turns; t++, w = w == width ? height : width)
				{
					int old = px;
					px = py;
					py = w - 1 - old;
				}
				// each 4-bit channel widened to 8 bits
				argb[py * outWidth + px] = ((p & 0xf000) << 12 | (p & 0xf00) << 8 | (p & 0xf0) << 4 | (p & 0xf)) * 0x11;
			}
		}
		g.drawRGB(argb, 0, outWidth, x, y, outWidth, width * height / outWidth, transparency);
	}
}
