/*
 * start launches the MIDlet and returns only once play has begun. The other helpers poll, failing
 * after 20 seconds rather than hanging, and count frames through FrameHook so that reads of the
 * screen follow a paint.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// starts game.Gamelet in MicroEmulator without a window, as a phone starts it; its keys and screen
public class Phone
{
	static GameCanvas canvas;
	static GraphicsUtil game;

	static void start() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "game.Gamelet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) display().getCurrent();
		// The canvas keeps its game in a private field, read here by reflection.
		Field field = GameCanvas.class.getDeclaredField("game");
		field.setAccessible(true);
		game = (GraphicsUtil) field.get(canvas);
		// Only begin sets state to 0, so this wait means the data is loaded and play has started.
		waitFor(() -> game.state >= 0);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	static void waitFrames(int count) throws InterruptedException
	{
		int last = FrameHook.frames + count;
		waitFor(() -> FrameHook.frames >= last);
	}

	// the top left 128 x 128 pixels of the phone's screen, read just after a frame is shown
	static int[] screen() throws InterruptedException
	{
		waitFrames(1);
		int[] pixels = new int[128 * 128];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 128, 0, 0, 128, 128);
		return pixels;
	}

	static void tap(int key)
	{
		// Pressing and releasing at once moves one step, since a key repeats only while it is
		// held.
		display().keyPressed(key);
		display().keyReleased(key);
	}
}
