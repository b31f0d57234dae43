package zallezo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Test helper: runs the MIDlet in MicroEmulator (in this JVM) and hands the user's keys and
 * commands to the screens through the emulator's own display access, on its event thread.
 */
final class Phone
{
   private static boolean booted = false;

   /** Starts the emulator once, then quits and restarts the MIDlet on empty stores. */
   static synchronized void fresh() throws Exception {
      if (!booted) {
         org.microemu.app.Main.main(new String[] {"--rms", "memory", "--appclassloader", "system", "zallezo.TimeTableMIDlet"});
         booted = true;
         waitFor("day view", () -> current() instanceof TimetableCanvas);
      }
      if (TimeTableMIDlet.instance != null)
         run(TimeTableMIDlet::quitApp);
      for (String name : new String[] {"ST_PLAN", "CONFIG"})
         try { RecordStore.deleteRecordStore(name); } catch (Exception e) { }
      start();
   }

   /** Starts the MIDlet again as a new run would: static state is back to its first values. */
   static void start() throws Exception {
      Colors.language = null;
      CalendarHelper.calendar = null;
      CalendarHelper.startTime = 0;
      OptionsMenu.instance = null;
      TimeTableMIDlet.display = null;
      Field f = Common.class.getDeclaredField("instance");
      f.setAccessible(true);
      Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
      m.setAccessible(true);
      m.invoke(f.get(null), TimeTableMIDlet.class, MIDletBridge.getMIDletAccess());
      waitFor("day view", () -> current() instanceof TimetableCanvas);
   }

   static Displayable current() {
      return TimeTableMIDlet.display == null ? null : TimeTableMIDlet.display.getCurrent();
   }

   /** Waits until the current screen is a c and returns it. */
   static <T> T screen(Class<T> c) throws Exception {
      waitFor(c.getSimpleName(), () -> c.isInstance(current()));
      return c.cast(current());
   }

   /** Types values into the form's items in order: a String into a TextField, an Integer chooses
    *  that entry of a ChoiceGroup, a Date goes into a DateField; null leaves an item as it is. */
   static void fill(Form f, Object... values) throws Exception {
      run(() -> {
         for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof String) ((TextField) f.get(i)).setString((String) v);
            else if (v instanceof Integer) ((ChoiceGroup) f.get(i)).setSelectedIndex((Integer) v, true);
            else if (v instanceof Date) ((DateField) f.get(i)).setDate((Date) v);
         }
      });
   }

   static Date date(LocalDate d) {
      return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
   }

   /** How many records the store holds (it is made when missing). */
   static int records(String store) throws Exception {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      int n = rs.getNumRecords();
      rs.closeRecordStore();
      return n;
   }

   static DisplayAccess access() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   interface Check { boolean ok() throws Exception; }
   interface Action { void run() throws Exception; }

   static void waitFor(String what, Check c) throws Exception {
      for (int i = 0; i < 200; i++) {
         if (c.ok()) return;
         Thread.sleep(25);
      }
      throw new AssertionError("timed out waiting for " + what + ", current: " + current());
   }

   /** Runs a on the MIDlet's event thread, then lets the events it queued (a new screen) pass. */
   static void run(Action a) throws Exception {
      serially(a);
      if (TimeTableMIDlet.instance != null)
         serially(() -> { });
   }

   private static void serially(Action a) throws Exception {
      final Exception[] failure = {null};
      final CountDownLatch done = new CountDownLatch(1);
      TimeTableMIDlet.display.callSerially(() -> {
         try { a.run(); } catch (Exception e) { failure[0] = e; } finally { done.countDown(); }
      });
      // A quit MIDlet's event thread serves no more events.
      if (!done.await(5, TimeUnit.SECONDS) && TimeTableMIDlet.instance != null)
         throw new AssertionError("event thread stuck");
      if (failure[0] != null) throw failure[0];
   }

   /** Chooses the current screen's command whose label is the string of key. */
   static void command(String key) throws Exception {
      Displayable d = current();
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      for (Object c : (Vector) m.invoke(d))
         if (((Command) c).getLabel().equals(Language.lookup(key))) {
            run(() -> access().commandAction((Command) c, d));
            return;
         }
      throw new AssertionError("no command " + key + " on " + d);
   }

   /** Selects row index of the current List, as the joystick and FIRE do. */
   static void select(int index) throws Exception {
      javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
      run(() -> { l.setSelectedIndex(index, true); access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, l); });
   }

   static void key(int gameAction) throws Exception {
      Canvas c = (Canvas) current();
      run(() -> access().keyPressed(c.getKeyCode(gameAction)));
      run(() -> { });
   }

   /** Waits for an alert, returns its text and dismisses it as the user's OK does. */
   static String alert() throws Exception {
      waitFor("alert", () -> current() instanceof Alert);
      Alert a = (Alert) current();
      run(() -> access().commandAction(Alert.DISMISS_COMMAND, a));
      waitFor("alert gone", () -> current() != a);
      return a.getString();
   }

   /** Runs a while the screen is width x height pixels, as on a phone with that display. */
   static void sized(int width, int height, Action a) throws Exception {
      J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
      Rectangle old = d.getDisplayPaintable();
      d.setDisplayPaintable(new Rectangle(old.x, old.y, width, height));
      try { a.run(); } finally { d.setDisplayPaintable(old); }
   }

   static Object field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /** The strings the current canvas draws, in order; fills holds the colours it fills with. */
   static Screen paint() throws Exception {
      Screen s = new Screen();
      Canvas c = (Canvas) current();
      Method m = c.getClass().getMethod("paint", Graphics.class);
      run(() -> m.invoke(c, s));
      return s;
   }

   static final class Screen extends Graphics
   {
      final List<String> texts = new ArrayList<String>();
      final List<Integer> fills = new ArrayList<Integer>();
      private int color;

      public void setColor(int rgb) { color = rgb; }
      public void setColor(int r, int g, int b) { color = (r << 16) | (g << 8) | b; }
      public int getColor() { return color; }
      public void fillRect(int x, int y, int w, int h) { fills.add(color); }
      public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
      public void drawLine(int x1, int y1, int x2, int y2) { }
      public void drawImage(Image img, int x, int y, int anchor) { }
      public void setClip(int x, int y, int w, int h) { }
      public void setFont(Font f) { }
   }
}
