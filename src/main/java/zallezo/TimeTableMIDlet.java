/*
 * Entry point that keeps itself and its Display in static fields used by every screen, then starts
 * the splash screen on a new thread; the lifecycle methods do nothing.
 */
package zallezo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TimeTableMIDlet extends MIDlet {

    public TimeTableMIDlet() {
        instance = this;
        try {
            display = Display.getDisplay(this);
            Thread t = new Thread(new SplashCanvas());
            t.start();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
     
    /**
     * Afterwards instance is null, so a second call would throw a NullPointerException.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    public static TimeTableMIDlet instance = null;
    public static Display display;
}
