package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeysTest
{
	// whether the screen's column of cells shows a sign in its first row
	static boolean showsSign(int[] screen, int column)
	{
		for (int y = 15; y < 31; y++)
			for (int x = column * 16; x < column * 16 + 16; x++)
				if (screen[y * 128 + x] == GameTest.SIGN) return true;
		return false;
	}

	@Test
	public void keysMoveTheFocusAndScrollTheView() throws Exception
	{
		Phone.start();
		TileMapView view = Phone.game.view;
		// Each row is a key, then the focus x and y expected; 8 moves down, 2 up.
		int[][] moves = {{Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM8, 1, 1}, {Canvas.KEY_NUM2, 1, 0}, {Canvas.KEY_NUM4, 0, 0}};
		for (int[] move : moves) {
			Phone.tap(move[0]);
			// Keys are handled on the frame loop, so each move is waited for.
			Phone.waitFor(() -> view.focusX == move[1] && view.focusY == move[2]);
		}
		for (int x = 1; x <= 7; x++) {
			Phone.tap(Canvas.KEY_NUM6);
			int focusX = x;
			Phone.waitFor(() -> view.focusX == focusX);
		}
		// kept two cells off the right margin; the screen's seventh column wraps round to the buffer's first
		assertEquals(2, view.viewX);
		int[] screen = Phone.screen();
		assertTrue(showsSign(screen, 0));
		assertFalse(showsSign(screen, 6));

		// a held key repeats up to the map's edge, where the view stops; a released one stops
		Phone.display().keyPressed(Canvas.KEY_NUM6);
		Phone.waitFor(() -> view.focusX == 15);
		assertEquals(8, view.viewX);
		// Focus row 0 also reveals row 1 round the new cell.
		assertTrue(TileMapView.isBitClear(view.fogMask, 15, 1));
		Phone.display().keyReleased(Canvas.KEY_NUM6);
		// Two frames let the release reach the game before the next key.
		Phone.waitFrames(2);
		Phone.display().keyPressed(Canvas.KEY_NUM4);
		Phone.waitFor(() -> view.focusX <= 11);
		Phone.display().keyReleased(Canvas.KEY_NUM4);
		Phone.waitFrames(2);
		int stopped = view.focusX;
		// Ten more frames without change show the repeat has stopped.
		Phone.waitFrames(10);
		assertEquals(stopped, view.focusX);
		assertTrue(view.focusX - view.viewX >= TileMapView.marginX);
	}
}
