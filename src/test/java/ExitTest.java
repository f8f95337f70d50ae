/*
 * Checks that Exit ends the MIDlet, first from the pause menu of a running race and then from the
 * main menu. The MIDlet counts as ended when the emulator's bridge returns no MIDlet context for
 * it.
 */
import org.microemu.MIDletBridge;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 7: Exit, from the pause menu or the main menu, ends the MIDlet. */
public class ExitTest extends GameHarness {

    @Test
    public void exitEndsTheMidletFromThePauseMenuAndTheMainMenu() throws Exception {
        startGame();
        startRace(1, 1);
        press(RIGHT_SOFT, UP);
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));

        // A new startGame is needed because the first MIDlet has ended. UP from row 0 wraps the
        // cursor to the last row, 5.
        startGame();
        toMainMenu();
        press(UP);
        assertEquals(5, screens().menuIndex);
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
