/*
 * Builds the game canvas on the first start, shows it and runs it on a new thread; destroying the
 * MIDlet stops that canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Gamelet extends MIDlet
{
	public static Gamelet instance;

	private GameCanvas canvas;

	public Gamelet()
	{
		instance = this;
	}

	protected void startApp()
	{
		// A restart after a pause keeps the canvas already running.
		if (canvas != null) return;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.stop();
	}
}
