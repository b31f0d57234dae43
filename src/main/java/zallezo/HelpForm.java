/*
 * Shows five help pages in one StringItem: page 0 is the about text and pages 1 to 4 are guide
 * tips. pageIndex selects the page. OK steps forward and Back steps back, and at either end they
 * leave for the options menu. On the last page, the next command is swapped for an exit command of
 * the same OK type.
 */
package zallezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form implements CommandListener
{
   private StringItem infoItem = null;
   
   private Command nextCommand, exitCommand;
   private int pageIndex = 0;
   private final String infoTitle = Language.lookup("INFOSHORT");
   private final String guideTitle = Language.lookup("GUIDE");
   private final String aboutText = Language.lookup("ABOUTTEXT");
   private final String trick1Text = Language.lookup("TRICK1");
   private final String trick2Text = Language.lookup("TRICK2");
   private final String trick3Text = Language.lookup("TRICK3");
   private final String trick4Text = Language.lookup("TRICK4");

   public HelpForm()
   {
      super(Language.lookup("INFOSHORT"));
      infoItem = new StringItem("", aboutText);
      append(infoItem);
      nextCommand = new Command(Language.lookup("CMDNEXT"), Command.OK, 0);
      exitCommand = new Command(Language.lookup("CMDEXIT"), Command.OK, 0);
      addCommand(nextCommand);
      addCommand(new Command(Language.lookup("CMDBACK"), Command.BACK, 1));
      setCommandListener(this);
   }
   
   /**
    * Only pages 0 and 1 set the title. Pages 2 to 4 can be reached only from a neighboring page,
    * so they keep the guide title set on page 1.
    */
   private void showPage()
   {
      switch(pageIndex)
      {
        case 0:
          infoItem.setText(aboutText);
          setTitle(infoTitle);
          break;
        case 1:
          infoItem.setText(trick1Text);
          setTitle(guideTitle);
          break;
        case 2:
          infoItem.setText(trick2Text);
          break;
        case 3:
          infoItem.setText(trick3Text);
          break;
        case 4:
          // The swap keeps exactly one OK command on screen; Back from page 4 swaps the two back.
          removeCommand(nextCommand);
          addCommand(exitCommand);
          infoItem.setText(trick4Text); 
          break;
      }  
   }

   public final void commandAction(Command c, Displayable d)
   {
      if (c.getCommandType() == Command.BACK)
        switch(pageIndex)
        {
          case 0:
            TimeTableMIDlet.display.setCurrent(OptionsMenu.instance);
            return;
              case 1:
          case 2:
          case 3:
             pageIndex--;
             showPage();
             break;
          case 4:
             removeCommand(exitCommand);
             addCommand(nextCommand);
             pageIndex--;
             showPage();
             break;
         }
      else if (c.getCommandType() == Command.OK)
      {
         // Next and exit share the OK type, so the page index, not the command, decides whether to
         // advance or leave.
         if (pageIndex < 4)
         {
           pageIndex++;
           showPage();
         } else if (pageIndex == 4)
           TimeTableMIDlet.display.setCurrent(OptionsMenu.instance);    
      }
   }    
}
