/*
 * Tests the menu screens on one game that is started once for the class and put back on the main
 * menu before each test. Each test presses keys and then reads RaceCanvas.level, the GameScreens
 * fields or painted pixels. The levels checked here are 1 for the main menu, 12 help, 13 best
 * times, 14 options and 15 about. Best times are fed in by writing records straight into the
 * game's store in the layout that addScore uses.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 6: start, main menu, help, best times, options and about. */
public class MenuJobsTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Before
    public void mainMenu() {
        toMainMenu();
    }

    @Test
    public void startShowsSplashThenFillsTheLoadingBarThenTheTitle() {
        // Level -11 is set by hand. It still holds after 25 painted frames and turns to -1 on the
        // 26th, so the splash lasts 25 paints.
        RaceCanvas.level = -11;
        paint(25);
        assertEquals(-11, RaceCanvas.level);
        paint(1);
        assertEquals(-1, RaceCanvas.level);
        // Forty frames later row 175 is red at x 80 and white at x 120, so the fill lies between
        // those points. Another 31 frames reach level 0.
        paint(40);
        assertEquals("bar filled to x 88", 0xFF0000, pixel(80, 175));
        assertEquals("bar frame still empty past it", 0xFFFFFF, pixel(120, 175));
        paint(31);
        assertEquals(0, RaceCanvas.level);
        // At level 0, FIRE and the left soft key both lead to level 1.
        press(FIRE);
        assertEquals(1, RaceCanvas.level);
        RaceCanvas.level = 0;
        press(LEFT_SOFT);
        assertEquals(1, RaceCanvas.level);
    }

    @Test
    public void mainMenuCursorWrapsAndPicksTheRow() {
        // The cursor wraps both ways: UP from row 0 goes to row 5, and DOWN from row 5 goes back
        // to row 0.
        press(UP);
        assertEquals(5, screens().menuIndex);
        press(DOWN);
        assertEquals(0, screens().menuIndex);
        // FIRE on row 3 opens Options. On row 4 the left soft key opens About, so that key also
        // selects in the main menu.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals("Options", 14, RaceCanvas.level);
        toMainMenu();
        press(DOWN, DOWN, DOWN, DOWN, LEFT_SOFT);
        assertEquals("About", 15, RaceCanvas.level);
    }

    @Test
    public void helpPagesOnAndReturnsToTheMenuOnHelp() {
        // Row 1 opens help on page 0. FIRE turns to page 1 and the left soft key to page 2, the
        // last page, where a further press changes nothing.
        press(DOWN, FIRE);
        assertEquals(12, RaceCanvas.level);
        assertEquals(0, GameScreens.helpPage);
        press(FIRE, LEFT_SOFT, LEFT_SOFT);
        assertEquals("the left soft key stops on the last page", 12, RaceCanvas.level);
        assertEquals(2, GameScreens.helpPage);
        // FIRE on the last page returns with the cursor on row 1. The right soft key does the same
        // from page 0.
        press(FIRE);
        assertEquals(1, RaceCanvas.level);
        assertEquals(1, screens().menuIndex);
        press(FIRE, RIGHT_SOFT);
        assertEquals(1, RaceCanvas.level);
        assertEquals(1, screens().menuIndex);
    }

    @Test
    public void bestTimesShowsTheStoredTimeAndNamePerDifficulty() throws Exception {
        // The records go in out of difficulty order and with no Medium entry. This shows that the
        // table places each record by its difficulty field and leaves a missing one as 0 with an
        // empty name.
        RecordStore store = scoreStore();
        addScore(store, 3, 140, "BOB");
        addScore(store, 1, 95, "ANN");
        store.closeRecordStore();
        press(DOWN, DOWN, FIRE);
        assertEquals(13, RaceCanvas.level);
        assertBestTimes(95, "ANN", 0, "", 140, "BOB");
        press(RIGHT_SOFT);
        assertEquals(1, RaceCanvas.level);
        assertEquals(2, screens().menuIndex);

        // Options, Reset Best Times: the store is wiped and the empty table shows.
        toMainMenu();
        // The first FIRE opens Options from row 3, and the second picks its first row, which
        // resets the best times. The table then shows empty in both the GameScreens fields and the
        // store.
        press(DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(13, RaceCanvas.level);
        assertBestTimes(0, "", 0, "", 0, "");
        assertEquals(0, scoreStore().getNumRecords());
    }

    @Test
    public void soundFlagFlipsAndIsReadBackByANewCanvas() {
        // The static flag is put back before a new MIDlet starts. The later check can then pass
        // only if the new canvas loads the flipped value from the store.
        boolean before = RaceCanvas.soundOn;
        press(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals(14, RaceCanvas.level);
        assertEquals(!before, RaceCanvas.soundOn);
        RaceCanvas.soundOn = before;
        midlet = new GameMIDlet();
        resume();
        assertEquals("read from its record store", !before, RaceCanvas.soundOn);

        toMainMenu();
        // UP from the first Options row wraps to its last row, Main Menu. That returns the cursor
        // to row 3 of the main menu.
        press(DOWN, DOWN, DOWN, FIRE, UP, FIRE);
        assertEquals("Main Menu row", 1, RaceCanvas.level);
        assertEquals(3, screens().menuIndex);
    }

    @Test
    public void aboutGoesBackToTheMenuOnAbout() {
        // UP twice from row 0 reaches row 4, where FIRE opens About just as the left soft key
        // does.
        press(UP, UP, FIRE);
        assertEquals(15, RaceCanvas.level);
        paint(1);
        press(RIGHT_SOFT);
        assertEquals(1, RaceCanvas.level);
        assertEquals(4, screens().menuIndex);
        // Coming back clears menuSelected. The two presses that follow open About and close it
        // again, so FIRE in About also returns to row 4.
        assertFalse(RaceCanvas.menuSelected);
        press(FIRE, FIRE);
        assertTrue(RaceCanvas.level == 1 && screens().menuIndex == 4);
    }

    /**
     * Writes one record as a difficulty int, a seconds int and a writeUTF name, which is the
     * layout the best-times table reads.
     */
    private static void addScore(RecordStore store, int difficulty, int seconds, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(difficulty);
        out.writeInt(seconds);
        out.writeUTF(name);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
    }
}
