/*
 * Lets page parameters make one reflective call on another applet in the same page and report the
 * result back by loading a page. init reads a "method" parameter of the form
 * appletName.methodName, builds parameter types from a comma list and values from arg0, arg1 and
 * so on, then command invokes the method. A non-null result is optionally gzipped and
 * Base64-encoded, URL-escaped and loaded as the query of a result page into the frame named
 * _respage. The fields are filled by init and read by command and sendResult, so init must run
 * first.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.StringTokenizer;

public class Js2JavaApplet extends Applet {
  AppletContext context = null;
  Applet applet = null;
  Class  appletClass = null;
  String methodname = null;
  Class  types[] = null;
  Object args[]  = null;
  URL    document = null;

  /**
   * Every parameter read in this class goes through here, so values carrying the prefix handled by
   * URLString.unEscape are decoded before use; other values come back unchanged.
   */
  public String getParameter(String key) {
    String retval = super.getParameter(key);
    if(retval != null){
      retval = URLString.unEscape(retval);
    };
    return(retval);
  } // getParameter()

  public void init() {
    try {
      context = getAppletContext();

      String method = getParameter("method");
      if(method == null) return;

      // Splits at the first dot, so "calc.add" looks up the applet named calc and the method add;
      // a value without a dot raises an exception that the catch below prints and shows in the
      // status bar.
      int index = method.indexOf(".");
      if(index > -1) {
        String appletname = method.substring(0,index);
        methodname = method.substring(index + 1);
        applet  = context.getApplet(appletname);
	appletClass = applet.getClass();
      } else {
        throw(new Exception("invalide calling: applet's name is missing"));
      }; // else

      String paramtypes = getParameter("paramtypes");
      // Without paramtypes, types and args stay null, which getMethod and invoke treat as a call
      // with no arguments; for "int,java.lang.String" the values come from arg0 and arg1, each
      // converted to its declared type.
      if(paramtypes != null){
        StringTokenizer tokenizer = new StringTokenizer(paramtypes,",");
	types = new Class[tokenizer.countTokens()];
	args  = new Object[tokenizer.countTokens()];
	for(int i = 0; i < args.length; i++) {
          String classname = tokenizer.nextToken();
	  types[i] = createClass(classname);
	  String param = getParameter("arg"+i);
	  args[i] = createObject(param,types[i]);
	}; // for i
      }; // if

      document = getDocumentBase();
      command();

    } catch(Throwable e) {
      e.printStackTrace();
      showStatus("Error:" + e);
    }; // try -catch
  } // init()

  public static Class createClass(String classname) {
    try {
      // Primitive names map to their TYPE constants because Class.forName does not resolve them;
      // an unknown class name is printed and yields null.
      if(classname.equals("int")) return Integer.TYPE;
      else if (classname.equals("long")) return Long.TYPE;
      else if (classname.equals("short")) return Short.TYPE;
      else if (classname.equals("float")) return Float.TYPE;
      else if (classname.equals("double")) return Double.TYPE;
      else if (classname.equals("byte")) return Byte.TYPE;
      else if (classname.equals("char")) return Character.TYPE;
      else if (classname.equals("boolean")) return Boolean.TYPE;
      return Class.forName(classname);
    } catch(Throwable e) {
      e.printStackTrace();
      return null;
    } // try -catch
  } // createClass()

  public static Object createObject(String paramValue, Class paramType) {
    // A type outside the listed String, wrapper and primitive types leaves obj null; for char only
    // the first character of the value is used.
    if((paramValue == null) || (paramType == null))  return(null);

    Object obj = null;
    try {
      if(paramType.equals(String.class))
        return(paramValue);
      else if(paramType.equals(Boolean.class) || paramType == Boolean.TYPE)
        obj = new Boolean(paramValue.toLowerCase());
      else if (paramType.equals(Integer.class) || paramType == Integer.TYPE)
        obj = new Integer(paramValue);
      else if (paramType.equals(Byte.class) || paramType == Byte.TYPE)
        obj = new Byte(paramValue);
      else if (paramType.equals(Long.class) || paramType == Long.TYPE)
        obj = new Long(paramValue);
      else if (paramType.equals(Short.class) || paramType == Short.TYPE)
        obj = new Short(paramValue);
      else if (paramType.equals(Float.class) || paramType == Float.TYPE)
        obj = new Float(paramValue);
      else if (paramType.equals(Double.class) || paramType == Double.TYPE)
        obj = new Double(paramValue);
      else if (paramType.equals(Character.class) || paramType == Character.TYPE)
        obj = new Character(paramValue.charAt(0));
    } catch(Throwable e) {
      e.printStackTrace();
      throw e;
    }; // try - catch

    return obj;
  } // createObject

  public static String encode(String str) {
    return(URLString.convertForJavaScript(str));
  } // encode

  private void command() throws Throwable {
    Method m = appletClass.getMethod(methodname, types);
    // A void method returns null, so nothing is sent.
    Object retval = m.invoke(applet, args);
    if(retval != null){
      sendResult(retval.toString());
    } // if
  } // command

  private void loadURL(String url) throws Exception {
    URL url_ = new URL(document,url);
    context.showDocument(url_,"_respage");
  } // loadURL

  private boolean sendResult(String result) {
    try{
      String maxlengthstr = getParameter("maxlength");
      int maxlength = 0;
      if(maxlengthstr != null){
        // Defaults to 2048; the escaped text must be shorter than maxlength minus 5, so with the
        // default at most 2042 characters are accepted.
        maxlength = Integer.parseInt(maxlengthstr);
      } else {
	maxlength = 2048;
      }; // else
      String respath = getParameter("respath");
      if(respath == null) respath = "";
      String respage = respath+"_result.html?res";
      String text = result;
      String iscompressed = getParameter("iscompressed");
      if(iscompressed != null){
        if(iscompressed.toLowerCase().equals("true")) {
          text = URLString.convertText2Base64Gzip(text);
        } // if
      } // if
      // escape runs first and encodes newlines but leaves backslashes, which escapeBackslash then
      // turns into %5c.
      text = URLString.escapeBackslash(URLString.escape(text));
      if(text.length() < (maxlength - 5)){
        loadURL(respage+"="+text);
        return true;
      } else {
         throw(new Exception("Too long text:"+text.length()+"\t limit:"+(maxlength-5)));
      } // else
    } catch(Exception e){
      e.printStackTrace();
      showStatus("Error "+e);
      return false;
    } // try
  } // sendResult

} // class Js2JavaApplet
