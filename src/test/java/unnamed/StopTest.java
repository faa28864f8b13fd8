package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Gamelet;

public class StopTest
{
	@Test
	public void destroyingTheMidletEndsTheFrameLoop() throws Exception
	{
		Phone.start();
		MIDletBridge.getMIDletAccess().destroyApp(true);
		// the loop's end calls notifyDestroyed, which hands the phone back to its launcher
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Gamelet.instance);
		// Once the loop has ended, no frame may pass in 300 ms.
		int frames = FrameHook.frames;
		Thread.sleep(300);
		assertEquals(frames, FrameHook.frames);
	}
}
