import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLStringTest {
  @Test
  public void unEscapeDecodesOnlyPrefixedValues() {
    assertEquals("a%20b", URLString.unEscape("a%20b"));
    assertEquals("a b\"\n", URLString.unEscape("@javascript-escape-encoded@a%20b%22%0a"));
    assertNull(URLString.unEscape("@javascript-escape-encoded@a%zzb"));
  }
} // class URLStringTest
