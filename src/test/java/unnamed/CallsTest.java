/*
 * Checks the game's helper calls one at a time against the real game data. The emulator is
 * started, and a game is built, loaded and begun by hand, with its view shared by every test. Byte
 * streams built in place feed the loaders that read records, and images are read back pixel by
 * pixel to check what was drawn.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// the calls the game offers its other code, on the game loaded from its data with no frame loop
public class CallsTest
{
	static GraphicsUtil game;
	static TileMapView view;

	@BeforeClass
	public static void load()
	{
		// Starts the emulator without naming a MIDlet, so no canvas runs and the game below is
		// driven only by these calls.
		Headless.main(new String[0]);
		// No canvas is passed, since the constructor never uses it.
		game = new GraphicsUtil(null);
		game.load();
		game.begin();
		view = game.view;
	}

	/**
	 * Keeps only each int's low byte, so 0xff reads back as -1 from readByte and as 255 from
	 * readUnsignedByte.
	 */
	static DataInputStream bytes(int... values)
	{
		byte[] data = new byte[values.length];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) values[i];
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Pixels come back row by row as ARGB, so pixel x,y sits at y * width + x.
	 */
	static int[] pixels(Image image)
	{
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	@Test
	public void stringTableReadsRecordsUpToAZeroByte()
	{
		StringTable table = new StringTable(bytes(4, 0, 0, 0, 2, 'a', 'b', 0, 'x', 'c', 'd', 'e', 'f'));
		assertEquals("ab", table.getString(0));
		assertEquals("cdef", table.getString(1));
		// Indexes past either end give an empty string rather than failing.
		assertEquals("", table.getString(2));
		assertEquals("", table.getString(-1));
	}

	@Test
	public void trigInEachQuadrant()
	{
		// Values are scaled so 1.0 is 1024, so cos 120 degrees, which is -0.5, gives -512.
		assertEquals(1024, Trig.cos(0));
		assertEquals(-512, Trig.cos(120));
		assertEquals(-1024, Trig.cos(180));
		assertEquals(512, Trig.sin(30));
		assertEquals(-1024, Trig.sin(270));
		assertEquals(-512, Trig.sin(330));
		// Each row is the first argument, the second and the angle expected; the first acts as x,
		// and angles come back in 0 to 359, so 3,-3 gives 315, not -45.
		int[][] atan2 = {{1, 0, 0}, {0, 1, 90}, {-1, 0, 180}, {0, -1, 270}, {5, 5, 45}, {3, -3, 315}};
		for (int[] a : atan2)
			assertEquals(a[2], Trig.atan2(a[0], a[1]));
		// Angles map to keypad digits laid out as a compass: 0 degrees is 6, 90 is 8, 45 the
		// diagonal 9, and 350 still rounds to 6.
		int[][] keypad = {{0, 6}, {45, 9}, {90, 8}, {180, 4}, {270, 2}, {350, 6}};
		for (int[] k : keypad)
			assertEquals(k[1], Trig.angleToKeypad(k[0]));
	}

	@Test
	public void mapQueries()
	{
		assertEquals(3, view.tileAt(0, 0));
		assertEquals(-1, view.tileAt(-1, 0));
		assertEquals(-1, view.tileAt(0, 16));
		// The view, set to 8 by 8 cells in load, starts at 0,0 after begin, so column 7 is its
		// last.
		assertTrue(view.isInView(7, 7));
		assertFalse(view.isInView(8, 0));
		// toScreenY takes map pixels and adds the 15-pixel band above the map, so 9 becomes 24
		// while viewY is 0.
		assertEquals(24, view.toScreenY(9));
		view.focusX = 15;
		view.focusY = 10;
		view.centerOnFocus();
		// The view stops at the map's right edge, 16 - 8 = 8, rather than centring on column 15.
		assertEquals(8, view.viewX);
		assertEquals(7, view.viewY);
		// Counted in whole cells from the view's corner: (15 - 8) * 16 = 112 across and 15 + (10 -
		// 7) * 16 = 63 down.
		assertEquals(112, view.focusScreenX());
		assertEquals(15 + 48, view.focusScreenY());
		// the nearest target tile, but a diagonal neighbour at once
		assertEquals((12 << 8) + 8, view.findNearestTarget(0, 0));
		// Results pack a cell as row << 8 plus column, as Grid's keys do, so the diagonal
		// neighbour 13,12 becomes (12 << 8) + 13.
		assertEquals((12 << 8) + 13, view.findNearestTarget(12, 11));
	}

	@Test
	public void bitMasksClipToTheMap()
	{
		// Two bytes per row for 16 rows give one bit for each cell of the 16 by 16 map.
		byte[] bits = new byte[2 * 16];
		TileMapView.setBit(bits, 9, 2);
		assertTrue(TileMapView.isBitSet(bits, 9, 2));
		TileMapView.clearBit(bits, 9, 2);
		assertTrue(TileMapView.isBitClear(bits, 9, 2));
		// The rect covers columns -2 to 1 and rows -1 to 1; clipped to the map, it sets only
		// columns 0 and 1 of rows 0 and 1.
		TileMapView.fillBitRect(bits, -2, -1, 4, 3);
		assertTrue(TileMapView.isBitSet(bits, 1, 1));
		assertFalse(TileMapView.isBitSet(bits, 2, 0));
		assertFalse(TileMapView.isBitSet(bits, 0, 2));
		// This rect runs past column 15, and its bits must not spill into column 0 of the next
		// row.
		TileMapView.fillBitRect(bits, 14, 5, 5, 1);
		assertTrue(TileMapView.isBitSet(bits, 15, 5));
		assertTrue(TileMapView.isBitClear(bits, 0, 6));
		TileMapView.clearBitRect(bits, -1, -1, 3, 3);
		// Columns and rows -5 to 1 hold nothing after the clear, while columns 10 to 17 of rows 4
		// and 5 find the bits at 14,5 and 15,5.
		assertFalse(TileMapView.hasBitInRect(bits, -5, -5, 7, 7));
		assertTrue(TileMapView.hasBitInRect(bits, 10, 4, 8, 2));
	}

	@Test
	public void tilesetDecodesAndDrawsBlocks()
	{
		Tileset tileset = new Tileset(new DataInputStream(getClass().getResourceAsStream("/game.dat")));
		short[] block = new short[256];
		tileset.decodeBlock(3, block);
		// In ARGB 4444, 0xffe0 widens to SIGN, 0xffffee00.
		assertEquals((short) 0xffe0, block[5 * 16 + 5]);
		assertEquals((short) 0xf4a4, block[14 * 16 + 14]);
		short[] untouched = new short[256];
		// A block before the first or past the last palette leaves the buffer as it was, and a
		// buffer one short of 256 must not throw.
		tileset.decodeBlock(-1, untouched);
		tileset.decodeBlock(tileset.paletteCount, untouched);
		tileset.decodeBlock(3, new short[255]);
		assertArrayEquals(new short[256], untouched);
		Image image = Image.createImage(32, 16);
		tileset.drawBlock(image.getGraphics(), 16, 0, 0, 3);
		int[] pixels = pixels(image);
		assertEquals(GameTest.SIGN, pixels[5 * 32 + 16 + 5]);
		// A new mutable image is white, so the left half staying 0xffffffff shows the block was
		// drawn only from x 16.
		assertEquals(0xffffffff, pixels[5 * 32 + 5]);
	}

	@Test
	public void typeTablesSkipTheLeadingRecords()
	{
		// walls from bit 0 of the tile types: the wall (tile 1) and the pond (tile 4), not the ground
		assertTrue(TileMapView.isBitSet(view.wallMask, 2, 9));
		assertTrue(TileMapView.isBitSet(view.wallMask, 12, 2));
		assertFalse(TileMapView.isBitSet(view.wallMask, 1, 9));
		// one type and one extra type after two skipped records of three bytes
		Unit.loadTypes(bytes(2, 3, 1, 1, 9, 9, 9, 9, 9, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11, 0, 12,
				21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xff, 0xfe, 0, 0));
		assertEquals(2, Unit.sizeTable.length);
		assertEquals(1, Unit.sizeTable[0]);
		assertEquals(5, Unit.rangeTable[0]);
		assertEquals(10, Unit.soundTable[0]);
		assertEquals(12, Unit.yOffsetTable[0]);
		assertEquals(21, Unit.sizeTable[1]);
		assertEquals(-2, Unit.xOffsetTable[1]);
	}

	@Test
	public void drawRegionDrawsOnlyThePart()
	{
		Image image = Image.createImage(40, 40);
		// sprite 1 of the sheet, the purple monster, at 10,10
		GraphicsUtil.drawRegion(image.getGraphics(), game.sprites, 10, 10, 16, 16, 16, 16);
		int[] pixels = pixels(image);
		assertEquals(0xff963cc8, pixels[17 * 40 + 17]);
		assertEquals(0xffffffff, pixels[17 * 40 + 9]);
		assertEquals(0xffffffff, pixels[17 * 40 + 27]);
	}
}
