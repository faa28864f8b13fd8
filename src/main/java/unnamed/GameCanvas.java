package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the frame loop on its own thread. Each frame requests a paint, and the game is updated and
 * drawn inside paint().
 */
public class GameCanvas extends FullCanvas implements Runnable
{
	private final long frameTime = 70;

	public int pendingKey,heldKey,releasedKey,keyRepeat;

	private GraphicsUtil game;

	private boolean stopped;

	private static long lightStart,lightEnd;

	private static boolean lightsOn;

	private static int lightMode = 0;

	private static final int BLINK = 1;
	private static final int PULSE = 2;

	public GameCanvas() 
	{super();

		game = new GraphicsUtil(this);

		pendingKey = GraphicsUtil.NO_KEY;
		heldKey = GraphicsUtil.NO_KEY;
		releasedKey = GraphicsUtil.NO_KEY;
		keyRepeat = 0;

		stopped = false;
	}

	public void stop()
	{
		stopped = true;
	}

	public void run()
	{
		try	{

			while (!stopped)
			{
				tickLights();

				// The deadline is taken before painting, so the 70 ms frame covers update and draw
				// time. A frame that takes longer than 70 ms is followed by the next one with no
				// wait.
				long endTime = System.currentTimeMillis() + frameTime;


				this.repaint();
				// Blocks until paint() has run, so update and draw finish before the wait starts.
				this.serviceRepaints(); 
				FrameHook.tick();


				// Wait until frameTime has expired for the end of this screen refresh.
				while (endTime > System.currentTimeMillis())
				{ 
					Thread.yield();
				}
			}
		} catch (Exception e) {}

		// Any exception also ends the loop and closes the application.
		Gamelet.instance.notifyDestroyed();
	}

	private void update()
	{
		if (game.state < 0) {// have load state. call load and begin on game
			game.load();
			flushInput();
			game.begin();
		} else {
			flushInput();
			game.tick();
		}

		System.gc();
	}

	private void flushInput()
	{
		game.setKey(pendingKey);
		pendingKey = GraphicsUtil.NO_KEY;
		// keyRepeat counts frames since the last press. keyPressed resets it to 0, so the first
		// frame passes 1.
		game.processKeys(heldKey,++keyRepeat);

		// The held key is cleared only after processKeys has seen it this frame, so a press and
		// release within one frame still reach the game.
		if (releasedKey != GraphicsUtil.NO_KEY)
		{
			game.releaseKey(releasedKey);
			releasedKey = GraphicsUtil.NO_KEY;
			heldKey = GraphicsUtil.NO_KEY;
		}
	}
	/**
	 * updates the game for this frame and draws it once the game has begun.
	 */
	public void paint(Graphics canvas) 
	{
		if(game == null) return;

		canvas.setClip(0,0,128,128);
		update();
		
		if(game.state >= 0) game.draw(canvas);

	}

	// remember the key; it is passed on to the game on the next update
	public void keyPressed(int key) 
	{ 
		pendingKey = key;
		heldKey = key;
		keyRepeat = 0;

	}

	public void keyReleased(int key) 
	{
		releasedKey = key; 
	}

    // turn lights on for N milliseconds
    public static void lightsOnFor(long period)
    {
    	lightStart = System.currentTimeMillis();
    	lightEnd = lightStart + period;
    	lightsOn = true;
    	DeviceControl.setLights(0,100);
    }
    
    // turn lights off for N millis
    public static void lightsOffFor(long period)
    {
    	lightStart = System.currentTimeMillis();
    	lightEnd = lightStart + period;
    	lightsOn = false;
    	DeviceControl.setLights(0,0);
    }    
    
    // runs as part of the main game loop to manage light timers.
    private static void tickLights()
    {
        // light blinking modes
    	switch (lightMode)
    	{
    		case BLINK:
		    	if (lightEnd <= System.currentTimeMillis())
		    	{
		    		// Re-arms with the same period, so the lights toggle every period.
		    		if (lightsOn) lightsOffFor(lightEnd-lightStart);
		    		else lightsOnFor(lightEnd-lightStart);		    		
		    	} 
		    	break;
		    case PULSE:
		    	if (lightEnd <= System.currentTimeMillis())	    	
		    	{
		    				// Only switches the lights on again, for another 1000 ms. This mode
		    				// never turns them off.
		    				lightsOnFor(1000L);
		    	}
		    	break;
		    default:
		    	;
    	}
    }
    
    public static void startBlinking(long period)
    {
    	lightMode = BLINK;
    	lightsOnFor(period);
    }
    
    public static void startPulsing()
    {
    	lightMode = PULSE;
    	lightsOnFor(1000L);
    }

	public static boolean enabled = true;

}
