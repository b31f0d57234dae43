/*
 * Stores lessons and settings in MIDP record stores; the constructor's char picks the store, 's'
 * for the plan and 'c' for configuration. Lessons are written field by field with DataOutputStream
 * and read back in the same order by findEntries, which filters and sorts through RecordMatcher
 * and EntryComparator and attaches record ids. saveEntry and deleteEntry open and close the store
 * themselves. findEntries, loadSettings and saveSettings need open called before them and close
 * after. Settings occupy the single record with id 1: a language flag and string, then a colour
 * flag and five colour ints.
 */
package zallezo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class TimetableStore
{
    /**
     * Null until open succeeds; every record method uses this handle.
     */
    private RecordStore recstore = null; // database handle
    private String databasename = null;  // database name

    ////////////////////////////////////////////////////////////////////
    // Konstruktor                                                    //
    ////////////////////////////////////////////////////////////////////

    public TimetableStore(char request)
    {
        switch(request)
        {
            // soll Plan gehandelt werden?
            case 's':
                this.databasename = "ST_PLAN";
                break;

            // soll Konfiguration gehandelt werden?
            case 'c':
                this.databasename = "CONFIG";
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Datenbankmanagement                                            //
    ////////////////////////////////////////////////////////////////////

    public final void open()
    {
        try
        {
            // Passing true creates the store when it does not exist yet. A failure is only
            // printed, and recstore keeps its previous value.
            this.recstore = RecordStore.openRecordStore(this.databasename, true);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void close()
    {
        try
        {
            // RMS keeps a store open until close is called as many times as open was, so each open
            // needs a matching close.
            this.recstore.closeRecordStore();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void deleteStore()
    {
        // Deletion is attempted only when the device lists at least one record store.
        // deleteRecordStore throws if the store is missing or still open, and that exception is
        // printed.
        if (RecordStore.listRecordStores() != null)
        try
        {
            RecordStore.deleteRecordStore(this.databasename);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens, writes and closes the store itself, so callers must not hold it open. The
     * confirmation shows for 1500 ms, and only when the record was written.
     */
    public final void saveEntry(Lesson record)
    {
        this.open();
        if (this.writeRecord(record))
            new MessageAlert(TimeTableMIDlet.display, Language.lookup("CONFIRM"),
                             Language.lookup("DATASAVE"), null, AlertType.CONFIRMATION, 1500);
        this.close();
    }

    public final void deleteEntry(int id)
    {
        this.open();

        try
        {
            // RMS record ids start at 1, so an id of 0 or less is skipped. The 1500 ms
            // confirmation appears only after deleteRecord returns.
            if ((this.recstore.getNumRecords() > 0) && (id > 0))
            {
                this.recstore.deleteRecord(id);
                new MessageAlert(TimeTableMIDlet.display, Language.lookup("CONFIRM"),
                                 Language.lookup("DATADELETE"), null, AlertType.CONFIRMATION, 1500);
            }
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        this.close();
    }

    ////////////////////////////////////////////////////////////////////
    // Einträge für Datenbank erstellen                               //
    ////////////////////////////////////////////////////////////////////

    private boolean writeRecord(Lesson object)
    {
        // A record is stored as one byte array, so the fields are serialised into memory first.
        ByteArrayOutputStream storemem = null; // write to memory first
        DataOutputStream recstream = null;     // write to recstore then

        try
        {
            // The field order must match the reads in findEntries: day, weeks, begin, end,
            // subject, kind, room, teacher.
            storemem = new ByteArrayOutputStream();
            recstream = new DataOutputStream(storemem);

            // writeUTF throws on a null string. The exception is caught below, nothing is
            // stored and false is returned.
            recstream.writeInt(object.day);
            recstream.writeUTF(object.weeks);
            recstream.writeInt(object.begin);
            recstream.writeInt(object.end);
            recstream.writeUTF(object.subject);
            recstream.writeUTF(object.kind);
            recstream.writeUTF(object.room);
            recstream.writeUTF(object.teacher);

            recstream.flush();
            byte[] data = storemem.toByteArray();

            // An id of 0 marks a lesson not stored yet. The id returned by addRecord is not kept
            // here; findEntries fills in ids when lessons are read back.
            if (object.id == 0) // wenn Id neu ist, dann neuer Datensatz
                this.recstore.addRecord(data, 0, data.length);

            else // ansonsten bestehenden Eintrag ändern
                this.recstore.setRecord(object.id, data, 0, data.length);

            storemem.reset();
            storemem.close();
            recstream.close();
            return true;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Suchfunktion in der Datenbank                                  //
    ////////////////////////////////////////////////////////////////////

    public final Lesson[] findEntries(int filter, String searchstring)
    {
        Lesson[] entries = null;        // Ergebnisse der Suche
        ByteArrayInputStream carray = null;
        DataInputStream cstream = null;
        EntryComparator ecomp = null;
        RecordEnumeration result = null;
        RecordMatcher rmatching = null;
        int entryscount = 0;
        int i = 0;

        try
        {
            // An empty store returns null without creating an enumeration. TimetableCanvas treats
            // null as a day with no lessons.
            if (this.recstore.getNumRecords() > 0)
            {
                // sortieren und filtern der records
                ecomp = new EntryComparator();
                rmatching = new RecordMatcher(filter, searchstring);
                // The matcher gets filter and searchstring, and the comparator sets the order.
                // Passing true keeps the enumeration tracking changes to the store.
                result = this.recstore.enumerateRecords(rmatching, ecomp, true);

                // A match count of 0 also leaves the result null, so an empty array is never
                // returned.
                if ((entryscount = result.numRecords()) > 0)
                {
                    entries = new Lesson[entryscount];

                    while(result.hasNextElement())
                    {
                        entries[i] = new Lesson();
                        carray = new ByteArrayInputStream(result.nextRecord());
                        cstream = new DataInputStream(carray);

                        entries[i].day = cstream.readInt();
                        entries[i].weeks = cstream.readUTF();
                        entries[i].begin = cstream.readInt();
                        entries[i].end = cstream.readInt();
                        entries[i].subject = cstream.readUTF();
                        entries[i].kind = cstream.readUTF();
                        entries[i].room = cstream.readUTF();
                        entries[i].teacher = cstream.readUTF();

                        i++;
                        carray.close();
                        cstream.close();
                    }

                    // The first pass used up the enumeration with nextRecord. reset rewinds it, so
                    // the id pass visits the same records in the same sorted order and entries[i]
                    // lines up with its id.
                    result.reset();
                    i = 0;

                    while(result.hasNextElement())
                    {
                        entries[i].id = result.nextRecordId();
                        i++;
                    }
                }

                // The matcher and comparator are closed and the enumeration is destroyed once both
                // passes finish.
                rmatching.closeStreams();
                ecomp.close();
                result.destroy();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return entries;
    }

    ////////////////////////////////////////////////////////////////////
    // Einstellungen laden/speichern                                  //
    ////////////////////////////////////////////////////////////////////

    public final Colors loadSettings()
    {
        // Values read here go into static Colors fields; the returned object is a new instance.
        Colors settings = new Colors();
        ByteArrayInputStream carray = null;
        DataInputStream cstream = null;

        try
        {
            // Only a store with exactly one record is read, from id 1. Otherwise the Colors fields
            // stay as they were.
            if (recstore.getNumRecords() == 1)
            {
                carray = new ByteArrayInputStream(recstore.getRecord(1));
                cstream = new DataInputStream(carray);

                // Each boolean says whether the block after it exists, mirroring saveSettings. A
                // false colour flag leaves the five colours unchanged.
                if (cstream.readBoolean()) // wenn Text gespeichert wurde
                    Colors.language = cstream.readUTF();

                if (cstream.readBoolean()) // wenn Farbwerte gespeichert wurden
                {
                    // Farbwerte einlesen
                    Colors.white = cstream.readInt();
                    Colors.blue = cstream.readInt();
                    Colors.lightBlue = cstream.readInt();
                    Colors.paper = cstream.readInt();
                    Colors.pureBlue = cstream.readInt();
                }

                carray.close();
                cstream.close();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return settings;
    }

    public final void saveSettings()
    {
        ByteArrayOutputStream carray = null;
        DataOutputStream cstream = null;

        try
        {
            carray = new ByteArrayOutputStream();
            cstream = new DataOutputStream(carray);

            // A null language writes only the false flag, so loadSettings skips readUTF.
            if (Colors.language == null)
                cstream.writeBoolean(false);

            else
            {
                cstream.writeBoolean(true);
                cstream.writeUTF(Colors.language);
            }

            // Kennzeichen, ob Farbwerte folgen
            cstream.writeBoolean(Colors.initialized);

            // Colours are written only when Colors.initialized is true: five ints in the order
            // loadSettings reads them.
            if (Colors.initialized)
            {
                // Farbwerte schreiben
                cstream.writeInt(Colors.white);
                cstream.writeInt(Colors.blue);
                cstream.writeInt(Colors.lightBlue);
                cstream.writeInt(Colors.paper);
                cstream.writeInt(Colors.pureBlue);
            }

            cstream.flush();
            byte[] data = carray.toByteArray();

            // The first save adds a record, which RMS numbers 1 in a new store, and later saves
            // overwrite record 1. That is the id loadSettings reads.
            if (this.recstore.getNumRecords() == 0)
                this.recstore.addRecord(data, 0, data.length);
            else
                this.recstore.setRecord(1, data, 0, data.length);

            carray.reset();
            carray.close();
            cstream.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
