/*
 * Loads a tile map from a stream and renders a scrolling window of it into a shared off-screen
 * image that wraps around at its edges, so a scroll only redraws the newly exposed rows or
 * columns. Wall and fog state live in bitmasks with one bit per tile, eight tiles per byte,
 * handled by the static bit helpers. loadTypes must run before a map is built, because the
 * constructor reads typeTable. setViewSize must run before any drawing, because the buffer is
 * created there. Keypad input moves a focus tile and scrolls the view to keep that tile away from
 * the view's edges.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView {

	/**INITIALIZATION METHODS***************************************************************************/

	//map data members
	public int mapWidth, mapHeight;
	/**
	 * One byte per tile in row-major order, indexed as x + y * mapWidth.
	 */
	public byte[] tileIndex, tileAttr;
	
	//view data members
	public int viewX, viewY, pixelOffsetX, pixelOffsetY;

	//static view data members
	public static int viewCols = 8, viewRows = 8, pixelHeight = 128, pixelWidth = 128;
	public static Image buffer;
	public static Graphics bufferGraphics;
	/**
	 * Buffer cell, in tiles, that holds the view's top-left tile; always viewX % viewCols and
	 * viewY % viewRows.
	 */
	public static int offsetX = 0, offsetY = 0;
	public static int marginX=2, marginY=2;
	
	/**
	 * Tiles are 16 pixels square, so an 8 by 8 view gives a 128 by 128 buffer; buffer and
	 * bufferGraphics are assigned only here in this class.
	 */
	public static void setViewSize(int viewColsIn, int viewRowsIn) {
		viewCols = viewColsIn;
		viewRows = viewRowsIn;
		pixelWidth = viewCols * 16;
		pixelHeight = viewRows * 16;
		buffer = Image.createImage(pixelWidth, pixelHeight);
		bufferGraphics = buffer.getGraphics();
	}
	
	private Tileset tileRenderer;
	
	//focus data members
	public int focusX, focusY;
	
	//mask data members
	public byte[] fogMask, wallMask, originalWallMask;
	public static boolean fogEnabled = true;
	/**
	 * Static row width for every bit helper, overwritten by each constructor, so the helpers
	 * address masks by the most recently loaded map's width.
	 */
	private static int bitWidth;
	
	//other terrain data members
	private World world;
	
	/** Reads a map from the stream, then builds its wall and fog masks
	 */
	public TileMapView(World worldIn, Tileset tileRendererIn, DataInputStream stream){
		world = worldIn;
		tileRenderer = tileRendererIn;
		try {
			// Height comes before width, each as one unsigned byte, so both fall between 0 and
			// 255.
			mapHeight = stream.readUnsignedByte();
			mapWidth = stream.readUnsignedByte();
			bitWidth = mapWidth;
			tileIndex = new byte[mapWidth * mapHeight];
			tileAttr = new byte[tileIndex.length];
			stream.read(tileIndex);
			stream.read(tileAttr);
			// Each mask row is mapWidth / 8 bytes, so widths are expected to be multiples of 8;
			// for example, a 32 by 20 map gives 4 * 20 = 80 bytes.
			int bitCount = (mapWidth>>3)*mapHeight;
			fogMask = new byte[bitCount];
			wallMask = new byte[bitCount];
			originalWallMask = new byte[bitCount];
			int indexer = 0;
			int bitArrayWidth=mapWidth>>3;
			for(int y=0;y<mapHeight;++y) {
				int yWidth = y * bitArrayWidth;
				for(int x=0;x<mapWidth;++x) {
					// Bit 0 of the tile's type entry marks a wall; for example, x = 10 sets bit 2
					// of the row's byte 1.
					wallMask[yWidth+(x>>3)] |= (typeTable[tileIndex[indexer++]]&1)<<(x&7);
				}
			}
			// With fog on, every bit is set, so the whole map starts hidden.
			if (fogEnabled) {
				for(int i=0;i<bitCount;++i)
					fogMask[i] = (byte) 255;
			} else {
				for(int i=0;i<bitCount;++i)
					fogMask[i] = 0;
			}
			System.arraycopy(wallMask, 0, originalWallMask, 0, wallMask.length);
		}
		catch (Exception ex) {
		}
		// Draws the full view, which needs the buffer from setViewSize.
		setViewPosition(0, 0);
	}

	/**QUERY METHODS************************************************************************************/
	/** Returns the value of the map tile at a given location or -1 if it is outside of the map
	 */
	public int tileAt(int x, int y) {
		if( x<0 )
			return -1;
		if( y<0 )
			return -1;
		if( x>=mapWidth )
			return -1;
		if( y>=mapHeight )
			return -1;
		return tileIndex[x + y * mapWidth];
	}

	public boolean isInView(int x, int y) {
		if (x < viewX)
			return false;
		if (y < viewY)
			return false;
		if (x >= viewX + viewCols)
			return false;
		if (y >= viewY + viewRows)
			return false;
		return true;
	}
	
	public int toScreenX(int x) {
		// viewX << 4 is the view's left edge in pixels; the 15 in toScreenY is the same top offset
		// that drawViewport uses.
		return x - (viewX<<4) + pixelOffsetX;
	}
	
	public int toScreenY(int y) {
		return y - (viewY<<4) + 15 + pixelOffsetY;
	}

	/** Scrolls the map view by the given number of tiles vertically
	 * @param dir Amount to scroll up or down
	 * @return The number of pixels vertically that were scrolled
	 */
	public int scrollVertical(int dir) {
		// Works out only the rows newly exposed, clamped to the map; for example, viewY 0,
		// viewRows 8, mapHeight 10 and dir 5 give rows 8 and 9, a count of 2, viewY 2 and a result
		// of 32.
		if (dir == 0)
			return 0;
		int start = 0;
		int end = 0;
		int count = 0;
		if (dir > 0) {
			start = viewY + viewRows;
			end = viewY + dir + viewRows;
			if (end > mapHeight)
				end = mapHeight;
		}
		if (dir < 0) {
			end = viewY;
			start = viewY + dir;
			if (start < 0)
				start = 0;
		}
		count = end - start;
		if (count == 0)
			return 0;
		// viewY changes before the loop so that isInView in drawCell accepts the new rows; row 8
		// goes to buffer row 0, the slot of the row that scrolled off.
		if (dir > 0)
			viewY += count;
		if (dir < 0)
			viewY -= count;
		offsetY = viewY % viewRows;
		for (int y = start, i = 0; i < count; i++, y++) {
			for (int x = viewX, j = 0; j < viewCols; j++, x++) {
				drawCell(x, y, true);
			}
		}
		if (dir > 0)
			return count * 16;
		else
			return -count * 16;
	}

	/** Scrolls the map view by the given number of tiles horizontally
	 * @param dir Amount to scroll left or right
	 * @return The number of pixels horizontally that were scrolled
	 */
	public int scrollHorizontal(int dir) {
		// Mirrors scrollVertical along x, with columns clamped to mapWidth.
		if (dir == 0)
			return 0;
		int start = 0;
		int end = 0;
		int count = 0;
		if (dir > 0) {
			start = viewX + viewCols;
			end = viewX + dir + viewCols;
			if (end > mapWidth)
				end = mapWidth;
		}
		if (dir < 0) {
			end = viewX;
			start = viewX + dir;
			if (start < 0)
				start = 0;
		}
		count = end - start;
		if (count == 0)
			return 0;
		if (dir > 0)
			viewX += count;
		if (dir < 0)
			viewX -= count;
		offsetX = viewX % viewCols;
		for (int y = viewY, i = 0; i < viewRows; i++, y++) {
			for (int x = start, j = 0; j < count; j++, x++) {
				drawCell(x, y, true);
			}
		}
		if (dir > 0)
			return count * 16;
		else
			return -count * 16;
	}

	/**Moves the view to a given location, clamped to the map, and redraws it
	 */
	public void setViewPosition(int newViewX, int newViewY) {
		// When the map is smaller than the view, the second check clamps the position to 0.
		if( newViewX > mapWidth - viewCols )
			newViewX = mapWidth - viewCols;
		if( newViewX<0 )
			newViewX = 0;
		viewX = newViewX;
		if( newViewY > mapHeight - viewRows )
			newViewY = mapHeight - viewRows;
		if( newViewY<0 )
			newViewY = 0;
		viewY = newViewY;
		offsetX = viewX % viewCols;
		offsetY = viewY % viewRows;
		int y = viewY;
		for (int i = 0; i < viewRows; i++, y++) {
			int x = viewX;
			for (int j = 0; j < viewCols; j++, x++) {
				drawCell(x, y, true);
			}
		}
	}
	
	public void centerOnFocus() {
		// The offsets 4 and 3 are fixed and do not depend on viewCols or viewRows.
		setViewPosition(focusX - 4, focusY - 3);
	}

	// The buffer wraps around, so it is drawn in four parts to show the view in order
	public void drawViewport(Graphics g) {
		// The view's first column and row sit at rightX and topY in the buffer, and leftWidth and
		// bottomHeight are the pixel sizes from there to the buffer's edge; for example, offsetX 3
		// with 8 columns gives 48 and 80.
		int rightX = offsetX * 16;
		int leftWidth = pixelWidth - (offsetX * 16);
		int topY = offsetY * 16;
		int bottomHeight = pixelHeight - (offsetY * 16);
		int startX = pixelOffsetX;
		int startY = 15 + pixelOffsetY;
		GraphicsUtil.drawRegion(g, buffer, startX, startY, rightX, topY, leftWidth, bottomHeight);
		GraphicsUtil.drawRegion(g, buffer, startX + leftWidth, startY + bottomHeight, 0, 0, rightX, topY);
		GraphicsUtil.drawRegion(g, buffer, startX + leftWidth, startY, 0, topY, rightX, bottomHeight);
		GraphicsUtil.drawRegion(g, buffer, startX, startY + bottomHeight, rightX, 0, leftWidth, topY);
		// Resets the clip to a fixed 128 by 128, whatever the view size.
		g.setClip(0, 0, 128, 128);
	}

	public int focusScreenX() {
		return ((focusX - viewX)<<4) + pixelOffsetX;
	}
	
	public int focusScreenY() {
		return ((focusY - viewY)<<4) + 15 + pixelOffsetY;
	}
	
	
	/**MOVEMENT METHODS*********************************************************************************/
	/** Handles user input in a world map context
	 * @param keyCode The code of the key that was pressed
	 */
	public void handleKey(int keyCode) {
		// Keys 2, 4, 6 and 8 move the focus one tile, clamped to the map, then scroll one tile at
		// a time while the focus is within the margin of the view edge; for example, with 8 rows,
		// margin 2 and viewY 0, focusY 6 scrolls viewY to 1.
		switch (keyCode) {
			case Canvas.KEY_NUM8:
				++focusY;
				if (focusY > mapHeight - 1)
					focusY = mapHeight - 1;
				// Scrolls only when more than marginY rows lie below the focus.
				if(mapHeight-focusY>marginY) {
					while( focusY-viewY >= viewRows-marginY ) {
						scrollVertical(1);
					}
				}
				break;
			case Canvas.KEY_NUM4:
				--focusX;
				if (focusX < 0)
					focusX = 0;
				if(focusX>=marginX) {
					while( focusX-viewX < marginX ) {
						scrollHorizontal(-1);
					}
				}
				break;
			case Canvas.KEY_NUM6:
				++focusX;
				if (focusX > mapWidth - 1)
					focusX = mapWidth - 1;
				if(mapWidth-focusX>marginX) {
					while( focusX-viewX >= viewCols-marginX ) {
						scrollHorizontal(1);
					}
				}
				break;
			case Canvas.KEY_NUM2:
				--focusY;
				if (focusY < 0)
					focusY = 0;
				if(focusY>=marginY) {
					while( focusY-viewY < marginY ) {
						scrollVertical(-1);
					}
				}
				break;
		}
	}
	
	
	
	/**DRAWING METHODS**********************************************************************************/
	/**Redraws the tile at the given location
	 */
	public void drawCell( int x, int y, boolean forward ) {
		// Out-of-view cells would overwrite the wrapped buffer slot of a visible tile.
		if( isInView(x, y)==false ) {
			return;
		}
		int screenY = y%viewRows;
		int screenX = x%viewCols;
		// Fogged cells are filled black, and their objects are not drawn.
		if( isBitSet(fogMask, x, y) ) {
			bufferGraphics.setColor(0x000000);
			bufferGraphics.fillRect(screenX<<4, screenY<<4, 16, 16);
		} else {
			byte tile		= tileIndex[x+y*mapWidth];
			byte attr	= tileAttr[x+y*mapWidth];
			// The third argument combines both nibbles of attr; for example, attr 0x21 gives 1 *
			// 90 + (0x20 << 8) = 8282.
			tileRenderer.drawBlock(bufferGraphics, screenX<<4, screenY<<4, ((attr&0xF)*90)+((attr&0xF0)<<8), tile);
			if(forward) {
				MapObject mapObject;
				// The grids are looked up at the tile's centre pixel, and monsters are checked
				// only when no object is there, so at most one is drawn per cell.
				mapObject = (MapObject) world.objectGrid.get( (x*16)+8, (y*16)+8, false );
				if( mapObject!=null ) {
					mapObject.drawAt(bufferGraphics, screenX<<4, screenY<<4, x, y);
				} else {
					mapObject = (MapObject) world.monsterGrid.get( (x*16)+8, (y*16)+8, false );
					if( mapObject!=null ) {
						mapObject.drawAt(bufferGraphics, screenX<<4, screenY<<4, x, y);
					}
				}
			}
		}
	}
	
	
	/** Reveals the given cell, redrawing it
	 */
	public void revealCell( int x, int y ) {
		// Only fogged cells are redrawn, so repeated reveals cost nothing.
		if( TileMapView.isBitSet(fogMask, x, y) ) {
			TileMapView.clearBit( fogMask, x, y );
			drawCell( x, y, true );
		}
	}
	
	
	/**BIT/FOG METHODS**********************************************************************************/
	public static void fillBitRect(byte[] bits, int x, int y, int length, int height) {
		// A negative origin shrinks the rectangle, so x -2 with length 5 becomes x 0 with length
		// 3; columns past bitWidth are skipped, but rows are not checked, so y + height must stay
		// inside the mask.
		if(x<0) {
			length += x;
			x = 0;
		}
		if(y<0) {
			height += y;
			y = 0;
		}
		int array_len = bitWidth>>3;
		for(int yi=0;yi<height;++yi) {
			int yPos = array_len*(y+yi);
			for(int xi=0;xi<length;++xi) {
				if( x+xi<bitWidth )
					bits[yPos+((x+xi)>>3)] |= 1<<((x+xi)&7);
			}
		}
	}
	
	public static void setBit(byte[] bits, int x, int y) {
		// The byte is at row offset (bitWidth / 8) * y plus x / 8, and the bit is x & 7.
		bits[ ((bitWidth>>3)*y)+(x>>3) ] |= 1<<(x&7);
	}
	
	public static void clearBitRect(byte[] bits, int x, int y, int length, int height) {
		if(x<0) {
			length += x;
			x = 0;
		}
		if(y<0) {
			height += y;
			y = 0;
		}
		int array_len = bitWidth>>3;
		for(int yi=0;yi<height;++yi) {
			int yPos = array_len*(y+yi);
			for(int xi=0;xi<length;++xi) {
				if( x+xi<bitWidth )
					bits[yPos+((x+xi)>>3)] &= ~(1<<((x+xi)&7));
			}
		}
	}
	
	public static void clearBit(byte[] bits, int x, int y) {
		bits[ ((bitWidth>>3)*y)+(x>>3) ] &= ~(1<<(x&7));
	}

	public static boolean isBitClear(byte[] bits, int x, int y) {
		return 0==( bits[ ((bitWidth>>3)*y)+(x>>3) ] & (1<<(x&7)) );
	}
	
	public static boolean isBitSet(byte[] bits, int x, int y) {
		return 0!=( bits[ ((bitWidth>>3)*y)+(x>>3) ] & (1<<(x&7)) );
	}
	
	/**
	 * Uses the same clipping as fillBitRect and returns at the first set bit found.
	 */
	public static boolean hasBitInRect(byte[] bits, int x, int y, int length, int height) {
		if(x<0) {
			length += x;
			x = 0;
		}
		if(y<0) {
			height += y;
			y = 0;
		}
		int array_len = bitWidth>>3;
		for(int yi=0;yi<height;++yi) {
			int yPos = array_len*(y+yi);
			for(int xi=0;xi<length;++xi) {
				if( x+xi<bitWidth )
					if( 0 != (bits[yPos+((x+xi)>>3)] & (1<<((x+xi)&7))) )
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans every tile of type 2 by Manhattan distance and returns (y << 8) + x; for example, tile
	 * 5,3 gives 773. The coordinates fit because each is below 256.
	 */
	public int findNearestTarget(int x, int y) {
		int bestDistance = 16777215;	//24bit integer max
		int bestX=0, bestY=0;
		for (int cy = 0; cy < mapHeight; cy++) {
			for (int cx = 0; cx < mapWidth; cx++) {
				// Only tiles of type 2 are candidates
				if (typeTable[tileIndex[cx + cy * mapWidth]]==2) {
					// Get the manhattan distance
					int manhattanX = Math.abs(cx - x);
					int manhattanY = Math.abs(cy - y);
					int distance = manhattanX + manhattanY;
					// Return at once if diagonally adjacent
					if (manhattanX == 1 && manhattanY == 1) {
						return (cy<<8)+ cx;
					}
					// Closer than the best so far?
					if (bestDistance > distance) {
						bestDistance = distance;
						bestX = cx;
						bestY = cy;
					}
				}
			}
		}
		return (bestY<<8) + bestX;
	}

	/**
	 * Reads one unsigned count and then that many bytes; exceptions are ignored, so the table may
	 * stay unset or partly filled.
	 */
	public static void loadTypes(DataInputStream stream) {
		try {
			typeCount = stream.readUnsignedByte();
			typeTable = new byte[typeCount];
			stream.read(typeTable);
		}
		catch (Exception ex) {
		}
	}
	
	public static final short[] tileCodes = new short[] {1162, 548, 4048};
	public static int typeCount;
	/**
	 * Indexed by tile value: bit 0 marks a wall, and the value 2 marks a target for
	 * findNearestTarget.
	 */
	public static byte[] typeTable;
	
}
