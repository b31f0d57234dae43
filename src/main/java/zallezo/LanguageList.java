/*
 * Lets the user pick automatic, German, English or French, with list indexes 0 to 3 mapping to a
 * null code, "de", "en" and "fr" in Colors.language. On OK with a changed choice it persists the
 * setting, reloads the shared string table and rebuilds the timetable canvas, then returns to a
 * fresh settings menu.
 */
package zallezo;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LanguageList extends List implements CommandListener {

   private final String[]  labels = {Language.lookup("AUTO"), Language.lookup("GERMAN"), 
                                     Language.lookup("ENGLISH"), Language.lookup("FRENCH")};

   private int                selected;


   public LanguageList() {

      super(" " +Language.lookup("LANGUAGE"), Choice.EXCLUSIVE);

      for(int i = 0; i < labels.length; i++)
         this.append(labels[i], null);

      // Preselects the current setting. A null language is the automatic entry.
      if(Colors.language == null)
         selected = 0;
      else if(Colors.language.compareTo("de") == 0) 
         selected = 1;
      else if(Colors.language.compareTo("en") == 0) 
         selected = 2;
      else if(Colors.language.compareTo("fr") == 0) 
         selected = 3;

      // A code outside the three leaves selected at 0, marking the automatic entry.
      this.setSelectedIndex(selected, true);

      this.addCommand(new Command(Language.lookup("OK"), Command.OK, 1));
      this.addCommand(new Command(Language.lookup("CMDBACK"), Command.BACK, 2));
      this.setCommandListener(this);
   }


   public final void commandAction(Command c, Displayable s) {

      if(c.getCommandType() == Command.BACK) {
         TimeTableMIDlet.display.setCurrent(new ConfigList());
      }
      else if(c.getCommandType() == Command.OK) {
         if(this.getSelectedIndex() != selected) {
            switch(this.getSelectedIndex()) {
               case 0:
                  Colors.language = null;
                  break;
               case 1:
                  Colors.language = "de";
                  break;
               case 2:
                  Colors.language = "en";
                  break;
               case 3:
                  Colors.language = "fr";
                  break;
            }
           
            TimetableStore settings = new TimetableStore('c');

            // Settings are written when a fixed language is chosen or Colors.initialized is set;
            // otherwise the settings store is deleted instead of saved.
            if(Colors.language != null || Colors.initialized) {
               settings.open();
               settings.saveSettings();
               settings.close();
            }
            else {
               settings.deleteStore();
            }
          
            // The table is cleared and rebuilt before the canvas, so the new canvas is created
            // after the strings have changed.
            Language.clear();
            new Language();
            TimetableCanvas.instance = new TimetableCanvas();
         }
         // The settings menu is recreated even when nothing changed, so its texts come from the
         // current table.
         TimeTableMIDlet.display.setCurrent(new ConfigList());
      }
   }
}
