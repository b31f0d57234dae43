package zallezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * Record filter for records laid out as an int key followed by a UTF string.
 */
public final class RecordMatcher implements RecordFilter
{
   private ByteArrayInputStream byteStream = null;
   private DataInputStream dataStream = null;      
   private String filterText;
   private int key;
   
   /** construct a new filter
    * @param key the key to filter for
    * @param filterText the text to search for
    */
   public RecordMatcher(int key, String filterText)
   {
      this.key = key;
      this.filterText = filterText;
   }

   /** closes the streams used for reading records
    */
   public final void closeStreams()
   {
       try {
          if (byteStream != null) byteStream.close();
          if (dataStream != null) dataStream.close();
        }
        catch (Exception error) { error.printStackTrace(); }
   }   

   /** matches a given record
    * @return true if record matches with the filter string id
    * @param record the data to test for
    */
   public final boolean matches(byte[] record)
   {
      try {
         // The streams are kept in fields so closeStreams can close the ones from the latest call.
         // Each call replaces them.
         byteStream = new ByteArrayInputStream(record);
         dataStream = new DataInputStream(byteStream);
         int recordKey = dataStream.readInt();
         if (key != recordKey) return false; // search failed
           
         // An empty filter text matches on the key alone, without reading the string.
         if (filterText.length() == 0) return true; // we didn't search for texts
         String text = dataStream.readUTF();

         if (text.indexOf(filterText) == -1) return false;
         else
           return true;
      }
      catch (Exception e)
      {
         // failed to read first int or text
         return false;
      }
   }   
}
