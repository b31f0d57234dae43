/*
 * Settings menu with one entry, which opens the language chooser; Back leaves for a fresh options
 * menu. Each screen is built anew when shown, so its titles follow the current string table.
 */
package zallezo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ConfigList extends List implements CommandListener {

   public ConfigList() {

      super(" "+Language.lookup("CONFIG"), Choice.IMPLICIT);
      this.append(Language.lookup("LANGUAGE"), null);
      this.addCommand(new Command(Language.lookup("CMDBACK"), Command.BACK, 2));
      this.setCommandListener(this);
   }


   public final void commandAction(Command c, Displayable s) {

      if(c.getCommandType() == Command.BACK) {
         TimeTableMIDlet.display.setCurrent(new OptionsMenu());
      }
      else if(c.getCommandType() == Command.SCREEN) {
         // In an implicit list a selection arrives as List.SELECT_COMMAND, whose type is SCREEN,
         // so this branch handles it; index 0 is the only entry.
         int index = this.getSelectedIndex();

         Displayable d = null;

         switch(index) {
            case 0:
               d = new LanguageList();
            default:
         }
         TimeTableMIDlet.display.setCurrent(d);
      }
   }
}
