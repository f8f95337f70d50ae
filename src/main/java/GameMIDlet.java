import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that shows the RaceCanvas
 */
public class GameMIDlet extends MIDlet {
	private Display display; 
    
    /**
     * Runs again on each resume after pauseApp. Only the first start builds the RaceCanvas, so a
     * resume keeps the running game and its screen.
     */
    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);

            setScreen(new RaceCanvas(this));
        }
    }
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {
        notifyDestroyed(); 
        display.setCurrent(null);
    }
	public void setScreen(Displayable displayable) {
		display.setCurrent(displayable); 
	}
	public void exit() {
		destroyApp(true); 
	}

}
