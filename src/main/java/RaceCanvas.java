/*
 * Runs a three-rider lane race on a full-screen canvas, switching screens by the static level code
 * that paint, keyPressed and the run loop all read and write. A background thread ticks every
 * FRAME_DELAY ms: outside level 6 it only repaints, while in a race it counts down, recycles and
 * respawns obstacles, sets rival speeds, finds hits and collisions, moves the riders and ranks the
 * player at FINISH_LINE. Painting then resolves each rider's pending obstacle hit, draws track,
 * obstacles, cars, missile, HUD and popup, burns fuel, and plays the closing result animation that
 * moves level to 10 or 11. Hits pass between threads through the shared indexes pCollObstacle,
 * NPC1_Collision and NPC2_Collision, where -1 means none. Best times per difficulty and the sound
 * flag persist in record stores, with a name form after a first-place finish.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RaceCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * The fuel period is counted in drawn race frames (fuelTimer in drawRaceFrame), not in loop
     * ticks.
     */
    private static final int FUEL_TICKS = 500;

    /**
     * Width in pixels of the play area; used for the back buffer, the clip rectangle, full-screen
     * fills and for centring text at BACKGROUND_WIDTH / 2.
     */
    public  static final int BACKGROUND_WIDTH = 176;
    /**
     * Height in pixels of the play area, used as back buffer and clip height and as the resting
     * value of bottomBarY.
     */
    public  static final int BACKGROUND_SIZE  = 208;
    /**
     * Race length in track pixels: run compares distance against it every tick and ranks the
     * player once it is reached.
     */
    public  static final int FINISH_LINE     = 16000;

    /**
     * Milliseconds slept per loop tick, about ten ticks a second, which paces the countdown and
     * all race logic.
     */
    private static final int FRAME_DELAY = 100;

    /**
     * Record store of best times; each record is an int key, an int time in seconds and a UTF
     * name, in the order saveScore writes them.
     */
    private static final String SCOREBOARD_NAME = "DhoomScore";
    /**
     * Values of raceResult for the three places. readScore compares these same numbers, 1 to 3,
     * against the stored key, which saveScore fills with the difficulty.
     */
    private static final int    FIRST_PLACE     = 1;
    private static final int    SECOND_PLACE    = 2;
    private static final int    THIRD_PLACE     = 3;

    /**
     * The countdown is counted in run-loop ticks of FRAME_DELAY ms, so 30 ticks is about 3 s.
     */
    public  static final int  COUNTDOWN = 30;
    // ── Double buffer ─────────────────────────────────────────────────────────
    private Image backBuffer = null;
    /**
     * Created by startRace for the chosen track and released in finishRace, so it is only usable
     * while a race or its result screen is shown.
     */
    private Background background;

    /**
     * Supplies per-car ceilings and recovery rates, spawns obstacles and keeps the race clock that
     * the HUD and the 300 s limit read.
     */
    public static LevelController race;
    /**
     * Holds the same three Car objects as player, rival1 and rival2, but is reordered by lane
     * every frame for drawing, so car[0] is not necessarily the player.
     */
    private Car[] car;
    private Car player;
    private Car rival1;
    private Car rival2;
    private int[] startPos;

    public  static int    distance;               // track-scroll offset in px
    /**
     * Length of obstacle; every obstacle loop uses it as its bound, and run tests
     * obstacle[totalObstacles - 1] before respawning.
     */
    private static int    totalObstacles;

    /**
     * Base energies for the rival autopilot in run, which adds or subtracts a few units depending
     * on the gap to the player.
     */
    public  static int    NPC1_baseSpeed;
    public  static int    NPC2_baseSpeed;
    private boolean isAccelerating = false;
    /**
     * menuSelected is true while screens were reached from the pause menu, so help, scores, about
     * and options return to level 9 instead of the main menu.
     */
    public  static boolean menuSelected, isPaused, soundOn;
    public static boolean invincible = false;
    /**
     * Set by drawResultScreen on the first result frame; it stops player hits being handled in
     * updateAndDrawRacers and keeps a restarted loop from ranking the race again.
     */
    public static boolean raceEnded;

    public  int topBarY = 0;           // current height of top panel
    public  int bottomBarY = BACKGROUND_SIZE;       // current Y of bottom panel

    private Obstacle[] obstacle;
    /**
     * Index in obstacle of the player's pending hit, or -1 for none; written by the run thread and
     * also cleared or forced by painting and key handling.
     */
    public  static int    pCollObstacle = -1;
    /**
     * Same for rival1 and rival2; run also forces them to slot 1 for rival fronts between 15680
     * and 15700 on difficulty 2 or 3.
     */
    public  static int    NPC1_Collision  = -1;
    public  static int    NPC2_Collision  = -1;

    /**
     * The game-loop thread. run sets it to null and returns at the finish line; drawRaceFrame and
     * finishRace start a new one when it is null or dead.
     */
    private Thread    t;

    /**
     * Used to swap the displayed screen for the high-score form and to exit.
     */
    private GameMIDlet MIDletPTR;

    /**
     * Screen painter and shared menu state (cursor, help page, difficulty, fuel, damage), read and
     * changed by paint and the key handlers.
     */
    private GameScreens GameScreens;

    /** Outcome of the current race; 0 while still racing. */
    public  static int raceResult = 0;

    public  int tick  = 0;

    /**
     * Race frames painted since the last fuel step; reset after each step, in resetRace and in
     * finishRace.
     */
    private int fuelTimer = 0;

    /**
     * Current screen, as dispatched in paint: -11 splash, -1 loading, 0 title, 1 main menu, 2
     * rider select, 6 race, 8 difficulty, 9 pause, 10 win, 11 lose, 12 help, 13 best times, 14
     * options, 15 about.
     */
    public  static int level = -11;

    /**
     * Track index, difficulty minus 1, given to the background loader and drawer.
     */
    public  static int imgLevel;

    /** Set when the player has picked up a missile. */
    public  static boolean PlayerBonus = false;
    /**
     * True while a fired missile is in flight; drawRaceFrame animates it until it hits a rival or
     * ten frames pass.
     */
    public  static boolean MissileAni = false;
    /**
     * Cleared by updatePlayerSpeed when the player is on a type 4 hit with energy under 10; while
     * false, distance does not advance.
     */
    public  static boolean canMoveForward = true;
    /**
     * drawRaceFrame sets result 8 only while this is false; resetRace sets it true.
     */
    public  static boolean bonusGiver = false;
    /**
     * Frames spent in the non-win result animation; it decides when the closing bars start and is
     * reset on reaching level 11.
     */
    public  static int placeTimer;

    /** Race frame counter, drives the start countdown. */
    private int raceFrame;
    /**
     * Frames since the missile was fired; the flight ends when it reaches 10.
     */
    private int missileFrames;

    /**
     * The missile in flight, created on the first animated frame and set to null when the flight
     * ends or it hits.
     */
    private Bullet bullet = null;

    // ── Scoreboard UI ─────────────────────────────────────────────────────────
    private Form               hsForm;
    /**
     * OK and Cancel on the high-score form, matched by identity in commandAction.
     */
    private Command okCommand;
    private Command cancelCommand;
    private TextField          tfname;
    private boolean            startGame;
    /** Finish time of the just-finished race, in seconds */
    private int finishTime;
    /**
     * Result of findScoreRecord for the finished race, a record id to overwrite or -2 to add;
     * saveScore uses it when OK is chosen.
     */
    private int scoreRecord;

    /**
     * Text rising from the player's lane, or null; message starts a new one only when none is
     * showing.
     */
    private static String popupText   = null;

    /**
     * Stopwatch icon for the HUD, loaded once in the static initialiser and shared by all
     * instances.
     */
    private static Image clock;
    /**
     * Set as a side effect of readScore: the name in the record last found, or empty when none
     * matched.
     */
    private String name;

    private SoundPlayer gameMusic;

    /**
     * Current popup position; drawPopup lifts graphicsY by 5 px per frame.
     */
    public int graphicsX;
    public int graphicsY;

    /**
     * Set by a blocked lane change to show the bike shifted 10 px for one frame; drawRaceFrame
     * resets the offset and clears the flag.
     */
    public boolean suppressBike = false;

    /**
     * Set by key 5 in its window on difficulty 2 or 3; it changes how type 13 and 14 hits are
     * handled for the player and is cleared by resetRace.
     */
    public static boolean nitroMode;
    /**
     * Makes drawResultScreen record finishTime only on the first winning frame while the closing
     * animation keeps running.
     */
    private boolean initialFinishTime = true;

    static {
        // An IOException here is swallowed, leaving clock null.
        try {
            clock = Image.createImage("/timer.png");
        } catch (IOException e) {}
        nitroMode = false;
    }

    /**
     * Builds the form, the three cars and their shared array, the screens and level controller,
     * reads the stored sound flag, and only then starts the loop thread, because run repaints at
     * once and paint relies on GameScreens and the cars.
     */
    public RaceCanvas(GameMIDlet parent) {

        // A platform that double buffers needs no image; otherwise paint draws into backBuffer and
        // copies it to the screen in one step.
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(BACKGROUND_WIDTH, BACKGROUND_SIZE);
        }

        MIDletPTR = parent;

        //Scoreboard related
        hsForm = new Form("HighScore");
        // Names are limited to 5 characters.
        tfname = new TextField("Enter Name", "", 5, TextField.ANY);

        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        hsForm.addCommand(okCommand);
        hsForm.addCommand(cancelCommand);
        hsForm.append(tfname);
        hsForm.setCommandListener(this);

        player = new Car();
        rival1= new Car();
        rival2=  new Car();

        car = new Car[3];
        car[0]=player;
        car[1]=rival1;
        car[2]=rival2;

        GameScreens = new GameScreens(this);
        race         = new LevelController();

        startPos = new int[3];

        gameMusic = new SoundPlayer(MIDletPTR);

        // Only a stored value of 1 turns sound on.
        if (readSoundFlag() == 1) {
            soundOn = true;
        } else {
            soundOn = false;
        }

        t = new Thread(this);

        t.start();
    }

    // ── Track info strip ──────────────────────────────────────────────────────
    private void drawBackground(Graphics g) {
       // Draws the track loaded for imgLevel; background exists only once startRace has run.
       background.draw(g, imgLevel);
    }

    /**
     * Starts a rising popup at x 15 and the y of the player's lane from LaneTable. A message
     * arriving while another is showing is dropped, not queued.
     */
    private void message(String message) {
        if (popupText == null) {
            popupText   = message;
            graphicsX = 15;
            graphicsY = LaneTable.laneOffsets[player.getLane()];
        }
    }

    // ── Per-car logic & render ────────────────────────────────────────────────

    private void updateAndDrawRacers(Graphics g) {

        // ── Player ────────────────────────────────────────────────────────────
        if (pCollObstacle != -1 && !raceEnded) {
            // Resolves the player's pending hit by obstacle type each painted frame, then the
            // rivals', then draws the cars in lane order. Type 3 sets PlayerBonus before handling,
            // type 10 does nothing here, type 11 shows a popup with getTries() + 1, and other
            // types go to handleObstacle.
            switch (obstacle[pCollObstacle].getType()) {

                // Type 1 is handled as a group only when the obstacle two slots later is also type
                // 1; otherwise the hit is dropped. With a hit at index 4 and totalObstacles 6, 4 +
                // 2 < 6 fails and the index is cleared. The group call is given slots 0, 1 and 2.
                case 1:
                    if ((pCollObstacle + 2 < totalObstacles)
                            && (obstacle[pCollObstacle + 2].getType() == 1)) {
                        player.handleObstacles(obstacle[0], obstacle[1], obstacle[2], 0);
                    } else {
                        pCollObstacle = -1;
                    }
                    break;
                case 3:
                    PlayerBonus = true;
                    player.handleObstacle(obstacle[pCollObstacle], 0);
                    break;
                case 10:
                    break;
                case 11:
                    message("Stunt Picked " + (player.getTries() + 1));
                    player.handleObstacle(obstacle[pCollObstacle], 0);
                    break;
                case 13:
                case 14:

                    // In nitro mode the player is slowed with setEnergyLow and the hit handled
                    // normally; otherwise the player stops and handleBonus gets slot 1, after
                    // which a cleared index also cancels acceleration.
                    if (nitroMode) {
                        player.setEnergyLow();
                        player.handleObstacle(obstacle[pCollObstacle], 0);

                    } else {
                        player.setEnergy(0);
                        player.handleBonus(obstacle[1], 0);
                        if (pCollObstacle == -1) {
                            player.setEnergy(0);
                            isAccelerating = false;
                        }
                    }
                    break;

                default:
                    player.handleObstacle(obstacle[pCollObstacle], 0);
                    break;

            }
        } else {
            // With no pending hit, or once the race has ended, the controller's busy flag is
            // released.
            race.busy = false;
        }
        // ── NPC 1 ─────────────────────────────────────────────────────────────
        if (NPC1_Collision != -1) {
            // Rivals use the same group rule for type 1. Type 10 stops the rival, moves it back 35
            // and clears its hit at once; types 13 and 14 slow it with setEnergyLow.
            switch (obstacle[NPC1_Collision].getType()) {
                case 1:
                    if ((NPC1_Collision + 2 < totalObstacles)
                            && (obstacle[NPC1_Collision + 2].getType() == 1)) {
                        rival1.handleObstacles(obstacle[0], obstacle[1], obstacle[2], 1);
                    } else {
                        NPC1_Collision = -1;
                    }
                    break;
                case 10:
                    rival1.setEnergy(0);
                    rival1.retreat(35);

                    NPC1_Collision = -1;
                    break;
                case 13:
                case 14:
                    rival1.setEnergyLow();
                    rival1.handleObstacle(obstacle[NPC1_Collision], 1);
                    break;
                default:
                    rival1.handleObstacle(obstacle[NPC1_Collision], 1);
                    break;
            }
        }

        // ── NPC 2 ─────────────────────────────────────────────────────────────
        if (NPC2_Collision != -1) {
            switch (obstacle[NPC2_Collision].getType()) {
                case 1:
                    if ((NPC2_Collision + 2 < totalObstacles)
                            && (obstacle[NPC2_Collision + 2].getType() == 1)) {
                        rival2.handleObstacles(obstacle[0], obstacle[1], obstacle[2], 2);
                    } else {
                        NPC2_Collision = -1;
                    }
                    break;
                case 10:
                    rival2.setEnergy(0);
                    rival2.retreat(35);

                    NPC2_Collision = -1;
                    break;
                case 13:
                case 14:
                    rival2.setEnergyLow();
                    rival2.handleObstacle(obstacle[NPC2_Collision], 2);
                    break;
                default:
                    rival2.handleObstacle(obstacle[NPC2_Collision], 2);
                    break;
            }
        }

       // ── Z-order sort by lane, drawing each car once its place is fixed ───
       for (int i = 0; i < 3; i++) {

           // Swaps bring the lowest remaining lane into slot i before it is drawn, so lower lanes
           // are drawn first and higher lanes overlap them. The order stays in car across frames.
           for (int j = i + 1; j < 3; j++) {
               if (car[i].getLane()  >    car[j].getLane()) {
                   Car temp = car[i];
                   car[i] = car[j];
                   car[j] = temp;
               }
           }
            car[i].render(g, distance);
        }

        // ── Clip so riders never bleed onto the HUD ──────────────────────────
        g.setClip(0, 0, BACKGROUND_WIDTH, BACKGROUND_SIZE);
        serviceRepaints();
    }

    // ── Obstacle rendering ────────────────────────────────────────────────────

    private void drawObstacles(Graphics g) {
        // Each obstacle is drawn with the current scroll distance as its offset.
        for (int i = 0; i < totalObstacles; i++) {
            obstacle[i].draw(g, distance);
        }
    }

    // ── HUD: stopwatch ────────────────────────────────────────────────────────

    private void drawTimer(Graphics g) {
        // Draws the icon and the race time as minutes and two-digit seconds. For 125 s: 125 / 60 =
        // 2 minutes and 125 - 120 = 5 seconds, shown as 02 and 05; minutes always get one leading
        // 0.
        g.drawImage(clock, 115, 6, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFF0000);
        int elapsed = race.getElapsedSeconds();
        int intMinute = (elapsed / 60);
        int intSeconds = (elapsed - (intMinute * 60));
        String minute = "0" + String.valueOf(intMinute);
        String seconds;
        if (intSeconds < 10) {
            seconds = "0" + String.valueOf(intSeconds);
        } else {
            seconds = "" + String.valueOf(intSeconds);
        }
        g.drawString(minute, 132, 13, Graphics.TOP | Graphics.LEFT);
        g.drawString(seconds, 149, 13, Graphics.TOP | Graphics.LEFT);

        // Reaching 300 s ends a race still running as result 7, "Out of time!".
        if (raceResult == 0 && race.getElapsedSeconds() >= 300) {
            raceResult = 7;
        }
    }

    // ── HUD: popup message ────────────────────────────────────────────────────

    private void drawPopup(Graphics g) {
        // Nothing to draw when no popup is active.
        if (popupText == null) {
            return;
        }

        g.setClip(0, 0, BACKGROUND_WIDTH, BACKGROUND_SIZE);
        g.setColor(0xFF0000);
        g.drawString(popupText, graphicsX, graphicsY, Graphics.TOP | Graphics.LEFT);
        // Each frame lifts the text 5 px, and once y reaches 0 it is cleared so message can start
        // another; from y 100 this takes 20 frames.
        graphicsY -= 5;
        if (graphicsY <= 0) {
            popupText = null;
        }
    }

    // ── Screen compositors ────────────────────────────────────────────────────

    public void paint(Graphics g) {
        // Keeps the real screen so a buffered frame can be copied to it at the end.
        Graphics screen = g;
        if (backBuffer != null) {
            g = backBuffer.getGraphics();
        }
        // Levels 3 to 5 draw a blank screen with the player's bike at (120, 120); level 7 draws
        // nothing.
        switch (level) {
            case -11:
                GameScreens.drawSplash(g);
                break;
            case -1:
                GameScreens.drawLoading(g);
                break;
            case 0:
                GameScreens.drawTitle(g);
                break;
            case 1:
                GameScreens.drawMainMenu(g);
                break;
            case 2:
                GameScreens.drawPlayerSelect(g);
                break;
            case 3:
                GameScreens.drawBlank(g);
                player.renderFrame(g, 120, 120, true);
                break;
            case 4:
                GameScreens.drawBlankNext(g);
                player.renderFrame(g, 120, 120, true);
                break;
            case 5:
                GameScreens.drawBlankAlt(g);
                player.renderFrame(g, 120, 120, true);
                break;
            case 6:
                drawRaceFrame(g);
                break;
            case 7:
                break;
            case 8:
                GameScreens.drawDifficulty(g);
                break;
            case 9:
                GameScreens.drawContinueMenu(g);
                break;
            case 10:
                GameScreens.drawWin(g);
                break;
            case 11:
                GameScreens.drawLose(g);
                break;
            case 12:
                GameScreens.drawHelp(g);
                break;
            case 13:
                GameScreens.drawBestTimes(g);
                break;
            case 14:
                GameScreens.drawOptions(g);
                break;
            case 15:
                GameScreens.drawAbout(g);
                break;
            default:
                System.out.println("Page Not Found");
                break;
        }
        // g differs from screen only when backBuffer was used, so the finished frame is copied
        // once.
        if (g != screen) {
            screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void hideNotify() {
        // Leaving the display mid-race opens the pause menu with the clock stopped and music off,
        // as the pause key does; menuSelected routes sub-screens back to it.
        if (level == 6) {
            race.pauseTimer();
            gameMusic.stop();
            serviceRepaints();
            level = 9;
            menuSelected = true;
        }
    }

    public void showNotify() {
        // Repaints promptly on returning to the display.
        serviceRepaints();
    }

    private void drawRaceFrame(Graphics g) {
        // raceFrame is advanced by run, not here. During the countdown the HUD, track and cars are
        // drawn without obstacles, and the digit comes from raceFrame: 0 to 9 shows 3, 10 to 19
        // shows 2 and 20 to 29 shows 1, since COUNTDOWN / 3 is 10.
        if (raceFrame < COUNTDOWN) {
            String countdownStr;
            if      (raceFrame < COUNTDOWN / 3)      { countdownStr = "3"; }
            else if (raceFrame < COUNTDOWN / 3 * 2)  { countdownStr = "2"; }
            else                                   { countdownStr = "1"; }
            g.fillRect(0, 0, BACKGROUND_WIDTH, BACKGROUND_SIZE);

            GameScreens.drawRaceHud(g, (player.getEnergy()));
            drawBackground(g);
            GameScreens.drawDamageBars(g);
            updateAndDrawRacers(g);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(countdownStr, BACKGROUND_WIDTH / 2, 104, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (raceFrame == COUNTDOWN) {
            // The race clock restarts on the painted frame where raceFrame equals COUNTDOWN, so
            // the stopwatch starts from zero.
            race.resetTimer();
        }
        fuelTimer++;

        // Fuel is consumed every FUEL_TICKS frames; an empty tank ends the race
        if (fuelTimer == FUEL_TICKS) {
            GameScreens.decreaseFuel();
            GameScreens.drawFuelNeedle(g);
            // An empty tank sets result 5 and skips drawing this frame. fuelTimer stays at
            // FUEL_TICKS, so on later frames it passes 500, this block no longer runs and the
            // result screen takes over below.
            if (GameScreens.getFuel() == 0) {
                raceResult = 5;
                return;
            }
            fuelTimer = 0;
        }
        // Clears the play area before HUD, track, damage bars, obstacles and cars are layered on
        // in that order.
        g.fillRect(0, 0, BACKGROUND_WIDTH, BACKGROUND_SIZE);

        GameScreens.drawRaceHud(g, (player.getEnergy()));
        drawBackground(g);
        GameScreens.drawDamageBars(g);
        drawObstacles(g);
        updateAndDrawRacers(g);

        // ── Missile ───────────────────────────────────────────────────────────
        if (MissileAni && pCollObstacle == -1) {

            // The missile flies only while the player has no pending hit; it starts 34 px ahead of
            // the player in the player's lane.
            if (bullet == null) {
                bullet = new Bullet(player.getX() + 34, player.getLane());
            }

            if (bullet != null) {
                bullet.move();
                bullet.draw(g,distance);
            }

            // Checks for a rival hit, which may end the flight and null bullet before the frame
            // count below.
            updateProjectile() ;
            missileFrames++;

            // Once missileFrames reaches 10 the flight ends, its state is reset and memory is
            // collected.
            if (missileFrames >= 5) {
                if (missileFrames >= 10) {
                    missileFrames = 0;
                     bullet = null;
                    MissileAni = false;
                    System.gc();
                }
             }
            // A missile that flew off is over too, so the next one starts a new bullet.
            if (!MissileAni) {
                missileFrames = 0;
                bullet = null;
            }
        }

        // ── Progress markers ──────────────────────────────────────────────────
        GameScreens.drawPassMarkers(g, player);
        GameScreens.drawPassMarkers(g, rival1);
        GameScreens.drawPassMarkers(g, rival2);

        // A lane change blocked in keyPressed shifted the bike for exactly one frame; the offset
        // is undone here.
        if (suppressBike) {
            player.setDrawOffset(0);
            suppressBike = false;
        }

        drawTimer(g);
        drawPopup(g);
        // Result 8 can only be set while bonusGiver is false, on difficulty 2 or 3 with the front
        // (distance + 46) strictly between 15600 and 15650.
        if (!bonusGiver && (race.getDifficulty() == 2 || race.getDifficulty() == 3)
                && (distance + 46 > 15600) && (distance + 46 < 15650)) {
            raceResult = 8;
        }
        // The run loop drops t and returns at the finish line. While a result is showing, the
        // thread is restarted here so repaints keep driving the closing animation.
        if (raceResult != 0) {
            drawResultScreen(g);
            if (t == null || !t.isAlive()) {
                t = null;
                System.gc();
                t = new Thread(this);
                t.start();
            }
        }
    }
    // ── Input ─────────────────────────────────────────────────────────────────

    public void keyPressed(int keyCode) {

        // During a race, keys are ignored once a result is set. On other screens the up and down
        // codes move menu cursors, Fire and the left soft key select, and the right soft key goes
        // back.
        if (level == 6) {
            if (raceResult != 0) {
                return;
            }

            switch (keyCode) {

                case -7: //Pause Menu
                    race.pauseTimer(); //Pause Timer
                    gameMusic.stop();	//Stop Music
                    level = 9;
                    menuSelected = true;
                    break;

                case -4: //Accelerate
                case KEY_NUM6: //Right
                    // Acceleration is refused while the pending hit is type 13 or 14;
                    // updatePlayerSpeed also cancels it in that case.
                    if (pCollObstacle != -1) {
                         int type = obstacle[pCollObstacle].getType();
                         if (type == 13
                                 || type == 14) return;}
                        isAccelerating = true;
                        isPaused = false;
                    break;

                case -3: //Decelerate
                case KEY_NUM4: //Left
                    // Braking is ignored during any hit. Otherwise energy drops to 5 if above it,
                    // or to 0, so two presses from speed stop the bike.
                    if (pCollObstacle != -1) {
                        return;
                    }
                    if (player.getEnergy() > 5) {
                        player.setEnergy(5);
                    } else {
                        player.setEnergy(0);
                    }
                    break;

                case -2: //Lower lane
                case KEY_NUM8: //Down
                    // A stopped bike cannot change lanes. A change is also allowed during a type
                    // 10 hit, and it always clears the pending hit.
                    if (player.getEnergy()== 0) { return; }

                    if (pCollObstacle == -1 || (pCollObstacle != -1 && obstacle[pCollObstacle].getType() == 10)) {
                        int j;
                        // Looks for a type 4 or 10 obstacle that would touch the player in lane +
                        // 1 at the current energy; if one does, the bike is only nudged 10 px for
                        // a frame and stays in its lane.
                        for (j = 0; j < totalObstacles; j++) {
                            int type = obstacle[j].getType();
                            if ((type == 4 || type == 10) && obstacle[j].collides(player.getX(), player.getLane() + 1, player.getEnergy())) {
                                suppressBike = true;
                                player.setDrawOffset(10);
                                break;
                            }
                        }
                        // j equals totalObstacles only when the scan found nothing. After moving,
                        // a rival in the new lane within 46 px either way sends the player back:
                        // player X 1000, rival X 1040 gives 1046 >= 1040 and 1000 <= 1086, so the
                        // move is undone.
                        if (j == totalObstacles) {
                             player.moveRight();
                            boolean hit1 = (player.getLane() == rival1.getLane() && (player.getX() + 46 >= rival1.getX()) && (player.getX() <= rival1.getX() + 46));
                            boolean hit2 = (player.getLane() == rival2.getLane() && (player.getX() + 46 >= rival2.getX()) && (player.getX() <= rival2.getX() + 46));
                            if (hit1 || hit2) {
                                player.moveLeft();
                            }
                        }
                        pCollObstacle = -1;
                    }
                    break;

                case -1: //Upper lane
                case KEY_NUM2: //Up
                    if (player.getEnergy() == 0) {return;}

                    // Mirror of the down key for lane - 1, using moveLeft to change lane and
                    // moveRight to undo it.
                    if (pCollObstacle == -1 || (pCollObstacle != -1 && obstacle[pCollObstacle].getType() == 10)) {
                        int i;
                        for (i = 0; i < totalObstacles; i++) {
                            int type = obstacle[i].getType();
                            if ((type == 4 || type == 10) && obstacle[i].collides(player.getX(), player.getLane() - 1, player.getEnergy())) {
                                suppressBike = true;
                                player.setDrawOffset(-10);
                                break;
                            }
                        }
                        if (i == totalObstacles) {
                              player.moveLeft();

                            boolean hit1 = (player.getLane() == rival1.getLane() && (player.getX() + 46 >= rival1.getX()) && (player.getX() <= rival1.getX() + 46));
                            boolean hit2 = (player.getLane() == rival2.getLane() && (player.getX() + 46 >= rival2.getX()) && (player.getX() <= rival2.getX() + 46));

                            if (hit1 || hit2) {
                                player.moveRight();
                            }
                        }
                        pCollObstacle = -1;
                    }
                    break;

                // Key 5 fires a held missile. Otherwise, on difficulty 2 or 3 with tries above 0
                // and the front (distance + 46) strictly between 15600 and 15650, it sets
                // nitroMode and forces obstacle slot 1 as the current hit.
                case KEY_NUM5:
                    // Fire the missile if one was picked up, otherwise trigger nitro near the jump
                     if (PlayerBonus){
                        // Firing consumes the pickup; drawRaceFrame creates the bullet on the next
                        // frame with no pending hit.
                        MissileAni = true;
                        PlayerBonus = false;
                        player.renderer.setRiderPose(9);
                        serviceRepaints();
                    } else {
                        int currentPosition = distance + 46;

                        if ((player.getTries() > 0)
                                && (race.getDifficulty() == 2 || race.getDifficulty() == 3)
                                && (currentPosition > 15600)
                                && (currentPosition < 15650))
                        {
                           nitroMode = true;
                            pCollObstacle = 1;
                        }
                    }
                    break;

                default:
                    break;
            }

        } // end if (level == 6)

        else if (keyCode == -2) {

            // The cursor wraps. Main menu runs 0–5, rider 0–2, difficulty 1–3, pause 0–6 and
            // options 0–2. animTick is reset on every move.
            if (level == 1) {              // Main menu
                if (GameScreens.menuIndex < 5) { GameScreens.menuIndex++; GameScreens.animTick = 0; }
                else                { GameScreens.menuIndex = 0; GameScreens.animTick = 0; }

            } else if (level == 2) {       // Player select
                if (GameScreens.selectedPlayer < 2) { GameScreens.selectedPlayer++; GameScreens.animTick = 0; }
                else                { GameScreens.selectedPlayer = 0; GameScreens.animTick = 0; }

            } else if (level == 8) {       // Difficulty
                if (GameScreens.difficulty < 3) {
                  GameScreens.difficulty++;
                  GameScreens.animTick = 0;

                } else {
                     GameScreens.animTick = 0;
                    GameScreens.difficulty = 1;
                }

            } else if (level == 9) {       // Pause menu
                if (GameScreens.menuIndex < 6) { GameScreens.menuIndex++; GameScreens.animTick = 0; }
                else                { GameScreens.menuIndex = 0; GameScreens.animTick = 0; }

            } else if (level == 14) {      // Options
                if (GameScreens.menuIndex < 2) { GameScreens.menuIndex++; GameScreens.animTick = 0; }
                else                { GameScreens.menuIndex = 0; GameScreens.animTick = 0; }
            }

        } else if (keyCode == -1) {
            if (level == 1) {
                if (GameScreens.menuIndex > 0) { GameScreens.menuIndex--; GameScreens.animTick = 0; }
                else               { GameScreens.menuIndex = 5; GameScreens.animTick = 0; }

            } else if (level == 2) {
                if (GameScreens.selectedPlayer > 0) { GameScreens.selectedPlayer--; GameScreens.animTick = 0; }
                else               { GameScreens.selectedPlayer = 2; GameScreens.animTick = 0; }

            } else if (level == 8) {
                if (GameScreens.difficulty > 1) {
                     GameScreens.animTick = 0;
                    GameScreens.difficulty--;
                } else {
                   GameScreens.animTick = 0;
                   GameScreens.difficulty = 3;
                }

            } else if (level == 9) {       // Pause menu
                if (GameScreens.menuIndex > 0) { GameScreens.menuIndex--; GameScreens.animTick = 0; }
                else               { GameScreens.menuIndex = 6; GameScreens.animTick = 0; }

            } else if (level == 14) {      // Options
                if (GameScreens.menuIndex > 0) { GameScreens.menuIndex--; GameScreens.animTick = 0; }
                else               { GameScreens.menuIndex = 2; GameScreens.animTick = 0; }
            }

        } else if (keyCode == -5 || keyCode == 32) { // Fire or Space

            // Fire on the title stops the music and opens the main menu.
            if (level == 0) {
                gameMusic.stop();

                GameScreens.selectStep = 0;
                level     = 1;

            } else if (level == 1) {
                // Main-menu items 0 to 5 open rider select, help, best times, options, about, or
                // exit; menuIndex is then reset to 0 for whichever screen opens next.
                switch (GameScreens.menuIndex) {
                    case 0:
                        level   = 2;
                        menuSelected = false;
                        break;
                    case 1:
                        GameScreens.helpPage = 0;
                        level           = 12;
                        break;
                    case 2:
                        refreshScoreboard();
                        level = 13;
                        break;
                    case 3:
                        level = 14;
                        break;
                    case 4:
                        level = 15;
                        break;
                    case 5:
                        gameMusic.stop();
                        MIDletPTR.exit();
                        break;

                }
                GameScreens.selectStep = 0;
                GameScreens.menuIndex = 0;
                GameScreens.animTick = 0;
            } else if (level == 9) {
                // Pause items are the main items shifted by one, with item 0 resuming the race and
                // its clock; item 1 starts over at rider select with menuSelected cleared.
                switch (GameScreens.menuIndex) {
                    case 0:
                        race.resumeTimer();
                        level = 6;
                        break;
                    case 1:
                        level   = 2;
                        menuSelected = false;
                        break;
                    case 2:
                        GameScreens.helpPage = 0;
                        level            = 12;
                        break;
                    case 3:
                        refreshScoreboard();
                        level = 13;
                        break;
                    case 4:
                        level = 14;
                        break;
                    case 5:
                        level = 15;
                        break;
                    case 6:
                        gameMusic.stop();
                        MIDletPTR.exit();
                        break;

                }
                GameScreens.selectStep = 0;
                GameScreens.menuIndex = 0;
                GameScreens.animTick = 0;
            } else if (level == 2) {

                // startPos holds the colours of player, rival1 and rival2. It must be set
                // before resetRace, which passes it to Car.init.
                switch (GameScreens.selectedPlayer) {
                    case 0:
                      startPos[0] = 3;
                        startPos[1] = 2;
                        startPos[2] = 1;
                        resetRace();
                        level = 8;
                        break;
                    case 1:
                      startPos[0] = 1;
                        startPos[1] = 2;
                        startPos[2] = 3;
                        resetRace();
                        level = 8;
                        break;
                    case 2:
                   startPos[0] = 2;
                        startPos[1] = 1;
                        startPos[2] = 3;
                        resetRace();
                        level = 8;
                        break;
                }

                GameScreens.selectStep = 0;
            } else if (level == 3) {
                // Levels 3 to 5 lead to level 7, which paint leaves blank; the back key returns
                // from there to rider select.
                level = 7;
            } else if (level == 4) {
                level = 7;
            } else if (level == 5) {
                level = 7;
            } else if (level == 8) {
                // Confirming the difficulty loads the track and enters the race.
                startRace();
            } else if (level == 10) {
                // From the win screen, finishRace chooses between high-score entry and the main
                // menu.
                finishRace();
            } else if (level == 11) {
                level = 1;
            } else if (level == 12) {
                // Fire turns the three help pages, 0 to 2, and after the last returns to the menu
                // it came from with the cursor back on the help item: 2 in the pause menu, 1 in
                // the main menu.
                if (GameScreens.helpPage < 2) {
                    GameScreens.helpPage++;
                     GameScreens.animTick = 0;
                } else {

                    GameScreens.animTick = 0;

                    if (menuSelected) {
                        GameScreens.menuIndex  = 2;
                        level = 9;
                    } else {
                        GameScreens.menuIndex  = 1;
                        level = 1;
                    }
                }
            } else if (level == 13) {
                // Leaving best times puts the cursor back on that item: 3 in the pause menu, 2 in
                // the main menu. About does the same with 5 and 4.
                GameScreens.animTick = 0;
                if (menuSelected) {
                    GameScreens.menuIndex  = 3;
                    level = 9;
                } else {
                    GameScreens.menuIndex  = 2;
                    level = 1;
                }
            } else if (level == 14) {
                optionsSelect();
            } else if (level == 15) {
                GameScreens.animTick = 0;
                if (menuSelected) {
                    GameScreens.menuIndex = 5;
                    level    = 9;
                } else {
                    GameScreens.menuIndex = 4;
                    level    = 1;
                }

            }

        } else if (keyCode == -7) { // Right soft key: back
             // Back from help, best times and about returns to the originating menu with the
             // cursor on the item used, as Fire does at the end of those screens.
             if (level == 12) {
                if (menuSelected) {
                    GameScreens.menuIndex  = 2;
                    level = 9;
                } else {
                    GameScreens.menuIndex  = 1;
                    level = 1;
                }
                GameScreens.animTick = 0;
            } else if (level == 13) {
                GameScreens.animTick = 0;
                if (menuSelected) {
                    GameScreens.menuIndex  = 3;
                    level = 9;
                } else {
                    GameScreens.menuIndex  = 2;
                    level = 1;
                }
            } else if (level == 15) {
                GameScreens.animTick = 0;
                if (menuSelected) {
                    GameScreens.menuIndex  = 5;
                    level = 9;
                } else {
                    GameScreens.menuIndex  = 4;
                    level = 1;
                }
            } else if (level == 2) {
                level           = 1;
                GameScreens.menuIndex = 0;
            } else if (level == 3) {
                level = 2;
            } else if (level == 4) {
                level = 2;
            } else if (level == 5) {
                level = 2;
            } else if (level == 7) {
                if (GameScreens.selectedPlayer == 0) {
                    level = 2;
                } else if (GameScreens.selectedPlayer == 1) {
                    level = 2;
                } else if (GameScreens.selectedPlayer == 2) {
                    level = 2;
                }
            } else if (level == 8) {
                // Back from difficulty returns to rider select and resets the difficulty to 1.
                level           = 2;

                 GameScreens.difficulty   = 1;
            }
        } else if (keyCode == -6) { // Left soft key: select

            // The left soft key repeats the Fire actions, except that on the title it does not
            // stop the music, on help it only turns pages, and on best times and about it does
            // nothing, so those screens are left with Fire or back.
            if (level == 0) {
                GameScreens.selectStep = 0;
                level = 1;
            } else if (level == 1) {
                switch (GameScreens.menuIndex) {
                    case 0:
                        level   = 2;
                        menuSelected = false;
                        break;
                    case 1:
                        GameScreens.helpPage = 0;
                        level           = 12;
                        break;
                    case 2:
                        refreshScoreboard();
                        level = 13;
                        break;
                    case 3:
                        level = 14;
                        break;
                    case 4:
                        level = 15;
                        break;
                    case 5:
                        gameMusic.stop();
                        MIDletPTR.exit();
                        break;
                }
                GameScreens.selectStep = 0;
                GameScreens.menuIndex = 0;
                GameScreens.animTick = 0;
            } else if (level == 9) {
                switch (GameScreens.menuIndex) {
                    case 0:
                        race.resumeTimer();
                        level = 6;
                        break;
                    case 1:
                        level   = 2;
                        menuSelected = false;
                        break;
                    case 2:
                        GameScreens.helpPage = 0;
                        level            = 12;
                        break;
                    case 3:
                        refreshScoreboard();
                        level = 13;
                        break;
                    case 4:
                        level = 14;
                        break;
                    case 5:
                        level = 15;
                        break;
                    case 6:
                        gameMusic.stop();
                        MIDletPTR.exit();
                        break;
                }
                GameScreens.selectStep = 0;
                GameScreens.menuIndex = 0;
                GameScreens.animTick = 0;
            } else if (level == 2) {
                switch (GameScreens.selectedPlayer) {
                    case 0:
                        startPos[0] = 3;
                        startPos[1] = 2;
                        startPos[2] = 1;
                        resetRace();
                        level = 8;
                        break;
                    case 1:
                        startPos[0] = 1;
                        startPos[1] = 2;
                        startPos[2] = 3;
                        resetRace();
                        level = 8;
                        break;
                    case 2:
                        startPos[0] = 2;
                        startPos[1] = 1;
                        startPos[2] = 3;
                        resetRace();
                        level = 8;
                        break;
                }
                GameScreens.selectStep = 0;
            } else if (level == 12) {
                if (GameScreens.helpPage < 2) {
                    GameScreens.helpPage++;
                    GameScreens.animTick = 0;
                }
            } else if (level == 3) {
                level = 7;
            } else if (level == 4) {
                level = 7;
            } else if (level == 5) {
                level = 7;
            } else if (level == 14) {
                optionsSelect();
            } else if (level == 8) {
                startRace();
            } else if (level == 11) {
                level = 1;
            } else if (level == 10) {
                finishRace();
            }
        }
    }

    /** Handles a selection on the options screen. */
    private void optionsSelect() {
        // Item 0 wipes all best times and shows the emptied table; item 1 flips sound and stores
        // it, and the run loop plays or stops music from soundOn each race tick; item 2 returns to
        // the originating menu with the cursor on options, 4 in pause or 3 in main.
        GameScreens.animTick = 0;
        switch (GameScreens.menuIndex) {
            case 0:
                clearScores();
                level = 13;
                break;
            case 1:
                if (soundOn) {
                    soundOn = false;
                    writeSoundFlag(0);
                } else {
                    soundOn = true;
                    writeSoundFlag(1);
                }
                break;
            case 2:
                if (menuSelected) {
                    GameScreens.menuIndex = 4;
                    level    = 9;
                } else {
                    GameScreens.menuIndex = 3;
                    level    = 1;
                }
                break;
        }
    }

    /** Loads the chosen track and starts the race. */
    private void startRace() {
        // difficulty runs 1 to 3, giving imgLevel 0 to 2. race.start must come before the threshold and
        // level-value reads.
        imgLevel = (GameScreens.difficulty - 1);
        background = new Background(this);
        background.loadBackground(imgLevel);

        race.start(GameScreens.difficulty);

        player.setCeiling(race.getCeiling(0));
         rival1.setCeiling(race.getCeiling(1));
        rival2.setCeiling(race.getCeiling(2));
        player.setRecoveryRate(race.getRecoveryRate(0));
         rival1.setRecoveryRate(race.getRecoveryRate(1));
        rival2.setRecoveryRate(race.getRecoveryRate(2));
        race.setCars(player, rival1, rival2);

        // The obstacle array is rebuilt to the track's count each race and filled from the current
        // distance, which resetRace set to 0.
        totalObstacles = race.getObstacleCount();
        obstacle    = new Obstacle[totalObstacles];
        for (int i = 0; i < totalObstacles; i++) {
            obstacle[i] = new Obstacle();
        }
        race.spawnObstacles(distance, obstacle);

        // level becomes 6 only after obstacle is filled, since run and drawRaceFrame index
        // obstacle as soon as level is 6.
        level         = 6;
        GameScreens.selectedPlayer = 0;
    }

    /** Leaves the result screen, offering high-score entry after a win. */
    private void finishRace() {
        if (raceResult != 0) {
            // Looks up the stored best for this difficulty; only a first place whose time beats
            // it, or with none stored, opens the name form. level stays 10 while the form is up
            // and commandAction sets it later.
            scoreRecord = findScoreRecord(race.getDifficulty(), finishTime);
            if ((scoreRecord != -1) && (raceResult == FIRST_PLACE)) {
                try {
                    tfname.setString("");
                    MIDletPTR.setScreen(hsForm);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Hey Exception on High Score Entry");
                }
            } else {
                level = 1;
            }
        }
        // Resets screen state, track scroll and fuel count, restarts the loop thread if it ended
        // at the finish line, and frees the track images; startRace builds a new Background next
        // time.
        GameScreens.reset();
        background.reset();

        fuelTimer      = 0;

        if (!t.isAlive()) {
            t = null;
            System.gc();
            t = new Thread(this);
            t.start();
        }
        background.releaseImages();
    }

    public void keyReleased(int key) {
        // Releasing the accelerate key lets updatePlayerSpeed drain energy again.
        if ((key == -4) || (key == KEY_NUM6)) {
            isAccelerating = false;
        }
    }
    // ── Race initialisation ───────────────────────────────────────────────────

    private void resetRace() {

       // Called on rider select before the difficulty is chosen, so everything an earlier race
       // left behind (distance, result, hits, missile, flags and counters) is cleared before
       // startRace loads a track.
       player.init(startPos[0], 1, 10, 1);

        rival1.init( startPos[1], 2, 10, 2);

        rival2.init( startPos[2], 3, 10, 0);

        raceFrame           = 0;
        distance = 0;
        raceResult       = 0;
        missileFrames = 0;
        startGame     = true;
        PlayerBonus     = false;
        MissileAni = false;
        GameScreens.reset();
        topBarY   = 0;
        bottomBarY = BACKGROUND_SIZE;
        nitroMode     = false;
        isAccelerating= false;
        canMoveForward  = true;
        // With bonusGiver true the result-8 check in drawRaceFrame cannot fire.
        bonusGiver      = true;
        initialFinishTime   = true;
        raceEnded     = false;
        menuSelected         = false;
        isPaused       = false;
        pCollObstacle     = -1;
        NPC1_Collision     = -1;
        NPC2_Collision     = -1;
        tick          = 0;
        fuelTimer     = 0;
        missileFrames     = 0;
    }
    // ── Game loop ─────────────────────────────────────────────────────────────

    public void run() {

        while (true) {

            // Sleeps first, so each pass is one tick about FRAME_DELAY apart; outside the race
            // screen it only keeps the display repainting.
            try { Thread.sleep(FRAME_DELAY); } catch (Exception e) {}

            if (level != 6) {
                repaint();
                continue;
            }

            // ── Active race ───────────────────────────────────────────────────
            if ((level == 6) && (soundOn)) {
                // Music follows soundOn on every race tick, so a change made in options takes
                // effect once the race resumes.
                gameMusic.play();

            } else {
                gameMusic.stop();
            }

            // raceFrame counts ticks from resetRace; ticks 1 to 29 only repaint, and drawRaceFrame
            // shows the countdown from the same counter.
            raceFrame++;

            // Countdown phase
            if (raceFrame < COUNTDOWN) {
                repaint();
                continue;
            }

            // ── Recycle off-screen obstacles ──────────────────────────────────
            for (int k = 0; k < totalObstacles; k++) {
                // Obstacles more than 100 px behind the player are switched off; when
                // race.isBehind reports the last slot passed, a new set is spawned into the same
                // array.
                if (player.getX()- obstacle[k].getX() > 100) {
                    obstacle[k].setActive(false);
                }
            }

            if (race.isBehind(distance, obstacle[totalObstacles - 1])) {
                race.spawnObstacles(distance, obstacle);
            }

            // ── NPC1 auto-pilot speed ──────────────────────────────────────────
            if ((rival1.getX() - player.getX()) > 100) {
                // Rival speed follows the gap: more than 100 px ahead of the player it runs at
                // base - 4, behind the player at base + 2, otherwise at base. Falling over 100 px
                // behind also drops its pending hit. rival2 gets base + 4 when behind.
                rival1.setEnergy(NPC1_baseSpeed - 4);
            } else if (player.getX() > rival1.getX()) {
                if ((player.getX() - rival1.getX()) > 100) {
                    NPC1_Collision = -1;
                }
                rival1.setEnergy(NPC1_baseSpeed + 2);
            } else {
                rival1.setEnergy(NPC1_baseSpeed);
            }

            // ── NPC2 auto-pilot speed ──────────────────────────────────────────
            if ((rival2.getX() - player.getX()) > 100) {
                rival2.setEnergy(NPC2_baseSpeed - 4);
            } else if (player.getX() > rival2.getX()) {
                if ((player.getX() - rival2.getX()) > 100) {
                    NPC2_Collision = -1;
                }
                rival2.setEnergy(NPC2_baseSpeed +4) ;
            } else {
                rival2.setEnergy(NPC2_baseSpeed);
            }

            // ── Finish line: place is 3 minus the rivals left behind ─────────
             if ((distance >= FINISH_LINE) && (!raceEnded)) {
                // For example rival1 behind and rival2 ahead gives rank 2. raceEnded, set by
                // drawResultScreen, keeps a restarted loop from ranking again.
                int rank = 3;
                 if (rival1.getX()  < player.getX()) { rank--; }
                 if (rival2.getX()< player.getX()) { rank--; }
                   raceResult   = rank;
                t = null;
                repaint();
                return;
                }

            // Hits are found before speeds change, and the player moves before the rivals, whose
            // steering runs only while no rider has a pending hit.
            race.tick();
            checkObstacleHits();
            checkRacerCollisions();
            updatePlayerSpeed();
            if ((pCollObstacle == -1)
                    && (NPC1_Collision == -1)
                    && (NPC2_Collision == -1)) {
              steerRivals();
            }

            rival1.advance();
            rival2.advance();

            int rival1Front = rival1.getX() + 46;
            // On difficulty 2 or 3 a rival whose front (X + 46) is strictly between 15680 and
            // 15700 gets slot 1 as its hit, handled in updateAndDrawRacers by that slot's type.
            if (((race.getDifficulty() == 2)
                    || (race.getDifficulty() == 3))
                    && (rival1Front > 15680)
                    && (rival1Front < 15700)) { NPC1_Collision = 1; }

            int rival2Front = rival2.getX() + 46;
            if (((race.getDifficulty() == 2)
                    || (race.getDifficulty() == 3))
                    && (rival2Front > 15680)
                    && (rival2Front < 15700)) { NPC2_Collision = 1; }

            repaint();

        } // end while(true)
    }

    private void checkObstacleHits() {

          // Player vs Obstacles
        // Each hit is kept in a local, as the paint thread may clear the shared index meanwhile.
        if (pCollObstacle == -1) {
            // Only a car with no pending hit looks for a new one. For the player, hit types other
            // than 10, 13 and 14 go to race.update; those three just stop the bike.
            int hit = findObstacleAt(player);
            pCollObstacle = hit;
            if (hit != -1) {
                int obsType = obstacle[hit].getType();
                if (obsType != 10 && obsType != 13 && obsType != 14) {
                    race.update(player, obsType, GameScreens);
                } else {
                    player.setEnergy(0);
                }
            }
        }
        // NPC1 vs Obstacles (missile pickups ignored)
        if (NPC1_Collision == -1) {
            int hit = findObstacleAt(rival1);
            NPC1_Collision = hit;
            if (hit != -1 && obstacle[hit].getType() == 3) {
                NPC1_Collision=-1;
            }
        }

        // NPC2 vs Obstacles (missile pickups ignored)
        if (NPC2_Collision == -1) {
            int hit = findObstacleAt(rival2);
            NPC2_Collision = hit;
            if (hit != -1 && obstacle[hit].getType() == 3) {
                NPC2_Collision=-1;
            }
        }

    }

    /**
     * Returns the index of the first obstacle in array order that the car touches, or -1 for none.
     * Type 12 never counts. Types 13 and 14 count only for a car whose getRacerId() is 1.
     */
    private int findObstacleAt(Car racer) {

        for (int i = 0; i < totalObstacles; i++) {
            int type = obstacle[i].getType();
            if (type == 12){
                continue;
            }

            if ((racer.getRacerId() != 1) && ((type == 13 || type == 14))) {
                continue;
            }

            if (obstacle[i].collides(racer.getX(), racer.getLane(), racer.getEnergy())) { return i; }
        }
        return -1;
    }

    private void checkRacerCollisions() {

        //player with NPC1 or NPC2
        if (player.collides(rival1.getX(), rival1.getLane()) && !invincible) {
            // Each pair is tested from both sides, as collides asks one car about the other's
            // position; whichever car reports contact stops. invincible exempts only pairs with
            // the player.
            player.setEnergy(0);

        }
        if (player.collides(rival2.getX(), rival2.getLane())&& !invincible) {
            player.setEnergy(0);

        }
        //NPC1 or NPC2 with player
        if (rival1.collides(player.getX(), player.getLane())&& !invincible) {
            rival1.setEnergy(0);

        }

        if (rival2.collides(player.getX(), player.getLane())&& !invincible) {
            rival2.setEnergy(0);

        }
        //NPC1 with NPC2
        if (rival1.collides(rival2.getX(), rival2.getLane())) {
            rival1.setEnergy(0);

        }
        if (rival2.collides(rival1.getX(), rival1.getLane())) {
            rival2.setEnergy(0);

        }
    }

    private void updateProjectile() {
        // Called only while bullet is non-null. At most one rival is hit per frame, rival1 first;
        // a hit starts that rival's cooldown and ends the flight at once.
        if (bullet.checkHit(rival1)) {
            rival1.startCooldown();

            missileFrames = 0;
            bullet.setActive(false);

            bullet = null;

            MissileAni = false;
        } else
        if (bullet.checkHit(rival2)) {
            rival2.startCooldown();
            missileFrames = 0;
            bullet.setActive(false);
            bullet = null;

            MissileAni = false;
        }
    }

    /**
     * noBlocker is true only when no type 10 exists in the set. rival1 is kept within 80 px
     * behind the player, and rival2 within 200.
     */
    private void steerRivals() {
        boolean noBlocker = false;
        int n = 0;
        // n stops at the first type 10, so noBlocker needs the whole scan to finish.
        for (n = 0; n < totalObstacles; n++) {
            if (obstacle[n].getType() == 10) {
                break;
            }
        }
        if (n == totalObstacles) {
            noBlocker = true;
        }
        // Example: player X 1000 and rival1 X 900 give a gap of 100, not under 80, so rival1 is
        // placed at 920 in lane 0; rival2 at 900 is within 200 and steers normally.
        if (player.getX() -  rival1.getX() < 80) {
            avoidObstacles( rival1);
            if (noBlocker) {
                race.avoidCar( rival1);
            }
        } else {
             rival1.setX(player.getX() - 80);
             rival1.setLane(0);
        }
        if (player.getX() - rival2.getX()  < 200) {
            avoidObstacles(rival2);
            if (noBlocker) {
                race.avoidCar(rival2);
            }
        } else {
             rival2.setX(player.getX() - 200);
             rival2.setLane(2);
        }
    }

    private void  avoidObstacles(Car racer) {

        for (int i = 0; i < totalObstacles; i++) {
            // Type 7 is never avoided. Look-ahead reach is 100 for type 10 and 20 otherwise. A
            // type 10 in reach stops the rival and sidesteps it; any other hit uses applyLaneRule,
            // but only when none of slots 0 to 2 is type 10.
            int reach=0;
            int type = obstacle[i].getType();
            if(type == 7){
                continue;
            }
            if (type == 10) {
                reach = 100;
            } else {
                reach = 20;
            }
            boolean hit = obstacle[i].collidesBox(racer.getX(), racer.getLane(), reach,racer.getEnergy());

            if (hit) {
                if (type == 10) {
                    racer.setEnergy(0);
                    applyObstacleEffect(racer);
                } else if ((obstacle[0].getType() != 10)
                        && (obstacle[1].getType() != 10)
                        && (obstacle[2].getType() != 10)) {
                    applyLaneRule(racer);
                }
            }
        }
    }

    private void applyLaneRule(Car racer) {

        // From lane 0 or 2 the rival moves toward lane 1 unless the player is there; from lane 1
        // it moves right when the player is in lane 0 and left otherwise.
        switch (racer.getLane()) {
            case 0:
                if (player.getLane() != 1) {
                    racer.moveRight();

                }
                break;
            case 1:
                if (player.getLane() == 0) {
                     racer.moveRight();

                } else
                 racer.moveLeft();
                break;
            case 2:
                if (player.getLane() != 1) {
                    racer.moveLeft();

                }
                break;
        }
    }

    private void applyObstacleEffect(Car racer) {
        // Lane 0 sidesteps right; lanes 1 and 2 sidestep left.
        if (racer.getLane() == 0) {
            racer.moveRight();
        } else {
            racer.moveLeft();
        }
    }

    // ── Player movement ───────────────────────────────────────────────────────

    private void updatePlayerSpeed() {
        boolean skipDrain = false;
        // The paint thread may clear pCollObstacle at any time, so it is read once.
        int hit = pCollObstacle;
        // Hit types 4 and 5 keep energy from draining; a type 4 hit below energy 10 instead blocks
        // forward motion and lets it drain. Types 13 and 14 cancel acceleration. canMoveForward is
        // only updated while a hit is pending and keeps its value otherwise.
        if (hit != -1) {
            int type = obstacle[hit].getType();
            if (type == 4
                    || type == 5) {
                skipDrain = true;
            }
            if (player.getEnergy()<10
                    && type == 4) {
                canMoveForward = false;
                skipDrain = false;
            } else {
                canMoveForward = true;
            }

            if ((type == 13)
                    || (type == 14)) {
                isAccelerating = false;
            }
        }

        // Apply acceleration/deceleration
        if (!isAccelerating && !skipDrain) {
                    // Energy drains unless the player accelerates or draining is skipped, in which
                    // case it recharges.
                    player.drain();
                } else {
                    player.recharge();
                }

        //Move the surface
        if ((player.getEnergy() > 0) && canMoveForward
                 &&(hit == -1 || obstacle[hit].getType() != 10)) {

                    // The track scrolls by the current energy each tick: at energy 8, distance
                    // grows by 8 and the background scrolls 8 px. A pending type 10 hit holds the
                    // player in place.
                    distance += player.getEnergy();
                    player.advance();
                    background.scroll(player.getEnergy());
                }
    }

    // ── Public state accessors ────────────────────────────────────────────────

    public static boolean isAbilityActive() { return MissileAni; }

    // ── Result screen (win / lose) ────────────────────────────────────────────

    /**
     * Draws the closing bars of the post-race screens: the winning ride-out
     * for first place, or the result message for every other outcome.
     */
    private void drawResultScreen(Graphics g) {

        // Stop movement, lock lane, disable input
        pCollObstacle = -1;
        // Runs on every painted frame while raceResult is set: it drops the player's hit, puts the
        // bike in lane 1, marks raceEnded and stops the music.
        player.setLane(1);
        raceEnded = true;
        gameMusic.stop();

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        if (raceResult == 4
                || raceResult == 5
                || raceResult == 7
                || raceResult == SECOND_PLACE
                || raceResult == THIRD_PLACE) {

            // For results 2, 3, 4, 5 and 7 the first three obstacle slots are switched off; 6 and
            // 8 leave them.
            obstacle[0].setActive(false);
            obstacle[1].setActive(false);
            obstacle[2].setActive(false);

        }

        // ── Win ───────────────────────────────────────────────────────────────
        if (raceResult == FIRST_PLACE) {

            if (initialFinishTime) {
                finishTime = race.getElapsedSeconds(); // record finish time once
                initialFinishTime = false;
            }
          // Bars close in from top and bottom: the top grows 10 px a frame to 90 (9 frames from 0)
          // and the bottom rises 5 px a frame to 168 (8 frames from 208), while the bike keeps
          // riding at energy 5.
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, BACKGROUND_WIDTH, topBarY );
          g.fillRect(0, bottomBarY, BACKGROUND_WIDTH, 120);
            player.setEnergy(5);
            player.renderer.setBikeVariant(3);
            player.renderer.riderOffsetX = -3;
            player.renderer.setRiderPose(2);
            player.advance();
            if (topBarY < 90) {
                 topBarY += 10;
            }
            if (bottomBarY > BACKGROUND_SIZE - 40) {
            bottomBarY -= 5;
            }

            // Once the player passes X 16200 the bars meet at 120, the top in 6 more frames of 5
            // px and the bottom in about 10, and the win screen, level 10, opens.
            if (player.getX() > 16200) {
                if (topBarY < 120) {
                    topBarY += 5;
                }
                if (bottomBarY > 120) {
                    bottomBarY -= 5;
                } else {
                    level = 10;
                }
            }

        } else if (raceResult == 4
                || raceResult == 5
                || raceResult == 6
                || raceResult == SECOND_PLACE
                || raceResult == THIRD_PLACE
                || raceResult == 7
                || raceResult == 8) {

              // Result 4 also sets the damage display to 6.
              if (raceResult == 4) {
               GameScreens.damageLevel = 6;
             }

             g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
              g.setColor(0,0,0);
              g.fillRect(0, 0, BACKGROUND_WIDTH, topBarY);
               g.fillRect(0, bottomBarY , BACKGROUND_WIDTH, 120);
               player.renderer.setBikeVariant(4);
             player.renderer.setRiderPose(8);
                player.renderer.riderOffsetX = -5;
             player.renderer.riderOffsetY = 5;

             if (raceResult != 6 && raceResult != 8) {
              player.renderer.setBikeVariant(1);
                 player.renderer.setRiderPose(6);
             } else {
             player.renderer.setBikeVariant(1);
                 player.renderer.setRiderPose(6);
             }
             g.setColor(0xFFFFFF);
             if (topBarY < 90) {
                topBarY+= 10;
            }

            // The message appears only once the bottom bar has reached 168; result 8 shows none.
            if (bottomBarY > BACKGROUND_SIZE - 40) {
                bottomBarY -= 5;
            } else {
                  switch(raceResult){
            case 2: g.drawString("Second place!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            case 3: g.drawString("Third place!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            case 4: g.drawString("Snow-mobile!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER);
                g.drawString("damaged!", BACKGROUND_WIDTH / 2, 65, Graphics.TOP | Graphics.HCENTER); break;
            case 5: g.drawString("Fuel Tank Empty!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            case 6: g.drawString("Jump unsuccessful!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            case 7: g.drawString("Out of time!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            case 8: break;
           default: g.drawString("Race over!", BACKGROUND_WIDTH / 2, 45, Graphics.TOP | Graphics.HCENTER); break;
            }
         }
             // After more than 20 frames, or at once for result 6, the bars close to 120 and the
             // lose screen, level 11, opens with placeTimer reset for the next race.
             placeTimer++;
                if ((placeTimer>20) ||(raceResult==6)){

                    if (topBarY < 120) {
                        topBarY += 5;
                    }
                    if (bottomBarY > 120) {
                        bottomBarY -= 5;

                    } else {
                        level = 11;
                        placeTimer=0;
                    }
           }
        }
    }
    // ── Scoreboard persistence ────────────────────────────────────────────────

    /**
     * Returns the record id to overwrite when the score beats the stored one,
     * -1 when it does not, and -2 when a new record has to be added.
     */
    private int findScoreRecord(int k , int score) {
        int ranking, score1;
        // Starts at -2 so a store with no record for this difficulty means adding one. For key 2
        // stored at 95 s, a time of 80 returns that record's id, while 95 or 100 returns -1; lower
        // times win. Store errors also give -2.
        int record = -2;
        RecordEnumeration in = null;
        RecordStore rc = null;
        try {
            rc = RecordStore.openRecordStore(SCOREBOARD_NAME, true);
            if (rc.getNumRecords() == 0) { // no records added yet
                return -2;
            }
            in = rc.enumerateRecords(null, null, true);
            //check all the elements
            while (in.hasNextElement()) {
                int recID = in.nextRecordId();    // take id of the next element
                byte[] data = rc.getRecord(recID);//get it
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
                ranking = din.readInt();                            // ranking
                if (k == ranking) { // if ranking matches
                    score1 = din.readInt();                          // score currently in the file
                    if (score < score1) // if score is less than what is there in the file
                    {
                        record = recID;
                    } //end if
                    else {
                        record = -1;
                    } //end else
                    break;
                } //end if
            } //end while
        } //end try
        catch (RecordStoreException rse) {
            System.out.println("RecordStoreException " + rse);
            record = -2;
        }
        catch (IOException ie) {
            System.out.println("IOException" + ie);
            record = -2;
        }
        finally { // just to make sure nothing is open
            try {
                if (rc != null) {
                    rc.closeRecordStore();
                }
            } //end try
            catch (Exception e) { //we cannot do anything
            }
            rc = null;
        }// end finally
        in = null;
        return record;
    } // end findrecord

    private void saveScore(int recID, int ranking, int score, String name) {
        RecordStore rc = null;
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        bout = new ByteArrayOutputStream();
        dout = new DataOutputStream(bout);
        try {
            rc = RecordStore.openRecordStore(SCOREBOARD_NAME, true);
            // Writes key, time and name in the order readScore and findScoreRecord read them.
            dout.writeInt(ranking);
            dout.writeInt(score);
            dout.writeUTF(name);
            byte[] data = bout.toByteArray();
            if (recID == -2) {
                rc.addRecord(data, 0, data.length);
            } //end if
            else {
                rc.setRecord(recID, data, 0, data.length);//specific location
            } //end else
            // Closing and nulling rc here keeps the finally block from closing it a second time.
            rc.closeRecordStore();
            rc = null;
        } //end try
        catch (Exception e) {
            System.out.println("Exception " + e);
        } //end catch
        finally {
            try {
                if (rc != null) {
                    rc.closeRecordStore();
                }
            } //end try
            catch (Exception e) { //we cannot do anything
            }
        } //end finally
    }
     private void refreshScoreboard(){
         // Each readScore call overwrites the name field, so it is copied right after each call.
         // Missing entries show as time 0 with an empty name. Keys 1, 2 and 3 are the difficulty
         // values saveScore stores.
         int a1=readScore(FIRST_PLACE);
        String n1 = name;
        if (a1 == -1) {a1 = 0;}
         int a2=readScore(SECOND_PLACE);
        String n2 = name;
        if (a2 == -1) {a2 = 0;}
         int a3=readScore(THIRD_PLACE);
        String n3 = name;
        if (a3 == -1) {a3 = 0;}
        GameScreens.setBestTimes(a1, a2, a3);
        GameScreens.setBestNames(n1, n2, n3);
    }
    private int  readScore (int k)  {
        int ranking, score;
        RecordEnumeration in = null; //Enumeration
        RecordStore rc = null; //store
        try {
            // Returns the time of the first record in enumeration order whose key is k, also
            // setting name. The store is opened with create, so a missing store yields -1; the
            // finally block closes it on every path, the early return included.
            rc = RecordStore.openRecordStore(SCOREBOARD_NAME, true);//or create it
            in = rc.enumerateRecords(null, null, true);
            while (in.hasNextElement()) {
                int recordId = in.nextRecordId();
                byte[] data = rc.getRecord(recordId);
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));

                ranking = din.readInt();
                if (k == ranking)  {
                    score  = din.readInt();// score
                    name  = din.readUTF();
                    return score;
                }
            }
        }
        catch (RecordStoreException rse)
        {
            System.out.println("RecordStoreException " + rse);
        }
        catch (IOException ie) {
            System.out.println("IOException" + ie);
        } finally {
            try {
                if (rc != null) {
                    rc.closeRecordStore();
                }
            } catch (Exception excep) { //we cannot do anything
            }
        }
        // Reached when no record matched or reading failed.
        name = "";
        return -1;
    } //end of read

    /** Wipes the highscore RMS store and refreshes the best-time table. */
    private void clearScores() {
        try {
            // A missing store throws here and is ignored; the refresh then recreates an empty
            // store, so all three best times show 0.
            RecordStore.deleteRecordStore(SCOREBOARD_NAME); //delete the store
        } //end try
        catch (RecordStoreException e) {
        } //end catch
        refreshScoreboard();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            String name = tfname.getString();
            // An empty name keeps the form on screen, since this returns before setScreen.
            if (name.length() == 0) { // no name
                return;
            }
            // scoreRecord from findScoreRecord is the record id, or -2 to add a new one. The key is the
            // difficulty and the value is the finish time in seconds.
            saveScore(scoreRecord, race.getDifficulty(), finishTime, name);
            refreshScoreboard();

            level = 13;
        } else if (c == cancelCommand) {
            level = 1;
        }
        // Both commands return to the canvas with menuSelected cleared; OK shows the updated best
        // times, Cancel the main menu.
        menuSelected=false;
        MIDletPTR.setScreen(this);
        repaint();serviceRepaints();
    } //end commandAction

    private int readSoundFlag() {
        RecordStore rc = null;
        int key = 0;

        RecordEnumeration re;
        try {
            // open or create it
            rc = RecordStore.openRecordStore("DhoomSound", true);
            // A fresh store is seeded with 1, so sound defaults on. Only the first enumerated
            // record is read, and on an error key stays 0 so sound starts off.
            if (rc.getNumRecords() == 0) // empty store: write the default
            {
                DataOutputStream dout;
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                dout = new DataOutputStream(bout);
                dout.writeInt(1);
                byte[] data = bout.toByteArray();
                rc.addRecord(data, 0, data.length);
                key = 1;
            } else { // read the first record
                re = rc.enumerateRecords(null, null, true);
                int recordId = re.nextRecordId();
                byte[] data = rc.getRecord(recordId);
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
                key = din.readInt();
            }
        } //end try
        catch (RecordStoreException rse) {
            System.out.println("RecordStoreException " + rse);
        } catch (IOException ie) { // could not read preferences
            System.out.println("IOException" + ie);
        } finally {
            try {
                if (rc != null) {
                    rc.closeRecordStore();
                }
            } //end try
            catch (Exception e) { //we cannot do anything
            }
        }
        return key;
    }  //end readSoundFlag

    private void writeSoundFlag(int soundFlag) {
        RecordStore rc = null; //use old, or create new
        ByteArrayOutputStream bout;
        DataOutputStream dout;
        bout = new ByteArrayOutputStream();
        dout = new DataOutputStream(bout);
        try {
            rc = RecordStore.openRecordStore("DhoomSound", true);
            dout.writeInt(soundFlag);
            byte[] data = bout.toByteArray();
            // Overwrites the first record, or adds one to an empty store, so readSoundFlag finds
            // the latest flag first.
            if (rc.getNumRecords() == 0) {
                rc.addRecord(data, 0, data.length);
            } //end if
            else {
                RecordEnumeration re = rc.enumerateRecords(null, null, true);
                int recordId = re.nextRecordId();
                rc.setRecord(recordId, data, 0, data.length);
            }
            rc.closeRecordStore();
            rc = null;
        } //end try
        catch (Exception e) {
            System.out.println("Exception " + e);
        } finally {
            try {
                if (rc != null) {
                    rc.closeRecordStore();
                }
            } //end try
            catch (Exception e) { //we cannot do anything
            }
        }
    } //end writeSoundFlag
}
