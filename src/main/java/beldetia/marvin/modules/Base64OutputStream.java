package beldetia.marvin.modules;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Base64 encoder class.
 * It converts binary data to base64-encoded form, wrapping lines to 76 characters.
 * <pre>
 * public void writeToIDOutputStream(ByteArrayOutputStream gzipbuffer) {
 * 	try {
 * 		ByteArrayOutputStream  os = new ByteArrayOutputStream();
 * 		Base64OutputStream base64os = new Base64OutputStream(os);
 * 		base64os.write(gzipbuffer.toByteArray());
 *	 	base64os.close();
 * 		idOut.write(os.toString().getBytes());
 *	 } catch(Exception e) {
 * 		e.printStackTrace();
 * 	} // try-catch

 * }
 * </pre>
 */
public class Base64OutputStream extends OutputStream {
	/** Integer value to Base64 key map.     */
	private static final byte[] CHARS64 = new byte[64];

	static {
		String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		// Standard Base64 alphabet, indexed by the 6-bit value.
		for (int i = 0; i < 64; i++)
			CHARS64[i] = (byte)str.charAt(i);
	}

	/** The underlying output stream.   */
	private OutputStream outputStream;
	/** Buffer for groups of three octets of the binary data.   */
	private byte[] bufferedInput = new byte[3];
	/** Buffer for groups of four Base64 encoded characters.    */
	private byte[] bufferedOutput = new byte[4];
	/** Length of the buffered input stream.    */
	private int bufferedInputCount = 0;
	/** Length of the encoded byte sequence.    */
	private long encodedCharCount = 0;

	/**
	 * Constructor.
	 * @param outputStream underlying output stream for saving the data
	 */
	public Base64OutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * Writes a byte to the stream.
	 */
	public void write(int b) throws IOException {
		// Collects bytes until a group of three is full, then emits four characters.
		bufferedInput[bufferedInputCount++] = (byte)b;
		if (bufferedInputCount == 3) {
			byte[] bytes = bufferedOutput;
			// Masking with 0xff undoes sign extension, so the shifts see values 0-255.
			int a = bufferedInput[0] & 0xff;
			int c = bufferedInput[1] & 0xff;
			int d = bufferedInput[2] & 0xff;
			bytes[0] = CHARS64[a >> 2];
			bytes[1] = CHARS64[((a << 4) & 0x30) | ((c >> 4) & 0x0f)];
			bytes[2] = CHARS64[((c << 2) & 0x3c) | ((d >> 6) & 0x03)];
			bytes[3] = CHARS64[d & 0x3f];
			outputStream.write(bytes);
			bufferedInputCount = 0;
			encodedCharCount += 4;
			// Counts only Base64 characters. Since 76 is a multiple of 4, a line always ends on a
			// group boundary, after 19 groups.
			if (encodedCharCount % 76 == 0) {
				outputStream.write('\n');
			}
		}
	}

	/**
	 * Writes part of a byte array to the stream.
	 */
	public void write(byte[] buff, int off, int len) throws IOException {
		if (len == 0)
			return;
		// First completes a partly filled group byte by byte, so the bulk loop starts on a group
		// boundary. One buffered byte needs two more, two need one.
		if (bufferedInputCount > 0) {
			write(buff[off++]);
			len--;
			if (bufferedInputCount == 2) {
				if (len == 0) return;
				write(buff[off++]);
				len--;
			}
		}
		if (len == 0) return;
		// Whole groups in this chunk and their encoded length: len 8 gives len_3 6 and len_4 8. At
		// line position 72, (72 + 8) / 76 leaves room for one newline.
		int len_3 = 3 * (len / 3);
		int len_4 = 4 * (len / 3);
		// room for the newlines that fall inside this chunk, given the current line position
		byte[] bytes = new byte[len_4 + (int)((encodedCharCount % 76 + len_4) / 76)];
		int j = 0;
		for (int i = 0; i < len_3; i += 3) {
			int a = buff[off + i] & 0xff;
			int b = buff[off + i + 1] & 0xff;
			int c = buff[off + i + 2] & 0xff;
			bytes[j++] = CHARS64[a >> 2];
			bytes[j++] = CHARS64[((a << 4) & 0x30) | ((b >> 4) & 0x0f)];
			bytes[j++] = CHARS64[((b << 2) & 0x3c) | ((c >> 6) & 0x03)];
			bytes[j++] = CHARS64[c & 0x3f];
			encodedCharCount += 4;
			if (encodedCharCount % 76 == 0) {
				bytes[j++] = '\n';
			}
		}
		outputStream.write(bytes);
		// The one or two leftover bytes stay buffered for the next write or close.
		if (len == len_3 + 2) {
			write(buff[off + len_3]);
			write(buff[off + len_3 + 1]);
		} else if (len == len_3 + 1) {
			write(buff[off + len_3]);
		}
	}

	/**
	 * Writes the padded final group and a trailing newline.
	 */
	public void close() throws IOException {
		// A final group of 2 bytes becomes three characters plus "=", one of 1 byte becomes two
		// plus "==". Output ends in a newline unless nothing was encoded. The underlying stream is
		// not closed.
		byte[] bytes = bufferedOutput;
		if (bufferedInputCount == 2) {
			int a = bufferedInput[0] & 0xff;
			int b = bufferedInput[1] & 0xff;
			bytes[0] = CHARS64[a >> 2];
			bytes[1] = CHARS64[((a << 4) & 0x30) | ((b >> 4) & 0x0f)];
			// The missing third byte counts as zero, so only b's low four bits remain.
			bytes[2] = CHARS64[((b << 2) & 0x3c)];
			bytes[3] = '=';
			bufferedInputCount = 0;
			outputStream.write(bytes);
			outputStream.write('\n');
		} else if (bufferedInputCount == 1) {
			int a = bufferedInput[0] & 0xff;
			bytes[0] = CHARS64[a >> 2];
			bytes[1] = CHARS64[((a << 4) & 0x30)];
			bytes[2] = '=';
			bytes[3] = '=';
			bufferedInputCount = 0;
			outputStream.write(bytes);
			outputStream.write('\n');
		} else if (encodedCharCount % 76 != 0) {
			outputStream.write('\n');
		}
	}

}
