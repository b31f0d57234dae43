/*
 * Loads the UI strings for one language into a static table that lookup serves to every screen.
 * The constructor picks the language code, fills a new table from the bundled language file, and
 * quits the app if reading throws. Calling clear and then constructing again swaps languages at
 * runtime. Until a first construction the table is null, so lookup then throws a
 * NullPointerException.
 */
package zallezo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;

public final class Language
{   
   public Language() {

         // Colors.language holds the chosen language code. Null means the device locale decides.
         String language = Colors.language;
         
         // get locale if no language has been set

         if(language == null) {
            language = System.getProperty("microedition.locale");
         }
         
         if(language != null) {
            if(language.length() > 2) {
               // A locale such as "de-DE" becomes "de"; a value of two characters or fewer is
               // compared unchanged, so "DE" falls back to English.
               language = language.substring(0, 2).toLowerCase();
            }

            if(language.compareTo("de") == 0 || language.compareTo("en") == 0 || language.compareTo("fr") == 0)
            {
               // language approved
            }
            else {
               language = "en";
            }
         }
         else {
            language = "en";
         }

         strings = new Hashtable(90);

         try {
            // A missing language section makes loadLanguage return false, which is ignored here,
            // leaving the table empty so lookup returns null.
            loadLanguage(language);
         }
         catch (Exception e) {
            new MessageAlert(TimeTableMIDlet.display, "Fatal error", "Language file is invalid! The application will be closed.", null, AlertType.INFO, 2000);
            TimeTableMIDlet.quitApp();
         }
   } 


   private boolean loadLanguage(String language) throws Exception
   {
      InputStreamReader inputStreamReader;
      InputStream      inputStream;
      char[]		   chars = new char[500];
      StringBuffer	sb = new StringBuffer();
      
      inputStream = this.getClass().getResourceAsStream("/resources/language.xhtml");     // open the language file
      
      // The whole file is read into memory as ISO-8859-1 text in 500-character chunks before any
      // searching.
      inputStreamReader = new InputStreamReader(inputStream, "ISO-8859-1");

      while(true)
      {
         int count = inputStreamReader.read(chars, 0, chars.length);

         if (count <= -1)
            break;

         sb.append(chars, 0, count);
      }
      inputStreamReader.close();

      int tag;
      String searchstring = sb.toString();

      if ((tag = searchstring.indexOf("<"+language+">")) == -1)
         return false;

      int endtag;
      if ((endtag = searchstring.indexOf("</"+language+">", tag + 2)) == -1)
         return false;

      int beginline = searchstring.indexOf("\r\n", tag);
      int endline;
      // Each entry line starts after a CRLF; the loop stops once the next CRLF lies at or past the
      // closing tag, so only lines inside the section are parsed.
      while ((endline = searchstring.indexOf("\r\n", beginline + 2)) < endtag)
      {
         parseLine(new String(searchstring.substring(beginline + 2, endline)));

         beginline = endline;
      }
      return true;
   }

   
   private boolean parseLine(String sourceline)
   {
      int beginindex, endindex;
      String key, value;

      key = null;
      value = null;
      // A line such as "<save>Speichern</save>" gives key SAVE and value Speichern; the value runs
      // up to the next '<', and a line lacking either tag is skipped.
      if ((beginindex = sourceline.indexOf("<")) != -1)
      {
         if ((endindex = sourceline.indexOf(">", beginindex)) != -1)
         { 
            key = new String(sourceline.substring(beginindex+1, endindex)).toUpperCase();

            if ((beginindex = sourceline.indexOf("<", endindex+1)) != -1)
            {
               value = new String(sourceline.substring(endindex+1, beginindex));
               strings.put(key, value);
               return true;
            }
         }
      }
      return false;
   }

         
   public static final String lookup(String key)
   {
      return (String)strings.get(key);
   }


   public static final void clear()
   {
      strings.clear();
   }



   private static Hashtable strings = null;

}
