/*
 * Orders record-store records by begin time for use as a RecordComparator, reading that time as
 * the third field after a leading int and a UTF string. The two streams live in fields so close
 * can release the pair left by the last compare call.
 */
package zallezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final class EntryComparator implements RecordComparator
{
      private ByteArrayInputStream bis = null;
      private DataInputStream dis = null;

      public EntryComparator() {}

      public final int compare(byte[] ra1, byte[] ra2) {

         int beginTime1, beginTime2;

         try {
            bis = new ByteArrayInputStream(ra1);
            dis = new DataInputStream(bis);
           
            // The skipped int and string must match the record layout, or other bytes are read as
            // the time.
            dis.readInt();
            dis.readUTF();
            beginTime1 = dis.readInt();

            bis = new ByteArrayInputStream(ra2);
            dis = new DataInputStream(bis);

            dis.readInt();
            dis.readUTF();
            beginTime2 = dis.readInt();
            
            if (beginTime1 == beginTime2) {
               return RecordComparator.EQUIVALENT;
            } else if (beginTime1 < beginTime2) {
               return RecordComparator.PRECEDES;
            } else {
               return RecordComparator.FOLLOWS;
            }  
         }
         catch (Exception e) {
         }   
         // A record too short or malformed to read makes the pair count as equivalent instead of
         // throwing.
         return RecordComparator.EQUIVALENT;
      }         


      public final void close() {

         try {
            if (bis != null) bis.close();
            if (dis != null) dis.close();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
}
