/*
 * Asks for weeks and a weekday, then passes both to a new SubjectForm. In input mode, the weeks
 * field takes up to 25 characters of any text and must not be empty. In edit mode, it takes a
 * number of at most two digits and may stay empty. Back returns to the options menu.
 */
package zallezo;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class WeekInputForm extends Form implements CommandListener
{
   /**
    * Only an edit-mode form sets it, and Back clears it.
    */
   public static Displayable activeForm = null;
   private boolean inputMode;
   private ChoiceGroup weekdayChoice = null;
   private TextField weekField = null;
   /**
    * Seven entries, so the selected index runs from 0 for Monday to 6 for Sunday.
    */
   private String[] weekdayNames = {Language.lookup("MO"),
      Language.lookup("TU"), Language.lookup("WE"), Language.lookup("TH"),
      Language.lookup("FR"), Language.lookup("SA"), Language.lookup("SU")};
   private String actionLabel;
   private String titleText;

   public WeekInputForm(boolean inputMode)
   {
     super("");
     this.inputMode = inputMode;
     if (this.inputMode)
     {
        titleText = Language.lookup("INPUT");
        weekField = new TextField(Language.lookup("WEEKS2"), "", 25, TextField.ANY);
        actionLabel = Language.lookup("CMDNEXT");
     }
     else
     {
        activeForm = this;
        titleText = Language.lookup("EDIT");
        weekField = new TextField(" "+Language.lookup("WEEK")+":  ", "", 2, TextField.NUMERIC);
        actionLabel = Language.lookup("SEARCH");
     }
     addCommand(new Command(actionLabel, Command.OK, 0));
     addCommand(new Command(Language.lookup("CMDBACK"), Command.BACK, 1));
     setTitle(titleText);
     weekdayChoice = new ChoiceGroup(Language.lookup("WEEKDAY"), Choice.EXCLUSIVE, weekdayNames, null);
     append(weekField);
     append(weekdayChoice);
     setCommandListener(this);
   }
   
   public final void commandAction(Command c, Displayable d)
   {
      if (c.getCommandType() == Command.OK)
       {
	  String weeks = weekField.getString();
	  StringBuffer plain = new StringBuffer();
	  TimeFormatter formatter = new TimeFormatter();
	  // Text that is not empty must pass parseWeeks, which fills plain; on failure, a 1500 ms
	  // alert shows and the form stays.
	  if (weeks.length() > 0)
	  {
	     if (formatter.parseWeeks(weeks, plain) == false)
	     {
		new MessageAlert(TimeTableMIDlet.display, Language.lookup("ERROR"), Language.lookup("CHECKWEEK"), null, AlertType.INFO, 1500);
                return;
	     }
	  }
	  else
           if (inputMode) // no week specified
	   {
             new MessageAlert(TimeTableMIDlet.display, Language.lookup("ERROR"), Language.lookup("NOWEEK"), null, AlertType.INFO, 1500);
             return;
	   }             
	  // Receives the weekday index, the text parseWeeks wrote and the mode flag.
	  new SubjectForm(weekdayChoice.getSelectedIndex(), plain.toString(), inputMode);
       }
       else if (c.getCommandType() == Command.BACK)
       {
          activeForm = null;
          TimeTableMIDlet.display.setCurrent(OptionsMenu.instance);
       } 
   }   
}
