/*
 * String helpers for moving text between page parameters and URLs: a %-escape encoder and its
 * prefixed decoder, a backslash-and-newline escaper, literal substring replacement for building
 * script string literals, and gzip plus Base64 packing. The methods are static and share no state,
 * so callers chain them, for instance gzip-Base64, then escape, then escapeBackslash.
 */
import beldetia.marvin.modules.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class URLString {

  public static String escapeBackslash(String text) {
    StringBuffer buff = new StringBuffer(text.length());
    for(int i = 0; i < text.length(); i++){
      char c = text.charAt(i);
      // Only backslash and newline change: '\\' becomes %5c and '\n' becomes %0a, padded to two
      // hex digits.
      if(c == '\\' || c == '\n') {
        // new line character MUST be encoded, too!!!
        if(c < 16){
          buff.append("%0"+Integer.toHexString(c));
        } else {
          buff.append("%"+Integer.toHexString(c));
        } // else
      } else {
        buff.append(c);
      }; // else
    }; // for i
    return(buff.toString());
  } // escapeBackslash

  public static String escape(String text) {
    StringBuffer buff = new StringBuffer(text.length());
    for(int i = 0; i < text.length(); i++){
      char c = text.charAt(i);
      if(((c >= 'a') && (c <= 'z'))
       || ((c >= 'A') && (c <= 'Z'))
       || ((c >= '0') && (c <= '9'))
       || (c == '.') || (c == ':') || (c == '&') || (c == '@')
       || (c == '/') || (c == '?') || (c == '%') || (c == '+')
       || (c == '=') || (c == '#') || (c == '-') || (c == '\\')) {
        buff.append(c);
      } else {
        // new line character MUST be encoded, too!!!
        if(c > 255){
          buff.append("%u"+Integer.toHexString(c | 0x10000).substring(1));
        } else if(c < 16){
          buff.append("%0"+Integer.toHexString(c));
        } else {
          buff.append("%"+Integer.toHexString(c));
        } // else
      } // else
    }; // for i
    return(buff.toString());
  } // escape

  public static String unEscape(String s) {
    String prefix = "@javascript-escape-encoded@";
    // Text without the prefix is returned as given; after stripping it, %uXXXX and %XX sequences
    // are decoded, and non-hex digits make the whole result null.
    if(!s.startsWith(prefix)){
      return s;
    }; // if
    s = s.substring(prefix.length());

    StringBuffer buff = new StringBuffer();
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if(c == '%') {
        try {
          if(s.charAt(i + 1) == 'u') {
            buff.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
            // Five plus the loop increment skips all six characters of %uXXXX; likewise %41
            // appends 'A' and skips three.
            i += 5;
            continue;
          } // if
          int x = Integer.parseInt(s.substring(i + 1, i + 3), 16);
          buff.append((char)x);
          i += 2;

        } catch(NumberFormatException e) {
          return null;
        } // try-catch
      } else {
        buff.append(c);
      } // else
    } // for i
    return buff.toString();
  } // unescape

  public static String convertForJavaScript(String text) {
    text = convertToUNIXStyle(text);
    // Backslashes are doubled before the other replacements so the backslashes those insert are
    // not doubled again.
    text = replaceString(text,"\\","\\\\");
    text = replaceString(text,"\n","\\n");
    text = replaceString(text,"\"","\\\"");
    text = replaceString(text,"'","\\'");
    return(text);
  } // convertForJavaScript

  public static String replaceString(String text, String pattern, String rep) {
    StringBuffer buff = new StringBuffer();
    int from = 0;
    int index;
    // Scanning resumes after each match, so matches never overlap: replacing "aa" in "aaa" with
    // "X" gives "Xa".
    for(; (index = text.indexOf(pattern,from)) >= 0; from = index + pattern.length()) {
      if(index > from) {
        buff.append(text.substring(from,index));
      }; // if
      buff.append(rep);
    }; // for
    if(text.length() > from){
      buff.append(text.substring(from,text.length()));
    }; // if
    return buff.toString();
  } // replaceString

  public static String convertToUNIXStyle(String text) {
    // CRLF pairs are collapsed first, so "\r\n" becomes one newline rather than two.
    text = replaceString(text,"\r\n","\n");
    text = replaceString(text,"\r","\n");
    return(text);
  } // convertToUNIXStyle

  public static String convertText2Base64Gzip(String text) {
    return(convertGzip2Base64(convertText2Gzip(text)));
  } // convertText2Base64Gzip

  public static ByteArrayOutputStream convertText2Gzip(String text) {
    // getBytes uses the platform default charset; on failure the stack trace is printed and null
    // returned.
    byte buff[] = text.getBytes();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gzipos = new GZIPOutputStream(bos);
      gzipos.write(buff);
      gzipos.close();
      return(bos);
    } catch(Exception e) {
      e.printStackTrace();
      return null;
    } // try - catch
  } // convertText2Gzip

  public static String convertGzip2Base64(ByteArrayOutputStream gzipbuffer) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      Base64OutputStream base64os = new Base64OutputStream(os);
      base64os.write(gzipbuffer.toByteArray());
      base64os.close();
    } catch(Exception e){
      e.printStackTrace();
      return null;
    }; // try-catch
    // The encoder's close writes the final padded group and a newline, so for non-empty input the
    // Base64 text ends with a newline.
    return(os.toString());
  } // convertGzip2Base64
} // class URLString
