/*
 * Lets the user choose how to jump to a day. Checking a box in a two-entry list opens an inner
 * input form: either a date picker, or a week number with a weekday. That form moves the shared
 * static CalendarHelper calendar and, on success, shows a new TimetableCanvas; Back returns here
 * through the owner's currentForm. The boxes are unchecked right after each pick, so the list
 * works as two buttons.
 */
package zallezo;

import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class DaySelectForm extends Form implements CommandListener,
 ItemStateListener
{
   /**
    * Refers to this form; the input form's Back shows it, and a successful selection sets it to
    * null.
    */
   private DaySelectForm currentForm = null;
   private final String[] formatNames = {Language.lookup("DDMMYY"), Language.lookup("WWDD")};
   private ChoiceGroup formatChoice;
   /**
    * Filled by getSelectedFlags in the same order as formatNames: date first, week second.
    */
   public boolean[] selectedFlags = {false, false};

   public DaySelectForm()
   {
      super(Language.lookup("DAYSELECT"));
      currentForm = this;
      formatChoice = new ChoiceGroup(Language.lookup("DATEFORMAT")+":", Choice.MULTIPLE, formatNames, null);
      append(formatChoice);
      
      addCommand(new Command(Language.lookup("CMDBACK"), Command.BACK, 2));
      setCommandListener(this);
      setItemStateListener(this);
   }

   public final void commandAction(Command c, Displayable d)
   {
      if (c.getCommandType() == Command.BACK)
       TimeTableMIDlet.display.setCurrent(TimetableCanvas.instance);
   }   
   
   public final void itemStateChanged(Item item)
   {
      // getSelectedFlags returns the number of checked boxes, so a change that leaves none checked
      // is ignored.
      if (item == formatChoice && formatChoice.getSelectedFlags(selectedFlags) > 0)
      {
         if (selectedFlags[0])
         {
           selectedFlags[0] = false;
           TimeTableMIDlet.display.setCurrent(new DayInputForm(true));
         }
    	 else
         {
    	    selectedFlags[1] = false;
            TimeTableMIDlet.display.setCurrent(new DayInputForm(false));
         }
         // Writes the cleared flag back, so the box shows unchecked when Back returns here.
         formatChoice.setSelectedFlags(selectedFlags);
      }     
   }
   
   /**
    * The constructor flag picks the mode: true shows a DateField, false shows a week field and a
    * Monday-to-Friday choice.
    */
   final class DayInputForm extends Form implements CommandListener
   {
       /**
        * Five entries, so indices run from 0 for Monday to 4 for Friday, the same scale
        * getWeekdayIndex uses.
        */
       private final String[] dayNames = {Language.lookup("MO"),
          Language.lookup("TU"), Language.lookup("WE"), Language.lookup("TH"),
          Language.lookup("FR")};
       private Command selectCommand;
       private Command backCommand;
       private boolean isDateMode;
       private TextField weekField;
       private ChoiceGroup weekdayChoice;
       private DateField dateField;
       private final DaySelectForm owner;
       
       public DayInputForm(boolean mode)
       {
           super(Language.lookup("DAYSELECT"));
           owner = DaySelectForm.this;
           isDateMode = mode;
           selectCommand = new Command(Language.lookup("SELECT"), Command.OK, 1);
           backCommand = new Command(Language.lookup("CMDBACK"), Command.BACK, 0);
           if (isDateMode)
           {
              dateField = new DateField(Language.lookup("SETDATE"), DateField.DATE);
              // Starts the picker at the time stored by the first CalendarHelper construction, not
              // at the date the calendar now holds.
              Date date = new Date(CalendarHelper.startTime);
              dateField.setDate(date);
              append(dateField);
           }
           else
           {
              // At most two digits, so any week from 0 to 99 can be typed before moveTo checks it.
              weekField = new TextField(" "+Language.lookup("WEEK")+":   ", "", 2, TextField.NUMERIC);
              weekdayChoice = new ChoiceGroup(Language.lookup("WEEKDAY"), Choice.EXCLUSIVE, dayNames, null);
              append(weekField);
              append(weekdayChoice);
           }
           addCommand(backCommand);
           addCommand(selectCommand);
           setCommandListener(this);
       }       
       
       public final void commandAction(Command c, Displayable d)
       {
	  if (c.getCommandType() == Command.BACK)
	   TimeTableMIDlet.display.setCurrent(owner.currentForm);
          else
           if (c.getCommandType() == Command.OK)
           {
              if (isDateMode)
              {
	         CalendarHelper.setDate(dateField.getDate());
		 owner.currentForm = null;
		 TimeTableMIDlet.display.setCurrent(new TimetableCanvas());
              }
	      else
	      {
                 String weeks = weekField.getString();
                 StringBuffer plain = new StringBuffer();
                 CalendarHelper date = null;
                 TimeFormatter formatter = new TimeFormatter();
                 // parseWeeks validates the text and fills plain, which this branch does not read.
                 // On false, a 1500 ms alert shows and the form stays.
                 if (formatter.parseWeeks(weeks, plain) == false)
                 {
                    new MessageAlert(TimeTableMIDlet.display, " "+Language.lookup("ERROR"), Language.lookup("CHECKWEEK"), null, AlertType.INFO, 1500);
                    return;
                 }
		 // The constructor fills the static calendar only while it is null, so moveTo below shifts
		 // the calendar shared by all CalendarHelper users.
		 date = new CalendarHelper();
		 // Adds the day difference from the current weekday and the week difference from the
		 // current week, then snaps to midnight. Example: from Wednesday of week 10, Friday of
		 // week 12 adds 2 days and 2 weeks. It returns false when the week exceeds the year's 52
		 // or 53.
		 if (date.moveTo(weekdayChoice.getSelectedIndex(), Integer.parseInt(weeks)))
		 {
		    owner.currentForm = null;
                    TimeTableMIDlet.display.setCurrent(new TimetableCanvas());
		    return;
                 }
              // Reached only when moveTo rejected the week.
              new MessageAlert(TimeTableMIDlet.display, " "+Language.lookup("ERROR"), Language.lookup("CHECKWEEK"), null, AlertType.INFO, 1500);
        }
       }
   }
}
}
