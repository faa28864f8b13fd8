/*
 * Loads fixed-length string records from a stream (a one-byte record length, an int count, then
 * count records) and decodes any one record as UTF-8 up to its first zero byte.
 */
package unnamed;

import java.io.DataInputStream;

public class StringTable 
{
	public int count;
	public int recordLength;

	private byte[] data;
	
	public StringTable(DataInputStream dataStream)
	{
		try {
			recordLength = dataStream.readUnsignedByte();
			count = dataStream.readInt();
			data = new byte[recordLength*count];
			dataStream.read(data,0,recordLength*count);
		} catch (Exception e) { }
		System.gc();
	}

	public String getString(int i)
	{// strings are stored in fixed-length records, ended early by a zero byte
		// Indexes outside 0..count-1 give an empty string, as do decoding errors.
		if ((i < 0) || (i >= count)) return "";
		try {
			int strlen = 0;
			int p = i*recordLength;
			for (int j = 0; j < recordLength; j++) {
				if (data[p] == 0) break;
				p++;
				strlen++;
			}
			return new String(data, i*recordLength, strlen, "UTF-8");
		} catch(Exception e) {return "";}		
	}
}
