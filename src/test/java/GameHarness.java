import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Main;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The emulator with its device set up, so that the game runs in the test's own JVM: the program's
 * own MIDlet starts it, and the test presses keys and paints frames as the phone would. The game's
 * own thread runs the race meanwhile. Each test class runs in a JVM of its own (see pom.xml).
 */
public class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_5 = 53;

    static GameMIDlet midlet;
    static RaceCanvas canvas;
    static Image screen;
    private static Main emulator;

    private static class Emulator extends Main {
        Emulator() {
            common.initDevice(new ArrayList(), selectDevicePanel.getSelectedDeviceEntry());
            updateDevice();
            // The emulator reports its errors in modal dialogs; a test has no one to close them.
            ((List) get(Message.class, "listeners")).clear();
        }
    }

    static void setUpDevice() {
        if (emulator == null) {
            emulator = new Emulator();
            screen = Image.createImage(176, 208);
        }
    }

    /** Starts the game as the phone does, on empty record stores. */
    static void startGame() throws Exception {
        setUpDevice();
        midlet = new GameMIDlet();
        deleteStores();
        resume();
    }

    static void deleteStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /** startApp, as the phone calls it: the first call makes a RaceCanvas the screen. */
    static void resume() {
        midlet.startApp();
        canvas = (RaceCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** The game's best-times record store, opened or created. */
    static RecordStore scoreStore() throws Exception {
        return RecordStore.openRecordStore((String) get(RaceCanvas.class, "SCOREBOARD_NAME"), true);
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
        }
    }

    static void paint(int frames) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < frames; i++) {
            canvas.paint(g);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Paints a frame each game tick until the condition holds; fails after 20 s. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            paint(1);
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static GameScreens screens() {
        return (GameScreens) get(canvas, "GameScreens");
    }

    static Car car(String name) {
        return (Car) get(canvas, name);
    }

    static Obstacle[] obstacles() {
        return (Obstacle[]) get(canvas, "obstacle");
    }

    static void toMainMenu() {
        midlet.setScreen(canvas);
        RaceCanvas.level = 1;
        screens().menuIndex = 0;
    }

    /** From the main menu: New game, the rider (0-2) and the difficulty (1-3), then the countdown. */
    static void startRace(int rider, int difficulty) throws InterruptedException {
        toMainMenu();
        press(FIRE);
        for (int i = 0; i < rider; i++) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 1; i < difficulty; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(6, RaceCanvas.level);
        until("the countdown", () -> (Integer) get(canvas, "raceFrame") > RaceCanvas.COUNTDOWN);
    }

    /** Moves the player (and the track with it) to a distance, as the race itself would. */
    static void moveTo(int distance) {
        RaceCanvas.distance = distance;
        car("player").setX(distance + 10);
    }

    /** Leaves no obstacle in reach: all slots inactive and far ahead, so none respawns soon. */
    static void clearTrack() {
        Obstacle[] o = obstacles();
        for (int i = 0; i < o.length; i++) {
            o[i].setup(RaceCanvas.distance + 5000, 0, 9);
            o[i].setActive(false);
        }
    }

    /** Sets the race clock, as if the race had run that many seconds. */
    static void setRaceClock(int seconds) {
        set(RaceCanvas.race, "pausedTotal", 0L);
        set(RaceCanvas.race, "startTime", System.currentTimeMillis() - seconds * 1000L);
    }

    static void assertBestTimes(int easy, String easyName, int medium, String mediumName, int hard, String hardName) {
        assertEquals(easy + easyName + " " + medium + mediumName + " " + hard + hardName,
                "" + get(GameScreens.class, "bestEasy") + get(GameScreens.class, "easyName")
                + " " + get(GameScreens.class, "bestMedium") + get(GameScreens.class, "mediumName")
                + " " + get(GameScreens.class, "bestHard") + get(GameScreens.class, "hardName"));
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
