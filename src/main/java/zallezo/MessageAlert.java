/*
 * Shows a message at once by building an Alert from the given title, text, image, type and timeout
 * and making it current on the given display.
 */
package zallezo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class MessageAlert
{
   public MessageAlert(Display display, String title, String text, Image image, AlertType type, int time)
   {
      alert = new Alert(title, text, image, type);
      alert.setTimeout(time);
      display.setCurrent(alert);
   }

   public Alert alert = null;
}
