/*
 * Draws one day of the timetable as rows of lessons, and lets the user move a selection, scroll
 * and step from day to day across calendar weeks. The day index cday (0 to 6, in the order of the
 * weekdays labels) and the zero-padded week string calendarweek select rows from the "ST_PLAN"
 * store in refresh. refresh also changes the commands depending on whether there are rows. paint
 * draws the header and then each row through drawRow. keyPressed updates the selection and scroll
 * state and repaints only the changed band. commandAction opens details, day selection or the
 * options menu, or quits.
 */
package zallezo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TimetableCanvas extends Canvas implements CommandListener
{
 /**
  * Static, so OptionsMenu can switch back to this canvas.
  */
 public static TimetableCanvas instance = null;

 // Anzeige-Variablen

 private CalendarHelper calendar = null;
 private String weekday = "";
 private String calendarweek = "";
 /**
  * Shown day in milliseconds. paint colours the header dark red when it equals
  * CalendarHelper.startTime, and LEFT and RIGHT move it by 86400000 ms.
  */
 private long date = 0;
 /**
  * business_hour_selected is the selected screen row, and scrolloffset is the number of entries
  * scrolled above the first visible row. Their sum indexes entries, and refresh resets both to 0.
  */
 private int  cday = 0, business_hour_selected = 0, scrolloffset = 0;
 private int  height = 0, width = 0;
 private int  browsewidth = 0;
 private int selectorheight = 0;

 private String[] weekdays = {Language.lookup("MO"), Language.lookup("TU"),
                              Language.lookup("WE"), Language.lookup("TH"),
                              Language.lookup("FR"), Language.lookup("SA"),
                              Language.lookup("SU")};

 // Datenbank-Variablen

 private TimetableStore store = null;
 private Lesson[] entries = null;

 // Kommandos

 private Command seldet_cmd = null,
                 selday_cmd = null,
                 config_cmd = null,
                   end_cmd = null;

 private Font listfont = null;

 /**
  * Layout sizes are computed once in the constructor from the small proportional font. pos_line_o
  * is the top of the row being drawn, and paint sets it before each drawRow call.
  */
 private int width_bhf = 0,
             width_char = 0,
             width_space = 0,
             width_room = 0,
             height_bhf = 0,
             width_capital = 0,
             pos_hor_line = 0,
             pos_line_o = 0;

 ////////////////////////////////////////////////////////////////////
 // Konstruktor                                                    //
 ////////////////////////////////////////////////////////////////////

 public TimetableCanvas()
 {
  instance = this;

  // Kalender initialisieren

  this.calendar = new CalendarHelper();
  // completeWeekNumber pads the week string so that, for example, week 7 becomes "07". This string
  // is what refresh passes to findEntries.
  this.calendarweek = new Integer(this.calendar.getWeekNumber()).toString();
  this.date = CalendarHelper.getTimeMillis();
  this.completeWeekNumber();
  this.cday = CalendarHelper.getWeekdayIndex();
  this.weekday = this.calendar.formatDate(4);

  // Kommandobuttons erstellen

  this.seldet_cmd = new Command(Language.lookup("DETAILS"), Command.ITEM, 0);
  this.config_cmd = new Command(Language.lookup("OPTION"), Command.ITEM, 2);
  this.end_cmd = new Command(Language.lookup("END"), Command.CANCEL, 3);

  this.addCommand(this.config_cmd);
  this.addCommand(this.end_cmd);
  this.setCommandListener(this);

  // Bildschirm auslesen

  this.width = this.getWidth();
  this.height = this.getHeight();

  // Leaves a one-pixel margin on each side; the header and rows are drawn from x = 1.
  this.browsewidth = this.width - 2;

  // Schrift initialisieren

  this.listfont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  this.width_char = this.listfont.charWidth('n');
  this.width_capital = this.listfont.charWidth('N');

  // Rows are at least 12 pixels tall; a font height of 14 gives 15. selectorheight adds 3, so the
  // first row starts 3 pixels below the header height.
  if(this.listfont.getHeight() < 11) // Höhe eines Eintrags auf dem Display
      this.height_bhf = 12;
  else
      this.height_bhf = this.listfont.getHeight() + 1;

  this.selectorheight = this.height_bhf + 3;

  // Lineals setzen

  this.pos_hor_line = 6 + (this.width_char << 2) + listfont.charWidth(':') + 1;
  this.width_room = 6 + this.width_capital*6 + 2;
  this.width_space = this.browsewidth - this.pos_hor_line - 6 - 2;
  this.width_bhf =  6 + this.width_char*20 + 1;

  // Ansicht anpassen

  refresh();
 }

 ////////////////////////////////////////////////////////////////////
 // Anzeige aktualisieren                                          //
 ////////////////////////////////////////////////////////////////////

 private void refresh()
 {
  // Selection and scroll are reset on every reload, so they cannot point past the end of a shorter
  // list for the new day.
  this.business_hour_selected = 0;
  this.scrolloffset = 0;

  // Datenbank öffnen und Daten auslesen

  this.store = new TimetableStore('s');
  this.store.open();
  this.entries = this.store.findEntries(this.cday, this.calendarweek);
  this.store.close();

  // Markierungen auffrischen

  this.removeCommand(this.seldet_cmd);
  this.removeCommand(this.selday_cmd);

  if (this.entries != null)
  {
   this.addCommand(this.seldet_cmd);
   // A new Command is needed because the label changes. commandAction compares against whichever
   // object this field holds now.
   this.selday_cmd = new Command(Language.lookup("DAYSELECT"), Command.ITEM, 1);
  }

  else
   this.selday_cmd = new Command(Language.lookup("SELECTDAY"), Command.ITEM, 1);

  this.addCommand(selday_cmd);

  this.weekday = this.calendar.formatDate(4);
 }

 ////////////////////////////////////////////////////////////////////
 // Fensterinhalt dem Graphics-Objekt zuweisen                     //
 ////////////////////////////////////////////////////////////////////

 public final void paint(Graphics g)
 {
  // Hintergrund löschen

  g.setColor(255, 255, 255);
  g.fillRect(0, 0, this.width, this.height);
  g.setFont(this.listfont);

  // Kopfzeile

  g.setClip(1, 1, this.browsewidth, this.height_bhf);

  if (this.date == CalendarHelper.startTime)
          g.setColor(Colors.darkRed);
  else
          g.setColor(Colors.pureBlue);

  g.fillRect(1, 1, this.browsewidth, this.height_bhf);

  g.setColor(Colors.paper);
  // The formatted date and weekday are drawn on the left and the bracketed week on the right, both
  // with their bottom at height_bhf.
  g.drawString(this.weekday + "  " + this.weekdays[this.cday], 4, this.height_bhf, Graphics.BOTTOM|Graphics.LEFT);
  g.drawString("[" + this.calendarweek + "]", this.width - 3, this.height_bhf, Graphics.BOTTOM|Graphics.RIGHT);

  if (this.entries != null) // Wenn Termine fuer den jeweiligen Tag vorhanden sind
  {
   int i = 0;

   // Row i starts at selectorheight + (height_bhf + 1) * i, leaving a one-pixel gap. With
   // height_bhf 12 and selectorheight 15, row 2 starts at 41. Screen rows whose index plus
   // scrolloffset runs past the list are blanked in drawRow.
   for (i = 0; i < this.entries.length; i++)
   {
    // setze vertikale Zeilenposition

    this.pos_line_o = this.selectorheight + (this.height_bhf + 1) * i;

    // zeichne Zeile

    this.drawRow(g, i, (this.business_hour_selected == i));
   }
  }

  else // wenn nicht, dann leere Liste
  {
   // With no entries, one centred message fills the area below the header. cday above 4 means
   // Saturday or Sunday in the weekdays order.
   int height_content = this.height - this.selectorheight;

   g.setColor(Colors.blue);
   g.setClip(1, this.selectorheight, this.browsewidth, height_content);

   if (this.cday > 4)
    g.drawString(Language.lookup("WEEKEND"), this.browsewidth >> 1,
                 height_content / 2 + this.height_bhf, Graphics.BOTTOM|Graphics.HCENTER);

   else
    g.drawString(Language.lookup("NONESUBJECT"), this.browsewidth >> 1,
                 height_content / 2 + this.height_bhf, Graphics.BOTTOM|Graphics.HCENTER);
  }
 }

 private synchronized void repaintRow(int y, int h)
 {
  // Repaints a full-width band starting at y, so keyPressed can redraw only the rows that changed.
  this.repaint(1, y, this.browsewidth, h);
 }

 /**
  * Pads only a one-digit week. It must run after every change to calendarweek so the week always
  * has two digits.
  */
 private void completeWeekNumber()
 {
  // wenn Kalenderwoche nur eine Ziffernbelegung hat,
  // dann Kalenderwoche vervollstaendigen

  if (this.calendarweek.length() < 2)
   this.calendarweek = "0" + this.calendarweek;
 }

 ////////////////////////////////////////////////////////////////////
 // Zeile zeichnen                                                 //
 ////////////////////////////////////////////////////////////////////

 private void drawRow(Graphics g, int number, boolean selected)
 {
  int baseline = 0;
  int width_needed = 0; // Breite, die Subject braucht
  String stime = "";
  String subject = "";

  // Eintragsindex unter Beruecksichtigung der Scrollposition

  int itemnum = number + this.scrolloffset;
  // number is the screen row and itemnum the entry index. The baseline sits one pixel above the
  // row's bottom edge.
  baseline = this.pos_line_o + this.height_bhf - 1;

  // einzelnes Rechteck für eine Stunde/ein Treff malen

  g.setClip(1, this.pos_line_o, this.browsewidth, this.height_bhf);

  // Listeneintrag fertig?

  if (itemnum >= this.entries.length)
  {
   // Blanks a screen row with no entry after scrolling, using whatever colour is current.
   g.fillRect(1, this.pos_line_o, this.browsewidth, this.height_bhf);
   return;
  }

  // Markierung (lange Auswahlleiste) malen;
  // Hintergrund abhängig von Selektion

  if (selected)
          g.setColor(Colors.lightBlue);
  else
          g.setColor(Colors.blue);

  g.fillRect(1, this.pos_line_o, this.browsewidth, this.height_bhf);

  // hole Stundeninformationen raus

  width_needed = this.listfont.stringWidth(this.entries[itemnum].subject);
  stime = TimeFormatter.formatTime(this.entries[itemnum].begin, true);

  // Keeps width_space / width_char + 1 characters and adds a dot. With 100 and 5 that is 21
  // characters. Math.min stops at the string length.
  if (this.width_space < width_needed)
   subject = this.entries[itemnum].subject.substring(0, Math.min((this.width_space / this.width_char) + 1,
                                                     this.entries[itemnum].subject.length())) + ".";

  else
   subject = this.entries[itemnum].subject;

  g.setColor(Colors.white);

  // Uhrzeit und Fach zeichnen

  g.drawString(stime, 4, baseline, Graphics.BOTTOM|Graphics.LEFT);

  // The subject starts four pixels right of the separator line drawn next.
  g.drawString(subject, this.pos_hor_line + 3 + 1, baseline, Graphics.BOTTOM|Graphics.LEFT);

  // Trennlinie hinter der Uhrzeit

  g.drawLine(this.pos_hor_line, this.pos_line_o + 2, this.pos_hor_line, this.pos_line_o + this.height_bhf - 2);

  // Raumspalte nur bei ausreichender Breite

  if(this.width_bhf + this.pos_hor_line + this.width_room <= this.width)
  {
   // Drawn only when the subject allowance, the time column and the room column together fit the
   // width. With 'n' 5, 'N' 7 and a separator at 29, that is 107 + 29 + 50, so the screen must be
   // at least 186 pixels wide.
   g.drawLine(this.width - this.width_room, this.pos_line_o + 2, this.width - this.width_room, this.pos_line_o + this.height_bhf - 2);

   g.drawString(this.entries[itemnum].room, this.width - 3 - 1, baseline, Graphics.BOTTOM|Graphics.RIGHT);
  }
 }

 ////////////////////////////////////////////////////////////////////
 // Eingabegeraet-Behandlung                                       //
 ////////////////////////////////////////////////////////////////////

 public final void keyRepeated(int keycode)
 {
  // A held key repeats the pressed action, so scrolling continues while a direction key stays
  // down.
  this.keyPressed(keycode);
 }

 public final void keyPressed(int keycode)
 {
     DetailsCanvas details = null;
     int new_pos_line_o = 0, repaint_height = 0;
     int game_action = 0;
     int visible_rows = 0;

     // Raw key code -11 quits directly, before any game-action mapping.
     if(keycode == -11)
     {
         TimeTableMIDlet.quitApp();
         return;
     }

     game_action = this.getGameAction(keycode);

     // Selection keys act only when the day has entries; LEFT and RIGHT below work either way.
     if (this.entries != null)
     {
        switch(game_action)
        {
            case UP:
                // Moving up is possible while any entry lies above. On the top screen row the list
                // scrolls and the whole area is repainted; otherwise the selection moves up and
                // the two rows from the new one down are repainted.
                if (this.business_hour_selected + this.scrolloffset > 0)
                {
                    if (this.business_hour_selected == 0)
                    {
                        this.scrolloffset--;
                        
                        new_pos_line_o = this.selectorheight;
                        repaint_height = this.height - this.selectorheight;
                    }

                    else
                    {
                        this.business_hour_selected--;

                        new_pos_line_o = this.selectorheight + (this.height_bhf + 1) * this.business_hour_selected;
                        repaint_height = (this.height_bhf + 1) * 2;
                    }

                    this.repaintRow(new_pos_line_o, repaint_height);
                }
            break;

            case DOWN:
                if (this.business_hour_selected + this.scrolloffset < this.entries.length - 1)
                {
                    // Number of row slots below the header. For example, a height of 180 with
                    // selectorheight 15 and rows of 13 gives 165 / 13 = 12.
                    visible_rows = (this.height - this.selectorheight)/(this.height_bhf + 1);

                    // On the last visible slot the list scrolls instead of moving the selection.
                    if (this.business_hour_selected == visible_rows - 1)
                    {
                        this.scrolloffset++;

                        // gesamten Inhalt neu zeichnen

                        new_pos_line_o = this.selectorheight;
                        repaint_height = this.height - this.selectorheight;
                    }

                    else
                    {
                        // setze neuen relative Hauptmarkierung

                        new_pos_line_o = this.selectorheight + (this.height_bhf + 1) * this.business_hour_selected;
                        // The band starts at the old row, computed before the increment, and
                        // covers both the old and the new row.
                        repaint_height = (this.height_bhf + 1) * 2;
                        this.business_hour_selected++;
                    }

                    this.repaintRow(new_pos_line_o, repaint_height);
                }
            break;

            case FIRE:
                // The screen row plus the scroll offset gives the same index drawRow uses.
                details = new DetailsCanvas(this.entries[this.business_hour_selected + this.scrolloffset], this.cday);
                TimeTableMIDlet.display.setCurrent(details);
            break;
        }
     }

     switch(game_action)
     {
      case LEFT:
          CalendarHelper.previousDay();

         // erstelle neuen Datums- und Wochenkandidaten

         if (this.cday == 0)
         {
                // Stepping back from Monday (0) goes to Sunday (6) of the previous week. A week
                // result of 0 is replaced by calendar.getWeekNumber().
                int cweek;

                cweek = Integer.parseInt(this.calendarweek) - 1;
                if (cweek == 0) cweek = this.calendar.getWeekNumber();
                this.calendarweek = Integer.toString(cweek);
                this.completeWeekNumber();

                this.cday = 6;
         }

         else
                this.cday--;

         // After the date moves one day, refresh reloads the entries for the new cday and week,
         // and the whole canvas is repainted.
         this.date -= 86400000L;
         this.refresh();
         this.repaint();
         break;

     case RIGHT:
             CalendarHelper.nextDay();

         // erstelle neuen Datums- und Wochenkandidaten

         if (this.cday == 6)
         {
            int tempcalendarweek = 0;

            // Stepping past Sunday raises the week. Any value of 53 or more is replaced by
            // calendar.getWeekNumber(), so counting never produces week 53.
            tempcalendarweek = Integer.parseInt(this.calendarweek) + 1;
            if (tempcalendarweek >= 53) tempcalendarweek = this.calendar.getWeekNumber();

            this.calendarweek = Integer.toString(tempcalendarweek);
            this.completeWeekNumber();

            this.cday = 0;
         }

         else
            this.cday++;

         this.date += 86400000L;
         this.refresh();
         this.repaint();
         break;
     }
 }

 ////////////////////////////////////////////////////////////////////
 // Kommando-Behandlung                                            //
 ////////////////////////////////////////////////////////////////////

 public final void commandAction(Command c, Displayable d)
 {
     // Commands are matched by reference. selday_cmd is whichever object refresh created last.
     if (c == this.seldet_cmd)
     {
         if (this.entries != null)
         {
             DetailsCanvas details = new DetailsCanvas(this.entries[this.business_hour_selected + this.scrolloffset], this.cday);
             TimeTableMIDlet.display.setCurrent(details);
         }

         return;
     }

     if (c == this.selday_cmd)
     {
         TimeTableMIDlet.display.setCurrent(new DaySelectForm());
         return;
     }

     if (c == this.config_cmd)
     {
    	 // Reuses the menu through its static instance once it exists, so the menu and its icons
    	 // are built only once.
    	 if(OptionsMenu.instance == null)
    	 TimeTableMIDlet.display.setCurrent(new OptionsMenu());
    	 else
    	 TimeTableMIDlet.display.setCurrent(OptionsMenu.instance);
       return;
     }

     if (c == this.end_cmd)
         TimeTableMIDlet.quitApp();
 }
}
