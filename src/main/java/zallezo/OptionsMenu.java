/*
 * Builds the implicit options list that leads from the timetable view to the input, edit,
 * configuration and help screens. The constructor stores itself in the static instance, which
 * TimetableCanvas reuses instead of building a new menu. commandAction either goes back to the
 * timetable canvas or creates a fresh screen for the chosen entry and shows it.
 */
package zallezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class OptionsMenu extends List implements CommandListener
{
  public static OptionsMenu instance = null;

  private String[] menuentries = {Language.lookup("INPUT"), Language.lookup("EDIT"), Language.lookup("CONFIG"), Language.lookup("HELP")};
  /**
   * The icons are static, so they load only while the array is still null. If an image fails to
   * load, the exception is printed and that slot and the later ones stay null; List.append accepts
   * a null image as no icon.
   */
  private static Image[] menueicons = null;

  public OptionsMenu()
  {
      // Optionsliste erzeugen

      super(" " + Language.lookup("OPTION"), List.IMPLICIT);
      instance = this;

      if (menueicons == null)
      {
       try
       {
       menueicons = new Image[menuentries.length];
       menueicons[0] = Image.createImage("/resources/Input.png");
       menueicons[1] = Image.createImage("/resources/Correction.png");
       menueicons[2] = Image.createImage("/resources/Config.png");
       menueicons[3] = Image.createImage("/resources/Help.png");
       }

       catch(Exception e)
       {
           e.printStackTrace();
       }
      }

      // The icon array was sized from menuentries, so positions line up. The entry order must
      // match the case numbers in commandAction.
      for (int i = 0; i < menuentries.length; i++)
       this.append(this.menuentries[i], menueicons[i]);

      this.addCommand(new Command(Language.lookup("CMDBACK"), Command.CANCEL, 2));
      this.setCommandListener(this);
  }

  ////////////////////////////////////////////////////////////////////
  // Commands fuer den Dialog                                       //
  ////////////////////////////////////////////////////////////////////

  public final void commandAction(Command c, Displayable d)
  {
      if (c.getCommandType() == Command.CANCEL)
      {
          TimeTableMIDlet.display.setCurrent(TimetableCanvas.instance);
          return;
      }

      // In an IMPLICIT List, selecting an item fires List.SELECT_COMMAND, whose type is SCREEN, so
      // this branch handles item choice. Entry 0 opens WeekInputForm with true for input, and
      // entry 1 opens it with false for editing.
      if (c.getCommandType() == Command.SCREEN)
      {
          Displayable displayscreen = null;
          switch(this.getSelectedIndex())
          {
           case 0:  // Eingabe
                    displayscreen = new WeekInputForm(true);
                    break;

           case 1:  // Korrektur
                    displayscreen = new WeekInputForm(false);
                    break;

           case 2:  // Config
                    displayscreen = new ConfigList();
                    break;

           case 3:  // Hilfe
                    displayscreen = new HelpForm();
                    break;
          }

          TimeTableMIDlet.display.setCurrent(displayscreen);
      }
  }
}
