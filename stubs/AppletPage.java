// Stand-in for a browser page with the Java Plug-in: it is not a browser, it only does the
// page's part for the applets. It reads an HTML page, creates each <applet> with its <param>s,
// then calls init() on them in page order. showDocument and showStatus print
// what the browser would load or show.
//
//   xvfb-run -a java -cp target/classes stubs/AppletPage.java PAGE.html

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletPage {
  static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
                                                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

  static Map<String, Applet> applets = new HashMap<String, Applet>();

  public static void main(String[] argv) throws Exception {
    File page = new File(argv[0]).getAbsoluteFile();
    URL documentBase = page.toURI().toURL();
    AppletContext context = (AppletContext)Proxy.newProxyInstance(AppletPage.class.getClassLoader(),
        new Class[] {AppletContext.class}, (proxy, m, a) -> {
      if(m.getName().equals("getApplet")) return applets.get(a[0]);
      // Here the one-argument showDocument prints nothing, whereas a browser loads that page.
      if(m.getName().equals("showDocument") && a.length == 2) System.out.println("showDocument " + a[1] + " " + a[0]);
      if(m.getName().equals("showStatus")) System.out.println("showStatus " + a[0]);
      return null;
    });

    List<Applet> order = new ArrayList<Applet>();
    Matcher applet = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    while(applet.find()) {
      Map<String, String> tag = attributes(applet.group(1));
      Map<String, String> params = new HashMap<String, String>();
      for(Matcher param = PARAM.matcher(applet.group(2)); param.find(); ) {
        Map<String, String> p = attributes(param.group(1));
        params.put(p.get("name"), p.get("value"));
      }; // for
      Applet instance = (Applet)Class.forName(tag.get("code").replaceFirst("\\.class$", ""))
                                     .getDeclaredConstructor().newInstance();
      instance.setStub((AppletStub)Proxy.newProxyInstance(AppletPage.class.getClassLoader(),
          new Class[] {AppletStub.class}, (proxy, m, a) -> {
        switch(m.getName()) {
          case "getParameter": return params.get(a[0]);
          case "getDocumentBase": return documentBase;
          case "getAppletContext": return context;
          default: return null;
        } // switch
      }));
      applets.put(tag.get("name"), instance);
      order.add(instance);
    }; // while

    // Only init() is called here, while a browser also calls start() after it.
    for(Applet a : order) a.init();
  } // main()

  static Map<String, String> attributes(String text) {
    Map<String, String> map = new HashMap<String, String>();
    for(Matcher m = ATTRIBUTE.matcher(text); m.find(); ) {
      map.put(m.group(1).toLowerCase(), m.group(2));
    }; // for
    return map;
  } // attributes()
} // class AppletPage
