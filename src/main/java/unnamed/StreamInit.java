package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class StreamInit
{
	// skips the first records of recordSize bytes that stand before the ones to load
	public static void init(int recordSize, int first, DataInputStream stream) throws IOException
	{
		// Two records of three bytes skip 6 bytes.
		stream.skipBytes(recordSize * first);
	}
}
