package unnamed;

// called by the frame loop once a frame, after the paint
public class FrameHook
{
	// frames shown since the game started
	public static int frames;

	public static void tick()
	{
		// Tests wait on this count, so it must rise once per frame.
		frames++;
	}
}
