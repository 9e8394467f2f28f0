/*
 * Checks that unEscape returns a value without the escape marker unchanged, and gives null for a
 * marked value with a malformed percent code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLStringTest {
  @Test
  public void unEscapeLeavesPlainValuesAndRefusesBadCodes() {
    assertEquals("a%20b", URLString.unEscape("a%20b"));
    assertNull(URLString.unEscape("@javascript-escape-encoded@a%zzb"));
  }
} // class URLStringTest
