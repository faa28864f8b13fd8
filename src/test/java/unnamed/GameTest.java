/*
 * Each test reads the live game after Phone has started it once: state fields directly, and pixels
 * of the 128 by 128 screen, where the map begins 15 rows down, so map pixel y is on screen row 15
 * + y.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import com.nokia.mid.ui.DeviceControl;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Gamelet;

// the game as the phone starts it, just after play has begun
public class GameTest
{
	/**
	 * Opaque ARGB values as the screen returns them; SIGN and GROUND are the sign's colour and the
	 * ground's.
	 */
	static final int BLACK = 0xff000000, SIGN = 0xffffee00, GROUND = 0xff44aa44;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startLoadsTheDataAndRunsTheFrameLoop() throws Exception
	{
		assertSame(Phone.canvas, Display.getDisplay(Gamelet.instance).getCurrent());
		assertEquals(0, Phone.game.state);
		assertEquals(16, Phone.game.view.mapWidth);
		assertNotNull(Phone.game.sprites);
		int frames = FrameHook.frames;
		// Waiting for at least three more frames shows the loop keeps running after the first
		// paint.
		Phone.waitFor(() -> FrameHook.frames > frames + 2);
	}

	@Test
	public void mapViewDrawsTurnedTilesBelowRow15() throws Exception
	{
		int[] screen = Phone.screen();
		// Row 5 lies in the band above the map, which stays black.
		assertEquals(BLACK, screen[5 * 128 + 5]);
		// cell (0,0): an upright "F" sign, its stem in the sign's colour on ground
		assertEquals(SIGN, screen[(15 + 5) * 128 + 5]);
		assertEquals(GROUND, screen[(15 + 14) * 128 + 14]);
		// cell (1,0), attribute 0x21: flipped, then turned a quarter counter-clockwise
		for (int y = 1; y < 15; y++)
			for (int x = 1; x < 15; x++)
				assertEquals(screen[(15 + x) * 128 + y], screen[(15 + y) * 128 + 16 + x]);
	}

	@Test
	public void fogHidesAllButTheCellsRoundTheFocus() throws Exception
	{
		// Only columns and rows 0 and 1 are clear: begin revealed the focus at 0,0 and those of
		// its neighbours inside the map.
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				assertEquals(x <= 1 && y <= 1, TileMapView.isBitClear(Phone.game.view.fogMask, x, y));
		// Screen point 40,55 lies in cell 2,2, still fogged and so drawn black.
		assertEquals(BLACK, Phone.screen()[(15 + 40) * 128 + 40]);
	}

	@Test
	public void unitsAreDrawnOnTheirCells() throws Exception
	{
		int[] screen = Phone.screen();
		// the object at (1,1) and the monster at (0,1), each in its sprite's colour
		assertEquals(0xff3c3c3c, screen[(15 + 28) * 128 + 28]);
		assertEquals(0xff963cc8, screen[(15 + 24) * 128 + 3]);
	}

	@Test
	public void lightsBlinkByTurnsAndPulsingKeepsThemLit() throws Exception
	{
		GameCanvas.startBlinking(100);
		// Blinking switches the lights on at once, then the waits see them go off and come back
		// on.
		assertEquals(100, DeviceControl.lightLevel);
		Phone.waitFor(() -> DeviceControl.lightLevel == 0);
		Phone.waitFor(() -> DeviceControl.lightLevel == 100);
		GameCanvas.startPulsing();
		// Turning the lights off for a time while pulsing must not restart the blinking: once back
		// on, they stay lit for the 1.2 seconds checked below.
		GameCanvas.lightsOffFor(100);
		assertEquals(0, DeviceControl.lightLevel);
		Phone.waitFor(() -> DeviceControl.lightLevel == 100);
		for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(10))
			assertEquals(100, DeviceControl.lightLevel);
	}
}
