/*
 * Wraps an LCDUI Form for one day and weeks selection in one of two modes: input mode fills a
 * draft lesson, while view mode loads matching stored lessons and pages through, edits or deletes
 * them. The constructor builds the fields and mode-specific commands and makes the form current
 * itself. commandAction tells commands apart by identity, so command fields left null in the other
 * mode never match. Each save or delete goes through the record store and then replaces
 * TimetableCanvas.instance with a new canvas.
 */
package zallezo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//
// show or enter a lesson description
//

public final class SubjectForm implements CommandListener
{
   public Lesson[] subjects;

   private Lesson draft;
   private TimetableStore store;
   private Form form = null;
   private TextField weeksField, beginField, endField, subjectField, kindField, roomField, teacherField;
   private Command  saveCommand, exitCommand, newSubjectCommand, newInputCommand, editCommand,
                    nextCommand, prevCommand, deleteCommand;

   private boolean newMode;
   private int index = 0;

   /**
    * With inputMode true, a draft lesson is entered for day and weeks. With false, stored lessons
    * are loaded for viewing, editing and deleting. The form makes itself current.
    */
   public SubjectForm(int day, String weeks, boolean inputMode)
   {
      form = new Form(Language.lookup("INPUTDATA"));
      newMode = inputMode;

      store = new TimetableStore('s');

      beginField   = new TextField(Language.lookup("BEGINTIME"), "", 4, TextField.NUMERIC);
      endField     = new TextField(Language.lookup("ENDTIME"), "", 4, TextField.NUMERIC);
      subjectField = new TextField(Language.lookup("SUBJECT"), "", 20, TextField.ANY);
      kindField    = new TextField(" " +Language.lookup("KIND")+ ":     ", "", 10, TextField.ANY);
      roomField    = new TextField(" "+Language.lookup("ROOM")+ ":    ", "", 13, TextField.ANY);
      teacherField = new TextField(" "+Language.lookup("TEACHER")+ ":  ", "", 12, TextField.ANY);

      saveCommand = new Command(Language.lookup("SAVE"), Command.SCREEN, 1);
      
      if(newMode) {
         newSubjectCommand = new Command(Language.lookup("NEWSUBJECT"), Command.SCREEN, 2);
         newInputCommand   = new Command(Language.lookup("NEWINPUT"), Command.SCREEN, 3);
         form.addCommand(newSubjectCommand);
         form.addCommand(newInputCommand);
     
         // The draft keeps the day and weeks given here; only the times and texts are read from
         // the fields on save.
         draft = new Lesson();
         draft.day = day;
         draft.weeks = weeks;
      }
      else {
         store.open();
         subjects = store.findEntries(day, weeks);
         store.close();

         // A null result means no lesson matched; the alert then returns to
         // WeekInputForm.activeForm and this form is never shown.
         if(subjects == null) {
            Alert noSubject = new Alert("", Language.lookup("NOSUBJECT"), null, AlertType.INFO);
            // The user must dismiss the alert.
            noSubject.setTimeout(Alert.FOREVER);
            TimeTableMIDlet.display.setCurrent(noSubject, WeekInputForm.activeForm);
            return;
         }

         // The weeks field exists only in view mode; its 74 characters equal the longest string
         // parseWeeks accepts.
         weeksField = new TextField(" "+Language.lookup("WEEKS")+ ": ", "", 74, TextField.ANY);
         form.append(weeksField);
         
         if(subjects.length > 1) {
            nextCommand = new Command(Language.lookup("NEXTSUBJECT"), Command.SCREEN, 2);
            prevCommand = new Command(Language.lookup("PREVSUBJECT"), Command.SCREEN, 3);
            form.addCommand(nextCommand);
            form.addCommand(prevCommand);  
         }
         deleteCommand = new Command(Language.lookup("DELETE"), Command.SCREEN, 4);
         editCommand   = new Command(Language.lookup("NEWEDIT"), Command.SCREEN, 5);
         form.addCommand(deleteCommand);
         form.addCommand(editCommand);

         // The first lesson is put into the fields before they are appended to the form.
         if(subjects != null)
            showLesson(subjects[index]);
      }
      
      form.append(beginField);
      form.append(endField);
      form.append(subjectField);
      form.append(kindField);
      form.append(roomField);
      form.append(teacherField);
      
      exitCommand = new Command(Language.lookup("EXIT"), Command.SCREEN, 6);
      form.addCommand(exitCommand);
      form.addCommand(saveCommand);

      form.setCommandListener(this);
      TimeTableMIDlet.display.setCurrent(form);
   }      


   /**
    * Returns false without touching the lesson when either time fails parseTime or begin is not
    * before end. parseTime turns "08:15" into "0815", so begin becomes 815; "815" is rejected
    * because without a colon four digits are needed.
    */
   private boolean readLesson(Lesson lesson)
   {
      StringBuffer sbBegin = new StringBuffer();
      StringBuffer sbEnd   = new StringBuffer();
      TimeFormatter parser = new TimeFormatter();
      int begin = 0, end = 0;

      try {
         // check time format
         if(parser.parseTime(beginField.getString(), sbBegin) == false || parser.parseTime(endField.getString(), sbEnd) == false)
            return false;
         begin = Integer.parseInt(sbBegin.toString());
         end   = Integer.parseInt(sbEnd.toString());

         if(begin >= end)
            return false;
      }
      catch(NumberFormatException e) {
         e.printStackTrace();
      }

      lesson.begin = begin;
      lesson.end   = end;

      lesson.subject = subjectField.getString();
      lesson.kind    = kindField.getString();
      lesson.room    = roomField.getString();
      lesson.teacher = teacherField.getString();

      return true;
   }



   /**
    * Used only in view mode, since weeksField is created only there; formatTime pads 815 to
    * "0815".
    */
   private void showLesson(Lesson lesson)
   {
      weeksField.setString(lesson.weeks);
      beginField.setString(TimeFormatter.formatTime(lesson.begin, false));
      endField.setString(TimeFormatter.formatTime(lesson.end, false));
      subjectField.setString(lesson.subject);
      kindField.setString(lesson.kind);
      roomField.setString(lesson.room);
      teacherField.setString(lesson.teacher);
   }



   /**
    * The draft's day and weeks stay as set, so a new subject reuses the earlier selection.
    */
   private void clearFields()
   {
      beginField.setString("");
      endField.setString("");
      subjectField.setString("");
      kindField.setString("");
      roomField.setString("");
      teacherField.setString("");
   }



   /**
    * Builds a shorter array without the given slot, so removing index 1 of three lessons keeps
    * those at 0 and 2; removing the only lesson leaves subjects null.
    */
   private void removeSubject(int index)
   {
      if(subjects.length > 1) {
         Lesson[] lessons = new Lesson[subjects.length - 1];
         int count = 0;
         for(int i = 0; i< subjects.length; i++) {                         // copy lessons without the removed lesson to lessons[]
            if(i != index) {
               lessons[count] = subjects[i];
               count++;
            }
         }
         subjects = lessons;
      }
      else
        subjects = null;
   }



   public final void commandAction(Command c, Displayable s)
   {
      if(c == exitCommand) {
         WeekInputForm.activeForm = null;
         TimeTableMIDlet.display.setCurrent(OptionsMenu.instance);
      }

      else if(c == saveCommand)
      {
         Lesson save;

         // Input mode saves the draft; view mode saves the lesson on screen once its weeks pass
         // parseWeeks.
         if(newMode) {
            save = draft;
         }
         else {
            save = subjects[index];
            
            // read and save weeks info
            StringBuffer sbWeeks = new StringBuffer();
            TimeFormatter parser = new TimeFormatter();

            if(parser.parseWeeks(weeksField.getString(), sbWeeks) == false) {
               new MessageAlert(TimeTableMIDlet.display, Language.lookup("ERROR"), Language.lookup("CHECKWEEK"), null, AlertType.ERROR, 1500);
               return;
            }

            save.weeks = sbWeeks.toString();
            // The normalised form is written back, so "1-3, 7" is stored and shown as
            // "01,02,03,07".
            weeksField.setString(sbWeeks.toString());
         }
         
         // read and save the subject information
         if(this.readLesson(save) == false) {
            new MessageAlert(TimeTableMIDlet.display, Language.lookup("ERROR"), Language.lookup("CHECKTIME"), null, AlertType.ERROR, 1500);
            return;
         }
         // A subject needs at least two characters.
         if(save.subject.length() < 2) {
            new MessageAlert(TimeTableMIDlet.display, Language.lookup("ERROR"), Language.lookup("SUBJECTINPUT"), null, AlertType.ERROR, 1500);
            return;
         }

         // The shared canvas is rebuilt each time the store changes.
         store.saveEntry(save);
         TimetableCanvas.instance = new TimetableCanvas();
      }
     
      else if(newMode) {

         if(c == newSubjectCommand) {
            // Only the fields are cleared; the same draft object is kept and saved again with the
            // new values.
            this.clearFields();
         }
         else if(c == newInputCommand) {
            // New input and edit both hand control to a fresh WeekInputForm; the flag passed
            // differs by mode.
            WeekInputForm inputForm = new WeekInputForm(true);
            TimeTableMIDlet.display.setCurrent(inputForm);
         }
      }
      
      else {

         if(c == nextCommand)
         {
            // Paging wraps: past the last lesson it returns to the first, and before the first to
            // the last.
            index = (index == subjects.length - 1) ? 0 : index + 1;
            this.showLesson(subjects[index]);
         }

         else if(c == prevCommand)
         {
            index = (index == 0) ? subjects.length - 1 : index - 1;
            this.showLesson(subjects[index]);
         }

         else if(c == deleteCommand)
         {
            // The record is deleted by its id first, then the canvas is rebuilt and the in-memory
            // array shrinks.
            store.deleteEntry(subjects[index].id);
            TimetableCanvas.instance = new TimetableCanvas();
            this.removeSubject(index);

            // An empty list ends the view with the same alert as the constructor; deleting the
            // last slot steps index back, so with three lessons at index 2 two remain and index
            // becomes 1.
            if(subjects  == null) {
               Alert noSubject = new Alert("", Language.lookup("NOSUBJECT"), null, AlertType.INFO);
               noSubject.setTimeout(Alert.FOREVER);
               TimeTableMIDlet.display.setCurrent(noSubject, WeekInputForm.activeForm);
               return;
            }
            else if(index == subjects.length)
               index--;

            this.showLesson(subjects[index]);

            // With one lesson left, paging is removed.
            if(subjects.length < 2) {
               form.removeCommand(nextCommand);
               form.removeCommand(prevCommand);   
            }
         }

         else if(c == editCommand)
         {
            WeekInputForm inputForm = new WeekInputForm(false);
            TimeTableMIDlet.display.setCurrent(inputForm);
         }
      }
   }
}
