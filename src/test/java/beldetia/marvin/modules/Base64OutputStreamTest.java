/*
 * Checks that Base64OutputStream, fed mixed single-byte and slice writes, produces the JDK MIME
 * encoding with 76-character lines and \n separators, plus a final \n on close.
 */
package beldetia.marvin.modules;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import org.junit.Test;

public class Base64OutputStreamTest {
	@Test
	public void mixedWritesGiveMimeLinesOf76() throws Exception {
		// Three lengths in a row cover remainders 0, 1 and 2 modulo 3, so each padding case is
		// hit; 300 bytes give 400 characters, five full lines and 20 more.
		for (int length = 300; length < 303; length++) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++)
				data[i] = (byte)(i * 37 + 11);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64OutputStream base64 = new Base64OutputStream(out);
			// a single byte, then a slice one longer, so that every line position is met
			for (int off = 0, piece = 1; off < length; off += piece, piece++) {
				// off++ here plus off += piece advances each round by piece + 1 bytes, writing
				// 1+1, 1+2, 1+3 and so on; the clip can leave a zero-length slice at the end.
				base64.write(data[off++]);
				piece = Math.min(piece, length - off);
				base64.write(data, off, piece);
			}
			base64.close();
			String expected = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data) + "\n";
			assertEquals("length " + length, expected, out.toString());
		}
	}
}
