/*
 * Plays whole races through the harness while the game's own thread runs them. startRace picks the
 * rider and difficulty from the main menu and waits out the countdown. The test then holds RIGHT,
 * places obstacles and rivals by hand, and polls static state such as RaceCanvas.level, distance
 * and raceResult. The game starts once for the class, and before each test the stores are emptied
 * and sound is switched on, so every score test begins with an empty table. Level 2 is rider
 * select, 8 difficulty select, 6 the race, 9 pause, 10 the win screen and 11 the lose screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 8 to 14: new game, the race, its endings, high scores, pause, music and the stunt finale. */
public class RaceJobsTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Before
    public void emptyScores() throws Exception {
        deleteStores();
        RaceCanvas.soundOn = true;
    }

    @Test
    public void newGamePicksRiderAndDifficultyThenCountsDown() throws Exception {
        toMainMenu();
        press(FIRE);
        // FIRE on row 0 opens rider select. Three painted frames bring the riders' slide-in to
        // step 3.
        assertEquals(2, RaceCanvas.level);
        paint(3);
        assertEquals("riders slid in", 3, screens().selectStep);
        // The rider cursor wraps: DOWN from 0 gives 1, and UP twice from 1 passes 0 and lands on
        // 2.
        press(DOWN);
        assertEquals(1, screens().selectedPlayer);
        press(UP, UP);
        assertEquals(2, screens().selectedPlayer);
        // Choosing a rider sets the player's bike colour before difficulty select opens. The right
        // soft key goes back to rider select and resets the difficulty to 1.
        press(FIRE);
        assertEquals(8, RaceCanvas.level);
        assertEquals("the blue box gives the blue bike", 2, car("player").getColour());
        press(DOWN);
        assertEquals(2, GameScreens.difficulty);
        press(RIGHT_SOFT);
        assertEquals(2, RaceCanvas.level);
        assertEquals(1, GameScreens.difficulty);
        // Rider 0 on Hard gives level 6, difficulty 3 in the LevelController, and imgLevel 2.
        press(FIRE, DOWN, DOWN, FIRE);
        assertEquals(6, RaceCanvas.level);
        assertEquals(3, RaceCanvas.race.getDifficulty());
        assertEquals(2, RaceCanvas.imgLevel);

        // RIGHT is held through the countdown, yet distance stays 0 for a full second. Distance
        // only grows once the countdown is over.
        canvas.keyPressed(RIGHT);
        Thread.sleep(1000);
        assertEquals("no one moves during 3-2-1", 0, RaceCanvas.distance);
        until("the race to move", () -> RaceCanvas.distance > 0);
        canvas.keyReleased(RIGHT);
    }

    @Test
    public void raceAcceleratesSteersBrakesAndRefuels() throws Exception {
        startRace(1, 1);
        Car player = car("player"), rival1 = car("rival1"), rival2 = car("rival2");
        Obstacle[] obstacles = obstacles();
        // Every fresh obstacle spawns ahead of the player. clearTrack then removes them all and
        // the rivals are sent 2000 ahead, so nothing blocks the player.
        for (int i = 0; i < obstacles.length; i++) {
            assertTrue("spawned ahead", obstacles[i].getX() > player.getX());
        }
        clearTrack();
        rival1.setX(player.getX() + 2000);
        rival2.setX(player.getX() + 2000);
        // The rival's x and the race clock are recorded here so the test can later show that both
        // kept moving.
        int rivalX = rival1.getX(), clock = RaceCanvas.race.getElapsedSeconds();

        canvas.keyPressed(RIGHT);
        // Holding RIGHT raises energy. Once it passes 5 the bike is moving, and UP and DOWN change
        // the lane from 1 to 0 and back.
        until("speed", () -> player.getEnergy() > 5);
        assertTrue(RaceCanvas.distance > 0);
        press(UP);
        assertEquals(0, player.getLane());
        press(DOWN);
        assertEquals(1, player.getLane());

        // A type-4 obstacle at the player's own x in lane 0 makes the move up be refused.
        obstacles[0].setup(player.getX(), 0, 4);
        press(UP);
        assertEquals("refused into a ramp", 1, player.getLane());

        GameScreens screens = screens();
        // Fuel is set to 3 and a type-2 obstacle 40 ahead in lane 1 raises it to 4. The second can
        // is placed only after pCollObstacle is back at -1 and busy is false, the state from which
        // a new hit can act again.
        screens.setFuel(3);
        obstacles[1].setup(player.getX() + 40, 1, 2);
        until("the fuel can", () -> screens.getFuel() == 4);
        until("the hit to clear", () -> RaceCanvas.pCollObstacle == -1 && !RaceCanvas.race.busy);
        obstacles[2].setup(player.getX() + 40, 1, 2);
        until("a second fuel can", () -> screens.getFuel() == 5);
        until("the rivals and the clock", () -> rival1.getX() > rivalX && RaceCanvas.race.getElapsedSeconds() > clock);

        // With RIGHT released, LEFT brakes: one press leaves energy at 5 or less and a second
        // brings it to 0. A stopped bike refuses lane changes.
        canvas.keyReleased(RIGHT);
        until("the hit to clear", () -> RaceCanvas.pCollObstacle == -1);
        press(LEFT);
        assertTrue(player.getEnergy() <= 5);
        press(LEFT);
        assertEquals(0, player.getEnergy());
        press(DOWN);
        assertEquals("refused while stopped", 1, player.getLane());
    }

    @Test
    public void pickedUpMissileIsFiredWithFiveAndStopsTheRival() throws Exception {
        startRace(1, 1);
        clearTrack();
        Car player = car("player"), rival1 = car("rival1");
        canvas.keyPressed(RIGHT);
        // A type-3 obstacle 60 ahead in the player's lane is the missile pickup, and riding into
        // it sets PlayerBonus.
        obstacles()[0].setup(player.getX() + 60, player.getLane(), 3);
        until("the gun", () -> RaceCanvas.PlayerBonus);
        canvas.keyReleased(RIGHT);
        // Rival1 is placed 100 ahead in the player's lane. KEY_5 spends the bonus and starts the
        // missile, and the hit leaves the rival with a cooldown above 0.
        rival1.setLane(player.getLane());
        rival1.setX(player.getX() + 100);
        press(KEY_5);
        assertTrue(RaceCanvas.MissileAni);
        assertFalse(RaceCanvas.PlayerBonus);
        until("the hit", () -> !RaceCanvas.MissileAni);
        assertTrue("the rival stalls", (Integer) get(rival1, "cooldown") > 0);

        // Missiles that miss: one flies off the screen, the next starts a new bullet from the
        // bike, and it ends after its ten frames even when the track keeps pace with it.
        clearTrack();
        Car rival2 = car("rival2");
        // Both rivals move one lane over and 3000 ahead, so every shot misses. PlayerBonus is set
        // by hand before each shot.
        rival1.setLane((player.getLane() + 1) % 3);
        rival2.setLane(rival1.getLane());
        rival1.setX(player.getX() + 3000);
        rival2.setX(rival1.getX());
        RaceCanvas.PlayerBonus = true;
        press(KEY_5);
        until("the miss to fly off", () -> !RaceCanvas.MissileAni);
        RaceCanvas.PlayerBonus = true;
        press(KEY_5);
        paint(1);
        assertTrue("a new bullet", (Boolean) get(get(canvas, "bullet"), "active"));
        // Twelve frames outlast the bullet even with the track moving 35 a frame. MissileAni being
        // false afterwards shows the shot ended.
        for (int i = 0; i < 12; i++) {
            moveTo(RaceCanvas.distance + 35);
            paint(1);
        }
        assertFalse("not fired again", RaceCanvas.MissileAni);

        // With the yellow rider the red bike is rival2's, and a hit stalls it all the same.
        startRace(0, 1);
        // With rider 0, only rival2 shares the player's lane, 100 ahead, so the hit must land on
        // rival2.
        clearTrack();
        car("rival1").setLane((car("player").getLane() + 1) % 3);
        car("rival2").setLane(car("player").getLane());
        car("rival2").setX(car("player").getX() + 100);
        RaceCanvas.PlayerBonus = true;
        press(KEY_5);
        until("the hit on rival2", () -> !RaceCanvas.MissileAni);
        assertTrue("rival2 stalls", (Integer) get(car("rival2"), "cooldown") > 0);
    }

    @Test
    public void finishLineGivesThePlaceThenWinOrLoseScreen() throws Exception {
        startRace(1, 1);
        clearTrack();
        // At 15000 the progress marker reads 1. At 16000 the player crosses the line ahead of both
        // rivals, which gives place 1 and the win screen.
        moveTo(15000);
        paint(1);
        assertEquals("the player's progress marker moves", 1, screens().lane1Count);
        moveTo(16000);
        until("the win screen", () -> RaceCanvas.level == 10);
        assertEquals(1, RaceCanvas.raceResult);

        startRace(1, 1);
        clearTrack();
        // With both rivals at 17000, already past the line, the player finishes third. That gives
        // raceResult 3 and the lose screen, where FIRE (Next) returns to level 1.
        car("rival1").setX(17000);
        car("rival2").setX(17000);
        moveTo(16000);
        until("the lose screen", () -> RaceCanvas.level == 11);
        assertEquals(3, RaceCanvas.raceResult);
        press(FIRE);
        assertEquals("Next", 1, RaceCanvas.level);
    }

    @Test
    public void raceIsLostBySixDamageBarsAnEmptyTankOrThreeHundredSeconds() throws Exception {
        // Results 4, 5 and 7 are losses by damage, by an empty tank and by time. Result 6, the
        // missed jump, is covered by the Hard finale test.
        for (int result = 4; result <= 7; result++) {
            if (result == 6) {
                continue;
            }
            startRace(1, 1);
            clearTrack();
            if (result == 4) {
                screens().damageLevel = 6;
            } else if (result == 5) {
                // Fuel 1 with fuelTimer at 499 lets the tank run empty within the wait, which must
                // end in result 5.
                screens().setFuel(1);
                set(canvas, "fuelTimer", 499);
            } else {
                // Setting the clock to 300 seconds reaches the time limit named by the test.
                setRaceClock(300);
            }
            until("the lose screen", () -> RaceCanvas.level == 11);
            assertEquals(result, RaceCanvas.raceResult);
        }
    }

    @Test
    public void bestFirstPlaceTimeAsksANameAndSavesIt() throws Exception {
        // An Easy win against an empty table makes Next open the name form. An empty name keeps
        // the form up, while ACE returns to the canvas on the best-times screen.
        Form form = winIn(1, 100);
        save(form, "");
        assertSame("an empty name is refused", form, current());
        save(form, "ACE");
        assertSame(canvas, current());
        assertEquals(13, RaceCanvas.level);
        assertBestTimes(100, "ACE", 0, "", 0, "");
    }

    @Test
    public void scoreStoreKeepsTheBestTimePerDifficulty() throws Exception {
        // One record is kept per difficulty. A worse time of 120 skips the form, 80 replaces ACE
        // with BEA, cancelling the Medium form stores nothing, and Hard adds the second record.
        save(winIn(1, 100), "ACE");
        assertEquals("a worse time asks nothing", null, winIn(1, 120));
        assertEquals(1, RaceCanvas.level);
        save(winIn(1, 80), "BEA");
        Form form = winIn(2, 90);
        canvas.commandAction((Command) get(canvas, "cancelCommand"), form);
        assertEquals(1, RaceCanvas.level);
        save(winIn(3, 200), "CY");
        assertBestTimes(80, "BEA", 0, "", 200, "CY");
        assertEquals("one record a difficulty", 2, scoreStore().getNumRecords());
    }

    @Test
    public void pauseStopsTheClockAndItsMenuComesBack() throws Exception {
        startRace(1, 1);
        // hideNotify, as when the phone takes the screen, pauses the race at level 9. pauseApp
        // followed by startApp keeps the same canvas instead of starting over.
        canvas.hideNotify();
        assertEquals("losing the screen pauses", 9, RaceCanvas.level);
        midlet.pauseApp();
        midlet.startApp();
        assertSame("a resume keeps the race", canvas, current());
        // From pause, Help on row 2 comes back to pause row 2 through the right soft key. Row 0
        // continues the race.
        press(DOWN, DOWN, FIRE, RIGHT_SOFT);
        assertEquals("Help comes back to pause", 9, RaceCanvas.level);
        assertEquals(2, screens().menuIndex);
        press(UP, UP, FIRE);
        assertEquals("Continue", 6, RaceCanvas.level);

        press(RIGHT_SOFT);
        assertEquals(9, RaceCanvas.level);
        // The clock is read at pause and 2.5 s pass while Best Times, Options and About each
        // return to their own pause row. After Continue the clock has moved at most one second.
        int clock = RaceCanvas.race.getElapsedSeconds();
        Thread.sleep(2500);
        press(DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals("Best Times", 3, screens().menuIndex);
        press(DOWN, FIRE, UP, FIRE);
        assertEquals("Options", 4, screens().menuIndex);
        press(DOWN, FIRE, RIGHT_SOFT);
        assertEquals("About", 5, screens().menuIndex);
        assertEquals(9, RaceCanvas.level);
        screens().menuIndex = 0;
        press(FIRE);
        assertEquals(6, RaceCanvas.level);
        assertTrue("the clock stood still", RaceCanvas.race.getElapsedSeconds() - clock <= 1);
        // From pause, row 1 starts a new game at level 2 with menuSelected cleared.
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals("New game", 2, RaceCanvas.level);
        assertFalse(RaceCanvas.menuSelected);
    }

    @Test
    public void musicPlaysInTheRaceWithSoundOnAndStopsOnPauseAndResult() throws Exception {
        // The tune is polled because it starts on the game's thread. It stops on pause, plays
        // again on Continue, follows soundOn off and on, and is stopped by the lose screen.
        startRace(1, 1);
        until("the tune", () -> SoundPlayer.sound.getState() == Sound.SOUND_PLAYING);
        press(RIGHT_SOFT);
        assertTrue(SoundPlayer.sound.getState() != Sound.SOUND_PLAYING);
        press(FIRE);
        until("the tune again", () -> SoundPlayer.sound.getState() == Sound.SOUND_PLAYING);
        RaceCanvas.soundOn = false;
        until("Sound Off", () -> SoundPlayer.sound.getState() != Sound.SOUND_PLAYING);
        RaceCanvas.soundOn = true;
        until("the tune again", () -> SoundPlayer.sound.getState() == Sound.SOUND_PLAYING);
        setRaceClock(300);
        until("the lose screen", () -> RaceCanvas.level == 11);
        assertTrue(SoundPlayer.sound.getState() != Sound.SOUND_PLAYING);
    }

    @Test
    public void mediumFinaleIsJumpedWithFiveOnTheMarker() throws Exception {
        // On Medium the finale puts type 12 at 15620 and the truck, type 13, at 15700. KEY_5 at
        // 15570 starts nitroMode, and the jump lands past the truck without the miss message.
        startRace(1, 2);
        reachFinale();
        Obstacle[] obstacles = obstacles();
        assertEquals(12, obstacles[0].getType());
        assertEquals(15620, obstacles[0].getX());
        assertEquals("the truck", 13, obstacles[1].getType());
        assertEquals(15700, obstacles[1].getX());

        moveTo(15570);
        press(KEY_5);
        assertTrue(RaceCanvas.nitroMode);
        until("the jump", () -> !RaceCanvas.nitroMode);
        assertTrue("past the truck", car("player").getX() > 15720);
        assertFalse(BikeSprite.showMissMessage);
    }

    @Test
    public void hardFinaleMissPutsTheRiderBackThenEndsTheRace() throws Exception {
        startRace(1, 3);
        reachFinale();
        assertEquals("the wall", 14, obstacles()[1].getType());
        Car player = car("player");
        // With tries set to 2, riding into the Hard wall without KEY_5 shows the miss. The player
        // is put back to 15000 with one try left and no result yet. The second race keeps the
        // tries startRace gives, and its miss ends the race with result 6.
        player.tries = 2;
        moveTo(15570);
        canvas.keyPressed(RIGHT);
        until("the miss", () -> BikeSprite.showMissMessage);
        canvas.keyReleased(RIGHT);
        until("put back", () -> RaceCanvas.distance == 15000);
        assertEquals(1, player.getTries());
        assertEquals(0, RaceCanvas.raceResult);

        startRace(1, 3);
        reachFinale();
        moveTo(15570);
        canvas.keyPressed(RIGHT);
        until("the lose screen", () -> RaceCanvas.level == 11);
        canvas.keyReleased(RIGHT);
        assertEquals("Jump unsuccessful", 6, RaceCanvas.raceResult);
    }

    /**
     * The finale is placed once a spawn reaches 14400 (see RulesTest). The wait ends when slot 1
     * holds the obstacle at 15700.
     */
    private static void reachFinale() throws InterruptedException {
        clearTrack();
        moveTo(14500);
        until("the finale", () -> obstacles()[1].getX() == 15700);
    }

    /** Wins a race in that time, then presses Next: the form when it asks for a name, else null. */
    private static Form winIn(int difficulty, int seconds) throws InterruptedException {
        startRace(1, difficulty);
        clearTrack();
        // Setting the clock before crossing the line fixes the time the win records.
        setRaceClock(seconds);
        moveTo(16000);
        until("the win screen", () -> RaceCanvas.level == 10);
        press(FIRE);
        return current() instanceof Form ? (Form) current() : null;
    }

    /**
     * Fills the form's first item, a TextField, and then sends okCommand as if it had been
     * pressed.
     */
    private static void save(Form form, String name) {
        ((TextField) form.get(0)).setString(name);
        canvas.commandAction((Command) get(canvas, "okCommand"), form);
    }

    /**
     * The Displayable shown now: the canvas, or the name form while it asks.
     */
    private static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }
}
