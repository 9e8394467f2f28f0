/*
 * Checks Js2JavaApplet by placing it on a fake page beside a Target applet whose join it calls,
 * then reading what it sent back through the page. One dynamic proxy acts as both applet stub and
 * page context. It records showDocument calls in shown and showStatus texts in status, which each
 * test asserts on after init().
 */
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.junit.Test;

public class Js2JavaAppletTest {
  /**
   * Each entry is the URL and window name of one showDocument call, joined by a space; JUnit
   * builds a new test instance per test method, so the lists start empty in each test.
   */
  List<String> shown = new ArrayList<String>();
  List<String> status = new ArrayList<String>();
  Map<String, Applet> applets = new HashMap<String, Applet>();

  public static class Target extends Applet {
    public String join(String text, int count) {
      return text + count;
    } // join
  } // class Target

  // puts the applet on the page: one proxy is both its stub and the page's context
  Applet place(Applet applet, String name, String... params) {
    // getApplet on the proxy reads this map; placing again under the same name replaces the entry,
    // so each bridge() call swaps in a fresh target.
    applets.put(name, applet);
    applet.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {AppletStub.class, AppletContext.class}, (proxy, m, a) -> {
      String member = m.getName();
      if(member.equals("getParameter")) {
        // params holds name/value pairs; an unknown name falls out of the loop to the final null,
        // as a missing applet parameter would.
        for(int i = 0; i < params.length; i += 2) {
          if(params[i].equals(a[0])) return params[i + 1];
        }; // for i
      } else if(member.equals("getAppletContext")) {
        // Returning the proxy itself makes stub and context one object, so getApplet, showDocument
        // and showStatus reach this same handler.
        return proxy;
      } else if(member.equals("getDocumentBase")) {
        return new URL("http://localhost/page/");
      } else if(member.equals("getApplet")) {
        return applets.get(a[0]);
      } else if(member.equals("showDocument")) {
        shown.add(a[0] + " " + a[1]);
      } else if(member.equals("showStatus")) {
        status.add((String)a[0]);
      }; // else
      return null;
    }));
    return applet;
  } // place()

  void bridge(String... params) {
    place(new Target(), "target");
    // The target is registered first because the assertions rely on the bridge doing its call
    // inside init(), where it looks the target up by name.
    place(new Js2JavaApplet(), "bridge", params).init();
  } // bridge()

  @Test
  public void callsTheNamedAppletAndShowsTheEscapedResult() {
    // Expects the document base plus respath plus _result.html, the join result escaped again and
    // window _respage; the second call, without respath, lands in the page folder with hex escapes
    // in lower case.
    bridge("method", "target.join", "paramtypes", "java.lang.String,int", "respath", "res/",
           "arg0", "@javascript-escape-encoded@a%20%22b%0ac", "arg1", "3");
    bridge("method", "target.join", "paramtypes", "java.lang.String,int",
           "arg0", "@javascript-escape-encoded@%u20AC%u0439%E9", "arg1", "-1");
    assertEquals("[http://localhost/page/res/_result.html?res=a%20%22b%0ac3 _respage, "
                 + "http://localhost/page/_result.html?res=%u20ac%u0439%e9-1 _respage]", shown.toString());
    assertEquals("[]", status.toString());
  }

  @Test
  public void errorsGoToTheStatusLine() {
    // A method with no applet name before the dot, and a text over maxlength, each end in a
    // status-line error with no showDocument call.
    bridge("method", "join", "paramtypes", "java.lang.String,int", "arg0", "a", "arg1", "3");
    bridge("method", "target.join", "paramtypes", "java.lang.String,int", "arg0", "abcdef", "arg1", "3",
           "maxlength", "10");
    assertEquals("[]", shown.toString());
    assertEquals("[Error:java.lang.Exception: invalide calling: applet's name is missing, "
                 + "Error java.lang.Exception: Too long text:7\t limit:5]", status.toString());
  }

  @Test
  public void compressedResultIsBase64OfGzip() throws Exception {
    bridge("method", "target.join", "paramtypes", "java.lang.String,int", "iscompressed", "true",
           "arg0", "compress me, compress me", "arg1", "7");
    String url = shown.get(0);
    // res runs from after ?res= up to the space that separates the URL from the window name.
    String res = url.substring(url.indexOf("?res=") + 5, url.indexOf(" "));
    // The prefixed marker makes unEscape decode the value; the MIME decoder skips any line breaks
    // in wrapped Base64.
    byte gzip[] = Base64.getMimeDecoder().decode(URLString.unEscape("@javascript-escape-encoded@" + res));
    InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for(int c; (c = in.read()) >= 0; ) out.write(c);
    assertEquals("compress me, compress me7", out.toString());
  }

  @Test
  public void encodeMakesAJavaScriptLiteral() {
    // Expects quotes, apostrophe and backslash to gain a backslash, and each line break, whether
    // \r\n, lone \r or \n, to become the two characters \n.
    assertEquals("say \\\"it\\'s\\\" a\\\\b\\nc\\nd\\ne", Js2JavaApplet.encode("say \"it's\" a\\b\r\nc\rd\ne"));
  }
} // class Js2JavaAppletTest
