/*
 * Tests the week-list and time parsers, time formatting, ISO week numbers and day and week
 * stepping in CalendarHelper, the lesson store's search and delete, a lesson save that fails, the
 * settings record and the language tables. Several tests share static state:
 * CalendarHelper.calendar and Colors.language. A test that swaps the calendar puts the old one
 * back, and each language test sets the language before it loads. Store tests open the store
 * before searching and close it after, while saveEntry and deleteEntry are called on a closed
 * store.
 */
package zallezo;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: week and time input, calendar weeks, the lesson search and the
 * settings record.
 */
public class RulesTest
{
   @Before
   public void fresh() throws Exception {
      // Runs before every test, so the record counts checked below are counted from the state
      // Phone.fresh sets up.
      Phone.fresh();
   }

   private static LocalDate shown() {
      // Turns the shared calendar's instant into a date in the system zone, so assertions compare
      // days and not times of day.
      return CalendarHelper.calendar.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
   }

   @Test
   public void parseWeeksNormalisesAndRefusesBadInput() {
      TimeFormatter f = new TimeFormatter();
      // Single weeks are padded to two digits and ranges are expanded in the order written, so
      // "1-3, 10" becomes 01,02,03,10; spaces around items are dropped.
      String[][] good = {{"1-3, 10", "01,02,03,10"}, {" 5 ", "05"}, {"53,8-9", "53,08,09"}};
      for (String[] g : good) {
         StringBuffer sb = new StringBuffer();
         assertTrue(g[0], f.parseWeeks(g[0], sb));
         assertEquals(g[1], sb.toString());
      }
      // Refused inputs include empty items, inner spaces, three digits, weeks outside 1..53, open
      // or reversed ranges, and long expansions such as 1-30 or 1-20,21-26, even though every week
      // in them is in range.
      String[] bad = {"", ",", "1,", "1,,2", "1 2", "123", "54", "0", "5-", "-5", "1-2-3", "10-5", "1-30", "a", "1-20,21-26"};
      for (String b : bad)
         assertFalse("'" + b + "'", f.parseWeeks(b, new StringBuffer()));
   }

   @Test
   public void parseTimeTakesFourDigitsOrAColonAndRefusesTheRest() {
      TimeFormatter f = new TimeFormatter();
      // Four digits or hh:mm are accepted and the colon is removed; 2400 passes, but 2401 and a
      // one-digit hour such as 8:15 fail.
      String[][] good = {{"0815", "0815"}, {"08:15", "0815"}, {"2400", "2400"}, {"0030", "0030"}};
      for (String[] g : good) {
         StringBuffer sb = new StringBuffer();
         assertTrue(g[0], f.parseTime(g[0], sb));
         assertEquals(g[1], sb.toString());
      }
      String[] bad = {"", "2401", "12345", "815", "8:15", "08:1", "08-15", "ab", "08:15:30"};
      for (String b : bad)
         assertFalse("'" + b + "'", f.parseTime(b, new StringBuffer()));
   }

   @Test
   public void formatTimePadsToFourDigits() {
      // The int is read as hhmm, so 45 is padded to 0045 and shown as 00:45 when the flag asks for
      // a colon.
      assertEquals("00:45", TimeFormatter.formatTime(45, true));
      assertEquals("0005", TimeFormatter.formatTime(5, false));
      assertEquals("08:15", TimeFormatter.formatTime(815, true));
      assertEquals("1230", TimeFormatter.formatTime(1230, false));
   }

   @Test
   public void weekNumberIsTheIsoWeekAroundNewYear() {
      CalendarHelper c = new CalendarHelper();
      // Each day from 24 December to 7 January over fifteen year ends is checked against
      // java.time's ISO week, so days that fall in the previous or next year's week are covered.
      for (int year = 2014; year <= 2028; year++)
         for (LocalDate d = LocalDate.of(year, 12, 24); d.isBefore(LocalDate.of(year + 1, 1, 8)); d = d.plusDays(1)) {
            CalendarHelper.setDate(Phone.date(d));
            assertEquals(d.toString(), d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), c.getWeekNumber());
         }
   }

   @Test
   public void moveToGoesToWeekAndWeekdayAndDaysStep() {
      CalendarHelper c = new CalendarHelper();
      CalendarHelper.setDate(Phone.date(LocalDate.of(2027, 1, 4)));
      // The year has only 52 ISO weeks, so asking for week 53 fails and leaves the date where it
      // was.
      assertFalse("2027 has 52 weeks", c.moveTo(0, 53));
      assertEquals(LocalDate.of(2027, 1, 4), shown());
      // From the Monday of week 1, moveTo(2, 10) reaches the Wednesday of week 10 in the same
      // year, so index 2 means Wednesday and index 0 means Monday.
      assertTrue(c.moveTo(2, 10));
      assertEquals(LocalDate.of(2027, 3, 10), shown());
      assertEquals(2, CalendarHelper.getWeekdayIndex());
      CalendarHelper.setDate(Phone.date(LocalDate.of(2026, 12, 31)));
      CalendarHelper.nextDay();
      assertEquals(LocalDate.of(2027, 1, 1), shown());
      // Stepping past 31 December rolls into the new year; that day is a Friday, hence index 4.
      assertEquals(4, CalendarHelper.getWeekdayIndex());
      CalendarHelper.previousDay();
      CalendarHelper.previousDay();
      // Two steps back from 1 January give 30 December of the earlier year, printed with a
      // two-digit year.
      assertEquals("30.12.26", CalendarHelper.formatDate(2));
   }

   @Test
   public void daysAndWeeksStepToMidnightAcrossDaylightSaving() {
      CalendarHelper c = new CalendarHelper();
      Calendar old = CalendarHelper.calendar;
      ZoneId berlin = ZoneId.of("Europe/Berlin");
      // Each expected value is a zone midnight, so a step that adds fixed 24 hours would miss it
      // on the 23- and 25-hour days of the clock changes.
      Function<LocalDate, Date> midnight = d -> Date.from(d.atStartOfDay(berlin).toInstant());
      CalendarHelper.calendar = Calendar.getInstance(TimeZone.getTimeZone(berlin));
      try {
         CalendarHelper.setDate(midnight.apply(LocalDate.of(2027, 3, 29)));
         CalendarHelper.previousDay();
         assertEquals(midnight.apply(LocalDate.of(2027, 3, 28)), CalendarHelper.calendar.getTime());
         CalendarHelper.setDate(midnight.apply(LocalDate.of(2027, 10, 31)));
         CalendarHelper.nextDay();
         assertEquals(midnight.apply(LocalDate.of(2027, 11, 1)), CalendarHelper.calendar.getTime());
         CalendarHelper.setDate(midnight.apply(LocalDate.of(2027, 7, 14)));
         // The year comes from the current date, so moveTo(0, 2) from July gives the Monday of
         // week 2 in January.
         assertTrue(c.moveTo(0, 2));
         assertEquals(midnight.apply(LocalDate.of(2027, 1, 11)), CalendarHelper.calendar.getTime());
      } finally {
         // Puts the shared calendar back so that later tests do not run in Berlin time.
         CalendarHelper.calendar = old;
      }
   }

   private static void save(int day, String weeks, int begin, String subject) {
      Lesson l = new Lesson();
      l.day = day;
      l.weeks = weeks;
      l.begin = begin;
      l.end = begin + 45;
      l.subject = subject;
      // The texts are set to empty strings because a null text makes the save fail, as the test
      // below shows.
      l.kind = l.room = l.teacher = "";
      new TimetableStore('s').saveEntry(l);
   }

   @Test
   public void findEntriesFiltersByDayAndWeekAndSortsByBegin() {
      TimetableStore store = new TimetableStore('s');
      store.open();
      // An empty store gives null, not an empty array, and so does a day with no matching lesson.
      assertNull("empty store", store.findEntries(3, ""));
      store.close();
      save(3, "01,05", 1000, "Late");
      save(3, "05", 800, "Early");
      save(3, "15,50", 900, "Other weeks");
      save(2, "05", 700, "Other day");
      store.open();
      // "05" matches lessons whose week list holds 05, and "" matches every week of the day;
      // results are sorted by begin, so 800 comes before 1000 and 900 is second of all three.
      Lesson[] week5 = store.findEntries(3, "05");
      Lesson[] all = store.findEntries(3, "");
      assertNull(store.findEntries(4, "05"));
      store.close();
      assertEquals("Early", week5[0].subject);
      assertEquals("Late", week5[1].subject);
      assertEquals(2, week5.length);
      assertEquals("Other weeks", all[1].subject);
      assertEquals(3, all.length);
      // After deleting by the id from the search, only "Late" is left, which shows the id points
      // at its own lesson.
      store.deleteEntry(week5[0].id);
      store.open();
      Lesson[] left = store.findEntries(3, "05");
      store.close();
      assertEquals("the id belongs to its lesson", "Late", left[0].subject);
      assertEquals(1, left.length);
   }

   @Test
   public void aLessonThatCannotBeWrittenIsNotConfirmed() throws Exception {
      new TimetableStore('s').saveEntry(new Lesson()); // its texts are null, which writeUTF refuses
      // Running an empty task through Phone shows no alert is raised for the failed save, and
      // ST_PLAN stays empty.
      Phone.run(() -> { });
      assertFalse(Phone.current() instanceof javax.microedition.lcdui.Alert);
      assertEquals(0, Phone.records("ST_PLAN"));
   }

   @Test
   public void settingsRecordKeepsTheLanguageInOneRecord() throws Exception {
      TimetableStore settings = new TimetableStore('c');
      Colors.language = "de";
      settings.open();
      settings.saveSettings();
      Colors.language = "fr";
      // The second save overwrites the first, so after loading the language is fr and CONFIG holds
      // a single record.
      settings.saveSettings();
      settings.close();
      Colors.language = null;
      settings.open();
      settings.loadSettings();
      settings.close();
      assertEquals("fr", Colors.language);
      assertEquals(1, Phone.records("CONFIG"));
   }

   @Test
   public void everyLanguageHoldsEveryKey() {
      String keys = "ABOUTTEXT AUTO BEGINTIME CHECKTIME CHECKWEEK CMDBACK CMDEXIT CMDNEXT CONFIG CONFIRM DATADELETE "
         + "DATASAVE DATEFORMAT DAYSELECT DDMMYY DELETE DETAILS EDIT END ENDTIME ENGLISH ERROR EXIT FR FRENCH GERMAN "
         + "GUIDE HELP INFOSHORT INPUT INPUTDATA KIND LANGUAGE MO NEWEDIT NEWINPUT NEWSUBJECT NEXTSUBJECT NONESUBJECT "
         + "NOSUBJECT NOWEEK OK OPTION PREVSUBJECT ROOM SA SAVE SEARCH SELECT SELECTDAY SETDATE SU SUBJECT "
         + "SUBJECTINPUT TEACHER TH TRICK1 TRICK2 TRICK3 TRICK4 TU WE WEEK WEEKDAY WEEKEND WEEKS WEEKS2 WWDD";
      String[] sample = {"Zurück", "Back", "Retour"};
      String[] langs = {"de", "en", "fr"};
      for (int i = 0; i < langs.length; i++) {
         Colors.language = langs[i];
         // clear followed by a new Language reloads the table for Colors.language; the CMDBACK
         // sample checks that the right table was loaded.
         Language.clear();
         new Language();
         for (String k : keys.split(" "))
            assertTrue(langs[i] + " " + k, Language.lookup(k) != null && Language.lookup(k).length() > 0);
         assertEquals(sample[i], Language.lookup("CMDBACK"));
      }
   }
}
