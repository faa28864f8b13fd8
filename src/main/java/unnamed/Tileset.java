/*
 * Reads blockCount pixel blocks of 128 bytes each, then paletteCount entries, each holding a block
 * offset and 16 colours; this read order must match the stream. Each entry id pairs one block with
 * its own palette, so several ids can share pixels with different colours. drawBlock expands an
 * entry into the shared 256-short pixelBuffer and draws it as a 16x16 ARGB 4444 image.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Tileset 
{
	public short header = -78;

	public int blockCount;
	public int paletteCount;
	private short[] palettes;
	private short[] blockOffsets;
	private byte[] pixelData;
	private int cachedBlock;
	public short[] pixelBuffer;

	public Tileset()
	{
		cachedBlock = -1;
		pixelBuffer = new short[256];

		readPixels(GraphicsUtil.stream);
		readPalettes(GraphicsUtil.stream);
	}

	public Tileset(DataInputStream s)
	{
		cachedBlock = -1;
		pixelBuffer = new short[256];

		readPixels(s);
		readPalettes(s);
	}

	private void readPalettes(DataInputStream s)
	{
		try 
		{
			int i = 0;
			paletteCount = s.readUnsignedShort();
			palettes = new short[16 * paletteCount];
			blockOffsets = new short[paletteCount];
			for (int k = 0; k < paletteCount; k++){
				blockOffsets[k] = s.readShort();
				for (int j = 0; j < 16; j++)
						palettes[i++] = s.readShort();
			} 
		}
		catch (Exception e) 
		{
			return;
		}

	}	

	private void readPixels(DataInputStream s)
	{
		try {
			blockCount = s.readUnsignedShort();
			pixelData = new byte[blockCount*128];

			s.read(pixelData);
		} catch (Exception e) {
			return;
		}
	}

	public void decodeBlock(int id, short[] dst)
	{
		if (cachedBlock == id) return;
		if (id < 0) return;
		// Ids are checked against paletteCount, not blockCount, because they index palette
		// entries.
		if (id >= paletteCount) return;
		if (dst == null) return;
		if (dst.length != 256) return;
		
		// The block offset times 128 gives the first byte; offset 3 starts at byte 384.
		int  offset = blockOffsets[id] << 7;

		int	pal = id<<4;

		int pos = 0;

		// two 4-bit palette indices per byte, 8 bytes per row
		for (int y = 0; y < 16; y++)
		{
			int line = offset + (y << 3);
			for (int x = 0; x < 16; x+=2)
			{
				// The high nibble is the left pixel of the pair, so byte 0x3A yields palette
				// colours 3 then 10.
				int hicol = (pixelData[line+(x >> 1)] >>> 4) & 0xf;	// hi nibble pixel
				dst[pos++] = palettes[pal + hicol];

				int locol = pixelData[line+(x >> 1)] & 0xf;	// lo nibble pixel
				dst[pos++] = palettes[pal + locol];
			}
		}		
	}

	public void decodeBlockToBuffer(int id)
	{
		decodeBlock(id,pixelBuffer);
	}

	// x,y in canvas coords from top left of screen
	public void drawBlock(Graphics g, int x, int y, int flags, int id)
	{
		decodeBlockToBuffer(id);

		DirectGraphics dg =DirectUtils.getDirectGraphics(g);

		// A scan length of 16 matches the 16-short rows that decodeBlock writes, and flags goes
		// straight through to drawPixels as its manipulation argument.
		dg.drawPixels(pixelBuffer,false,0,16,x,y,16,16,flags,DirectGraphics.TYPE_USHORT_4444_ARGB);			
	}

}
