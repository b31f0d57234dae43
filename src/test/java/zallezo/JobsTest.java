/*
 * Drives the timetable MIDlet end to end through Phone: every test starts on empty stores, walks
 * screens by commands, keys, list selections and form fills, then checks painted texts and fills,
 * record counts and private fields. Helpers such as enter, search, selectDayBy and language wrap
 * multi-screen paths, each starting from a known screen and waiting for the screen it ends on, so
 * calls must follow the app's screen order. Expected headers and weeks are built from today's date
 * in the day view's own format, so results track the clock.
 */
package zallezo;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job of the MIDlet, run in MicroEmulator as its user runs it.
 */
public class JobsTest
{
   /**
    * Index 0 is Monday, matching getDayOfWeek().getValue() - 1 as used in header.
    */
   private static final String[] DAYS = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
   private final LocalDate today = LocalDate.now();
   /**
    * Monday-based weekday 0 to 6, the index the weekday choice groups take.
    */
   private final int day = today.getDayOfWeek().getValue() - 1;
   private final int week = today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);

   /**
    * Phone.fresh quits the MIDlet and deletes ST_PLAN and CONFIG before restarting, so no test
    * sees lessons or a language left by another.
    */
   @Before
   public void fresh() throws Exception {
      Phone.fresh();
   }

   /**
    * E.g. 4 Jan 2027 gives "04.01  Mo", with two spaces before the day.
    */
   private static String header(LocalDate d) {
      return String.format("%02d.%02d  %s", d.getDayOfMonth(), d.getMonthValue(), DAYS[d.getDayOfWeek().getValue() - 1]);
   }

   /**
    * E.g. 4 Jan 2027 gives "[01]".
    */
   private static String week(LocalDate d) {
      return String.format("[%02d]", d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
   }

   /**
    * E.g. from 1 to 3 gives "01,02,03": commas only between entries, every number two digits.
    */
   private static String weeks(int from, int to) {
      StringBuilder b = new StringBuilder();
      for (int w = from; w <= to; w++)
         b.append(w == from ? "" : ",").append(String.format("%02d", w));
      return b.toString();
   }

   private static Form lessonForm() throws Exception {
      // The title tells the lesson form apart from other forms such as WeekInputForm.
      Phone.waitFor("lesson form", () -> Phone.current() instanceof Form
                    && Language.lookup("INPUTDATA").equals(Phone.current().getTitle()));
      return (Form) Phone.current();
   }

   /** Options, Input: weeks and weekday, Next, then one Save a lesson "begin end subject room". */
   private static void enter(String weeks, int day, String... lessons) throws Exception {
      // Entry 0 of the options list is the lesson input.
      Phone.command("OPTION");
      Phone.select(0);
      Phone.fill(Phone.screen(WeekInputForm.class), weeks, day);
      Phone.command("CMDNEXT");
      Form f = lessonForm();
      for (String l : lessons) {
         // Fields are begin, end, subject and room; kind and teacher are always "Lecture" and
         // "Smith", filled into items 0 to 5 in the form's order.
         String[] p = l.split(" ");
         Phone.fill(f, p[0], p[1], p[2], "Lecture", p[3], "Smith");
         Phone.command("SAVE");
         // Each save must raise the DATASAVE alert, which alert() dismisses before the next lesson
         // is typed.
         assertEquals(Language.lookup("DATASAVE"), Phone.alert());
      }
      // Exit leads to the options menu and back leads to the day view, where every test using
      // enter continues.
      Phone.command("EXIT");
      Phone.screen(OptionsMenu.class);
      Phone.command("CMDBACK");
      Phone.screen(TimetableCanvas.class);
   }

   /** Options, Edit: week and weekday, Search. */
   private static void search(String week, int day) throws Exception {
      Phone.command("OPTION");
      // Entry 1 is editing; tests pass either "" or a week number with the weekday.
      Phone.select(1);
      Phone.fill(Phone.screen(WeekInputForm.class), week, day);
      Phone.command("SEARCH");
   }

   private static int lessonsStored() throws Exception {
      // One record per saved lesson, as the counts asserted after save and delete show.
      return Phone.records("ST_PLAN");
   }

   @Test
   public void startShowsSplashThenTodayInTheDayView() throws Exception {
      // Quits the run fresh started so the new start can be caught on its splash; start runs in a
      // thread because it only returns once the day view is up.
      Phone.run(TimeTableMIDlet::quitApp);
      Thread t = new Thread(() -> { try { Phone.start(); } catch (Exception e) { } });
      t.start();
      SplashCanvas splash = Phone.screen(SplashCanvas.class);
      assertNotNull("logo", Phone.field(splash, "logo"));
      t.join();
      // Right after start the language is the default English.
      assertEquals("Options", Language.lookup("OPTION"));
      Phone.Screen s = Phone.paint();
      assertEquals(header(today), s.texts.get(0));
      assertEquals(week(today), s.texts.get(1));
      // The dark red header fill marks the day the app opened on.
      assertTrue("red header on the start day", s.fills.contains(Colors.darkRed));
   }

   @Test
   public void leftAndRightStepDaysAndRollTheWeekOver() throws Exception {
      LocalDate d = today;
      // Steps right at least once and stops on the next Monday; every day shown is not the start
      // day, and with no lessons the third text is the weekend or no-subject placeholder.
      do {
         Phone.key(Canvas.RIGHT);
         d = d.plusDays(1);
         Phone.Screen s = Phone.paint();
         assertEquals(header(d), s.texts.get(0));
         assertEquals(week(d), s.texts.get(1));
         assertFalse("blue header on other days", s.fills.contains(Colors.darkRed));
         assertEquals(Language.lookup(d.getDayOfWeek().getValue() > 5 ? "WEEKEND" : "NONESUBJECT"), s.texts.get(2));
      } while (d.getDayOfWeek().getValue() != 1);
      // Two steps back from Monday land on Saturday.
      for (int i = 0; i < 2; i++) {
         Phone.key(Canvas.LEFT);
         d = d.minusDays(1);
      }
      Phone.Screen s = Phone.paint();
      assertEquals(header(d) + week(d), s.texts.get(0) + s.texts.get(1));
      assertEquals("Weekend", s.texts.get(2));
   }

   @Test
   public void dayViewListsThisWeeksLessonsSortedAndScrolls() throws Exception {
      String[] lessons = new String[14];
      for (int i = 0; i < lessons.length; i++)
         lessons[i] = String.format("%02d00 %02d30 S%02d R%d", i * 5 % 14 + 7, i * 5 % 14 + 7, i * 5 % 14 + 7, i);
      enter(String.valueOf(week), day, lessons);
      // week % 50 + 1 never equals week, so Art is in another week and Music on another day;
      // neither may show.
      enter(String.valueOf(week % 50 + 1), day, "0600 0700 Art R9");
      enter(String.valueOf(week), (day + 1) % 7, "0600 0700 Music R9");
      Phone.Screen s = Phone.paint();
      // Texts 0 and 1 are date and week, so 2 and 3 are the first lesson's time and subject,
      // proving the list is sorted by begin.
      assertEquals("07:00", s.texts.get(2));
      assertEquals("S07", s.texts.get(3));
      TimetableCanvas v = (TimetableCanvas) Phone.current();
      Lesson[] shown = (Lesson[]) Phone.field(v, "entries");
      assertEquals(14, shown.length);
      assertEquals("R0", shown[0].room);
      int rows = 0;
      // Presses DOWN until the view scrolls, at most 14 times, then presses UP as often to return
      // to offset 0 with the first row selected.
      while ((Integer) Phone.field(v, "scrolloffset") == 0 && rows < 14) {
         Phone.key(Canvas.DOWN);
         rows++;
      }
      assertEquals("scrolled", 1, Phone.field(v, "scrolloffset"));
      assertEquals("08:00", Phone.paint().texts.get(2));
      for (int i = 0; i < rows; i++)
         Phone.key(Canvas.UP);
      assertEquals(0, Phone.field(v, "scrolloffset"));
      assertEquals(0, Phone.field(v, "business_hour_selected"));
   }

   @Test
   public void detailsShowTheSelectedLessonWithItsWeeksWrapped() throws Exception {
      // The 25 weeks from first to first + 24 always include the current week, and their list is
      // long enough to wrap in the details.
      int first = Math.max(1, week - 24);
      enter(first + "-" + (first + 24), day, "0815 0900 Math R101", "1000 1100 Art R7");
      // DOWN then UP leaves the first lesson, Math, selected before FIRE opens its details.
      Phone.key(Canvas.DOWN);
      Phone.key(Canvas.UP);
      Phone.key(Canvas.FIRE);
      Phone.screen(DetailsCanvas.class);
      Phone.Screen s = Phone.paint();
      assertTrue(s.texts.containsAll(java.util.Arrays.asList("Math", "08:15", "09:00", "R101", "Lecture", "Smith", "Room")));
      // The details canvas draws each value before its label, so the wrapped weeks lines lie
      // between the "Teacher" and "Weeks" labels; joined, they must give the whole list.
      int from = s.texts.indexOf("Teacher") + 1, to = s.texts.indexOf("Weeks");
      assertTrue("weeks wrapped over rows", to - from > 1);
      assertEquals(weeks(first, first + 24), String.join("", s.texts.subList(from, to)));
      Phone.command("OK");
      Phone.screen(TimetableCanvas.class);
      Phone.key(Canvas.DOWN);
      // The DETAILS command opens the same screen as FIRE, here for Art, whose subject is the
      // title drawn first.
      Phone.command("DETAILS");
      Phone.screen(DetailsCanvas.class);
      assertEquals("Art", Phone.paint().texts.get(0));
      Phone.command("OK");
      Phone.screen(TimetableCanvas.class);
      // On a short screen the weeks take more rows than fit, and DOWN scrolls on to their last line.
      Phone.sized(176, 80, () -> Phone.key(Canvas.FIRE));
      // Four DOWN presses must all scroll, so at least four rows are hidden at that height.
      for (int i = 0; i < 4; i++)
         Phone.key(Canvas.DOWN);
      assertEquals(4, Phone.field(Phone.current(), "scrollOffset"));
      s = Phone.paint();
      // Once only the weeks field is shown, the last text is its label and the one before is the
      // weeks' final line.
      assertTrue(s.texts.get(s.texts.size() - 2).endsWith(String.format("%02d", first + 24)));
   }

   /** Select day, then checks choice i (0 date, 1 week and weekday) as the user does. */
   private static Form selectDayBy(int i) throws Exception {
      Phone.command("SELECTDAY");
      DaySelectForm ds = Phone.screen(DaySelectForm.class);
      ChoiceGroup g = (ChoiceGroup) ds.get(0);
      // The choice is set and itemStateChanged called by hand, since MIDP does not notify
      // listeners of changes the application makes itself.
      Phone.run(() -> { g.setSelectedIndex(i, true); ds.itemStateChanged(g); });
      return Phone.screen(DaySelectForm.DayInputForm.class);
   }

   @Test
   public void selectDayByDateAndByWeek() throws Exception {
      // 4 Jan 2027 is a Monday in ISO week 1; the step left expects Sunday 3 Jan in week 53.
      Phone.fill(selectDayBy(0), Phone.date(LocalDate.of(2027, 1, 4)));
      Phone.command("SELECT");
      Phone.screen(TimetableCanvas.class);
      assertEquals("04.01  Mo[01]", String.join("", Phone.paint().texts.subList(0, 2)));
      Phone.key(Canvas.LEFT);
      assertEquals("03.01  Su[53]", String.join("", Phone.paint().texts.subList(0, 2)));
      Phone.key(Canvas.RIGHT);
      assertEquals("04.01  Mo[01]", String.join("", Phone.paint().texts.subList(0, 2)));
      Phone.key(Canvas.LEFT);

      Form in = selectDayBy(1);
      // An empty week and week 53 are both refused with CHECKWEEK.
      for (String bad : new String[] {"", "53"}) {
         Phone.fill(in, bad, 2);
         Phone.command("SELECT");
         assertEquals(Language.lookup("CHECKWEEK"), Phone.alert());
      }
      Phone.fill(in, "10", 2);
      Phone.command("SELECT");
      Phone.screen(TimetableCanvas.class);
      // Expects Wednesday of week 10 in 2027, the calendar year of the day shown before.
      assertEquals("10.03  We[10]", String.join("", Phone.paint().texts.subList(0, 2)));
   }

   @Test
   public void enterLessonsWithItsErrors() throws Exception {
      Phone.command("OPTION");
      Phone.select(0);
      WeekInputForm w = Phone.screen(WeekInputForm.class);
      // No weeks raises NOWEEK; a non-number in the list raises CHECKWEEK.
      String[][] weekErrors = {{"", "NOWEEK"}, {"1-3, x", "CHECKWEEK"}};
      for (String[] e : weekErrors) {
         Phone.fill(w, e[0], day);
         Phone.command("CMDNEXT");
         assertEquals(Language.lookup(e[1]), Phone.alert());
      }
      // A single week and a range may be mixed in one list.
      Phone.fill(w, week + ", 1-3", day);
      Phone.command("CMDNEXT");
      Form f = lessonForm();
      // End before begin, a one-digit time and a one-letter subject each raise an alert, and none
      // of them stores a record.
      String[][] lessonErrors = {{"0900", "0815", "Math", "CHECKTIME"}, {"0815", "9", "Math", "CHECKTIME"},
                                 {"0815", "0900", "M", "SUBJECTINPUT"}};
      for (String[] e : lessonErrors) {
         Phone.fill(f, e[0], e[1], e[2]);
         Phone.command("SAVE");
         assertEquals(Language.lookup(e[3]), Phone.alert());
      }
      assertEquals(0, lessonsStored());
      Phone.fill(f, "0815", "0900", "Math", "Lecture", "R101", "Smith");
      Phone.command("SAVE");
      assertEquals(Language.lookup("DATASAVE"), Phone.alert());
      assertEquals(1, lessonsStored());
      Phone.command("NEWSUBJECT");
      // NEWSUBJECT empties the subject, item 2 of the input form, and keeps the form open.
      assertEquals("", ((TextField) f.get(2)).getString());
      Phone.command("NEWINPUT");
      Phone.fill(Phone.screen(WeekInputForm.class), String.valueOf(week), day);
      Phone.command("CMDNEXT");
      lessonForm();
      Phone.command("EXIT");
      Phone.screen(OptionsMenu.class);
      Phone.command("CMDBACK");
      Phone.screen(TimetableCanvas.class);
      Phone.Screen s = Phone.paint();
      assertEquals("08:15", s.texts.get(2));
      assertEquals("Math", s.texts.get(3));
   }

   @Test
   public void editBrowsesSavesAndDeletesLessons() throws Exception {
      enter(String.valueOf(week), day, "1000 1100 Art R7", "0815 0900 Math R101");
      // A weekday without lessons raises NOSUBJECT and returns to the week form; two backs reach
      // the day view.
      search("", (day + 1) % 7);
      assertEquals(Language.lookup("NOSUBJECT"), Phone.alert());
      Phone.screen(WeekInputForm.class);
      Phone.command("CMDBACK");
      Phone.command("CMDBACK");
      search("", day);
      Form f = lessonForm();
      // The edit form puts the weeks in item 0, so the subject is item 3; lessons come in begin
      // order, Math before Art.
      assertEquals("Math", ((TextField) f.get(3)).getString());
      Phone.command("NEXTSUBJECT");
      assertEquals("Art", ((TextField) f.get(3)).getString());
      Phone.command("PREVSUBJECT");
      // From Art, PREVSUBJECT gives Math and then wraps round to Art again.
      Phone.command("PREVSUBJECT");
      assertEquals("Art", ((TextField) f.get(3)).getString());
      // null keeps begin and end; after saving, the weeks text comes back as two-digit numbers
      // joined by commas.
      Phone.fill(f, "1-2, " + week, null, null, "Drawing");
      Phone.command("SAVE");
      assertEquals(Language.lookup("DATASAVE"), Phone.alert());
      assertEquals(String.format("01,02,%02d", week), ((TextField) f.get(0)).getString());
      // Still two records, so saving an existing lesson replaces it.
      assertEquals(2, lessonsStored());
      Phone.command("DELETE");
      assertEquals(Language.lookup("DATADELETE"), Phone.alert());
      assertEquals(1, lessonsStored());
      assertEquals("Math", ((TextField) f.get(3)).getString());
      Phone.command("NEWEDIT");
      Phone.command("CMDBACK");
      Phone.command("CMDBACK");
      Phone.screen(TimetableCanvas.class);
      assertEquals("Math", Phone.paint().texts.get(3));
      search(String.valueOf(week), day);
      lessonForm();
      Phone.command("DELETE");
      Phone.alert();
      assertEquals(0, lessonsStored());
      // Deleting the last lesson leaves the day view with no entries array.
      assertNull(Phone.field(TimetableCanvas.instance, "entries"));
   }

   /** Options, Configuration, Language: chooses entry i and confirms with OK. */
   private static void language(int i) throws Exception {
      Phone.command("OPTION");
      // Entry 2 is configuration; its entry 0 is the language list.
      Phone.select(2);
      Phone.screen(ConfigList.class);
      Phone.select(0);
      List l = Phone.screen(LanguageList.class);
      Phone.run(() -> l.setSelectedIndex(i, true));
      Phone.command("OK");
      Phone.screen(ConfigList.class);
   }

   @Test
   public void languageSwitchesEveryScreenAndIsSaved() throws Exception {
      language(1);
      assertEquals(" Einstellungen", Phone.current().getTitle());
      // Colors.language holds the chosen code, and one CONFIG record stores it.
      assertEquals("de", Colors.language);
      assertEquals(1, Phone.records("CONFIG"));
      Phone.command("CMDBACK");
      assertEquals(" Optionen", Phone.screen(OptionsMenu.class).getTitle());
      Phone.command("CMDBACK");
      Phone.screen(TimetableCanvas.class);
      assertEquals(header(today).replace(DAYS[day], new String[] {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"}[day]),
                   Phone.paint().texts.get(0));
      language(3);
      assertEquals(" Réglages", Phone.current().getTitle());
      Phone.command("CMDBACK");
      Phone.command("CMDBACK");
      language(0);
      assertEquals(" Configuration", Phone.current().getTitle());
      // Going back to entry 0 leaves no CONFIG store; listRecordStores is used because
      // Phone.records would create it.
      assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("CONFIG"));
   }

   @Test
   public void helpPagesForwardBackAndOut() throws Exception {
      Phone.command("OPTION");
      List options = Phone.screen(OptionsMenu.class);
      for (int i = 0; i < 4; i++)
         assertNotNull("icon " + i, options.getImage(i));
      Phone.select(3);
      HelpForm h = Phone.screen(HelpForm.class);
      assertEquals("About", h.getTitle());
      StringItem text = (StringItem) h.get(0);
      assertEquals(Language.lookup("ABOUTTEXT"), text.getText());
      // NEXT steps from the About text through TRICK1 to TRICK4 under the title Guide; BACK goes
      // one page back.
      for (int i = 1; i <= 4; i++) {
         Phone.command("CMDNEXT");
         assertEquals(Language.lookup("TRICK" + i), text.getText());
         assertEquals("Guide", h.getTitle());
      }
      Phone.command("CMDBACK");
      assertEquals(Language.lookup("TRICK3"), text.getText());
      Phone.command("CMDNEXT");
      Phone.command("CMDEXIT");
      Phone.screen(OptionsMenu.class);
      // The help reopens at About, where BACK leaves it for the options menu.
      Phone.select(3);
      Phone.screen(HelpForm.class);
      Phone.command("CMDBACK");
      Phone.screen(OptionsMenu.class);
   }

   @Test
   public void helpAboutTitleFollowsTheLanguage() throws Exception {
      Phone.command("OPTION");
      Phone.select(3);
      Phone.screen(HelpForm.class);
      Phone.command("CMDBACK");
      Phone.command("CMDBACK");
      language(1);
      Phone.command("CMDBACK");
      Phone.select(3);
      HelpForm h = Phone.screen(HelpForm.class);
      // After NEXT and BACK the About title is still in the chosen language.
      assertEquals("Über", h.getTitle());
      Phone.command("CMDNEXT");
      Phone.command("CMDBACK");
      assertEquals("Über", h.getTitle());
   }

   @Test
   public void endAndKeyMinus11Quit() throws Exception {
      Phone.command("END");
      Phone.waitFor("quit", () -> TimeTableMIDlet.instance == null);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TimeTableMIDlet);
      Phone.start();
      // Raw key code -11 must quit just as the END command does.
      Phone.run(() -> Phone.access().keyPressed(-11));
      Phone.waitFor("quit", () -> TimeTableMIDlet.instance == null);
   }

   @Test
   public void lessonsAndLanguageSurviveARestart() throws Exception {
      enter(String.valueOf(week), day, "0815 0900 Math R101");
      language(3);
      // Quitting and starting resets static state but keeps the record stores, so lesson and
      // language come back from them.
      Phone.run(TimeTableMIDlet::quitApp);
      Phone.start();
      assertEquals("fr", Colors.language);
      Phone.Screen s = Phone.paint();
      assertEquals(header(today).replace(DAYS[day], new String[] {"Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di"}[day]), s.texts.get(0));
      assertEquals("Math", s.texts.get(3));
   }

   @Test
   public void lessonBeforeOneOClockShowsAndSavesAgain() throws Exception {
      enter(String.valueOf(week), day, "0030 0100 Early R1");
      assertEquals("00:30", Phone.paint().texts.get(2));
      Phone.key(Canvas.FIRE);
      Phone.screen(DetailsCanvas.class);
      assertTrue(Phone.paint().texts.containsAll(java.util.Arrays.asList("00:30", "01:00")));
      Phone.command("OK");
      Phone.screen(TimetableCanvas.class);
      search("", day);
      Form f = lessonForm();
      // A begin before one o'clock is shown with its leading zeros and saves again without a time
      // error.
      assertEquals("0030", ((TextField) f.get(1)).getString());
      Phone.command("SAVE");
      assertEquals(Language.lookup("DATASAVE"), Phone.alert());
   }
}
