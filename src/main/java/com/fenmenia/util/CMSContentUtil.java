/*
 * Converts text between plain characters and HTML entity form for web content, in both directions.
 * convertTextToHTML first escapes percent signs, spaces and slashes, then walks mapConverter and
 * rewrites each key with its value. convertHTMLToText restores spaces and escaped line breaks,
 * then walks mapUnConverter the same way. Both loops send every pair through convertCharToHTML, so
 * the map keys are read as regular expressions. encodeTextToHTML and decodeHTMLtoText are separate
 * UTF-8 URL form encoding and decoding, built on the JDK classes.
 */
package com.fenmenia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMSContentUtil 


{

  /**
   * Maps a plain character to its replacement text and is used by convertTextToHTML. Keys go to
   * Pattern.compile, so a new key containing regex metacharacters would have to be quoted; none of
   * the current keys contain any.
   */
  private static final Map<String, String> mapConverter = new HashMap<String, String>() 
  {
    private static final long serialVersionUID = 3544674001051136052L;

    {
      put("é","&eacute;");
      put("É","&Eacute;");
      put("è","&egrave;");
      put("È","&Egrave;");
      put("ê","&ecirc;");
      put("Ê","&Ecirc;");
      put("à","&agrave;");
      put("À","&Agrave;");
      put("â","&acirc;");
      put("Â","&Acirc;");
      put("ù","&ugrave;");
      put("Ù","&Ugrave;");
      put("û","&ucirc;");
      put("Û","&Ucirc;");
      put("ô","&ocirc;");
      put("Ô","&Ocirc;");
      put("î","&icirc;");
      put("Î","&Icirc;");
      put("ç","&ccedil;");
      put("Ç","&Ccedil;");
      // Ligatures become the two plain letters rather than an entity, while mapUnConverter turns
      // &oelig; and &OElig; back into the ligature.
      put("œ","oe");
      put("Œ","Oe");
      put("°","&deg;");
      put("€","&euro;");

      put("¤","&curren;");
      put("£","&pound;");
      
      put("’","'");      

      put("µ","&micro;");      
      put("²","&sup2;");
      // This is the only key that is itself an entity: any &omega; in the input is replaced by a
      // question mark.
      put("&omega;","?");
      // Applies both to apostrophes in the input and to those that convertTextToHTML makes from
      // the 0x92 character, so that character ends up as &apos;.
      put("'","&apos;");
    }
  };

  /**
   * Maps an entity to its character and is used by convertHTMLToText. Besides the accented letters
   * it also decodes &amp;, &quot;, &gt; and &lt;, which mapConverter never produces, and &apos;,
   * which it does.
   */
  private static final Map<String, String> mapUnConverter = new HashMap<String, String>() 
  {
    private static final long serialVersionUID = 3544674001051136052L;

    {
      put("&eacute;","é");
      put("&Eacute;","É");
      put("&egrave;","è");
      put("&Egrave;","È");
      put("&ecirc;","ê");
      put("&Ecirc;","Ê");
      put("&agrave;","à");
      put("&Agrave;","À");
      put("&acirc;","â");
      put("&Acirc;","Â");
      put("&ugrave;","ù");
      put("&Ugrave;","Ù");
      put("&ucirc;","û");
      put("&Ucirc;","Û");
      put("&ocirc;","ô");
      put("&Ocirc;","Ô");
      put("&icirc;","î");
      put("&Icirc;","Î");
      put("&ccedil;","ç");
      put("&Ccedil;","Ç");
      
      put("&oelig;","œ");
      put("&OElig;","Œ");
      
      put("&deg;","°");
      
      put("&euro;","€");

      put("&curren;","¤");
      put("&pound;","£");
      put("&micro;","µ");      
      put("&sup2;","²");
      
      put("&amp;","&");
      put("&quot;","\"");
      put("&gt;",">");      
      put("&lt;","<");
      put("&apos;","'");      
    }
  };
    
    
  /**
   * Builds number copies of the non-breaking space entity; for example, 3 gives
   * "&nbsp;&nbsp;&nbsp;". Zero or a negative count gives an empty string.
   */
  public static String displaySpaceHTML(int number)
  {
    StringBuffer result = new StringBuffer();
    
    for (int i = 0; i<number; i++)
      result.append("&nbsp;");
    
    return result.toString(); 
  }
  public static String convertTextToHTML(String text)
  {
    // Percent signs are escaped before spaces and slashes are percent-encoded, so the % in the %20
    // and %2F added here is not turned into &#37;. For example, "a b%" becomes "a%20b&#37;". The
    // &#37; then survives the map pass because no key matches & or #.
    String s = text
             .replace('\u0092', '\'')
             .replace("%" , "&#37;")
             .replace(" " , "%20")
             .replace("/" , "%2F");

    Set<Map.Entry<String, String>> set = mapConverter.entrySet();
    Iterator<Map.Entry<String, String>> i = set.iterator();
    while (i.hasNext()) 
    {
      Map.Entry me = i.next();
      s = CMSContentUtil.convertCharToHTML(s, me.getKey().toString(), me.getValue().toString());
    }

    return s;
  }
    
  /**
   * URLEncoder applies form encoding: a space becomes "+", not the %20 used by convertTextToHTML,
   * and non-ASCII characters become %XX sequences of their UTF-8 bytes.
   */
  public static String encodeTextToHTML(String text) throws UnsupportedEncodingException 
  {
      String charset = "UTF-8";
      return URLEncoder.encode(text, charset);
  }    

  /**
   * Reverses encodeTextToHTML: "+" becomes a space and %XX sequences are read as UTF-8 bytes. A
   * malformed % escape makes URLDecoder throw IllegalArgumentException.
   */
  public static String decodeHTMLtoText(String text) throws UnsupportedEncodingException 
  {
      String charset = "UTF-8";
      return URLDecoder.decode(text, charset);
  }    
    
  public static String convertHTMLToText(String text)
  {
    // Only %20 is turned back here; the %2F and &#37; written by convertTextToHTML stay as they
    // are. The other two replacements turn a literal backslash-n, or backslash, space, N, into a
    // real newline.
    String s = text
            .replace("%20"," ")
            .replace("\\n","\n")
            .replace("\\ N","\n");
    
    Set<Map.Entry<String, String>> set = mapUnConverter.entrySet();
    Iterator<Map.Entry<String, String>> i = set.iterator();
    while (i.hasNext()) 
    {
      Map.Entry me = i.next();
      s = CMSContentUtil.convertCharToHTML(s, me.getKey().toString(), me.getValue().toString());
    }

    return s.replace("\\n","\n").replace("\\ N","\n");

  }
    
  /**
   * Compiles patternStr on every call and replaces all matches. replacementStr is a Matcher
   * replacement, so a $ or a backslash in it would be read as a group reference or an escape.
   */
  private static String convertCharToHTML(String text,String patternStr,String replacementStr) 
  {
    Pattern pattern = Pattern.compile(patternStr);
    Matcher matcher = pattern.matcher(text);
    return matcher.replaceAll(replacementStr);
  }

}
