/*
 * Startup screen run on its own thread: run shows the logo, loads stored settings, builds the
 * string table and the timetable canvas, waits 1.5 seconds, then switches to the shared timetable
 * canvas.
 */
package zallezo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{
   public SplashCanvas() {
      width = this.getWidth();
      height = this.getHeight();

      try {
         // If loading fails, logo stays null.
         logo = Image.createImage("/resources/Logo.png");       
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }


   public final void paint(Graphics g) {

      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.width, height);
      
      // Below 128 pixels of height the logo top sits at -80, from 128 to 159 at 4, otherwise
      // centred in the spare space: a height of 200 gives 40, drawn at 20.
      int dY_logo = (height < 128) ? -160 : (height < 160) ? 8 : height - 160;

      g.drawImage(logo, width / 2, dY_logo / 2, Graphics.HCENTER | Graphics.TOP);

      // paint blank area around logo

      if(dY_logo < 0)
         g.fillRect(0, 0, width, 40);
      else if(dY_logo == 8)
         g.fillRect(0, 128, width, 160 - height);
   }


   public final void run()
   {
      TimeTableMIDlet.display.setCurrent(this);

      // Settings load before the Language is built, because Language reads Colors.language.
      TimetableStore settings = new TimetableStore('c');
      
      settings.open();
      settings.loadSettings();
      settings.close();

      new Language();
      new TimetableCanvas();

      try{
         Thread.sleep(1500);
      }
      catch (InterruptedException e) {
         e.printStackTrace();
      }              
      
      TimeTableMIDlet.display.setCurrent(TimetableCanvas.instance);
   }

   private int width, height;
   private Image logo;

}
