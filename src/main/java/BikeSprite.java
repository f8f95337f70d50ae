/*
 * Draws one racer's motorbike, rider, shadow, exhaust and mud splash by clipping single frames out
 * of horizontal sprite strips, and animates that bike as it passes obstacles. The constructor
 * picks the coloured strips from the car's colour. render draws the current frame from
 * bikeVariant, riderPose and the offset fields. The update, step and toggle methods take an
 * Obstacle, advance per-bike counters and set those same fields, and when a sequence ends they
 * call gameContext.reset() and then reset() to return to plain riding. The crashed and
 * showMissMessage flags are static, so all bikes share them, and the player's bike (racer id 1)
 * also writes RaceCanvas flags.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BikeSprite 
{
    /**
     * Sprite strips shared by every bike and loaded once by the static block; each bike copies the
     * references it needs in the constructor.
     */
    private static Image redBikeImage;
    private static Image blueBikeImage;
    private static Image yellowBikeImage;
    private static Image redRiderImage;
    private static Image blueRiderImage;
    private static Image yellowRiderImage;
    private static Image smokeImage;
    private static Image smokeFireImage;
    private static Image bikeShadowImage;
    private static Image skidShadowImage;
    private static Image mudSplashImage;
    /**
     * The car this sprite draws; its lane, energy, x, racer id and tries drive most decisions
     * here.
     */
    private Car gameContext;
    private Image bikeImage;
    private Image exhaustSmoke;
    private Image riderImage;
    private Image exhaustFire;
    private Image bikeShadow;
    private Image skidShadow;
    private Image mudSplash;
    /**
     * Fetched again from the Graphics passed to render on each call; only the miss overlay uses
     * it.
     */
    public DirectGraphics directGraphics;
    /**
     * Corners of a 176 by 208 rectangle, the full-screen clip used for the overlay.
     */
    public static int[] polyXs;
    public static int[] polyYs;
    /**
     * 1-based column in the bike strip; render shows frame n by shifting the strip 46*(n-1) px
     * left. Variant 4 swaps in the skid shadow and hides smoke, and variant 5 hides the shadow.
     */
    private int bikeVariant;
    private int bodyFrame;
    /**
     * 1-based column in the rider strip, 36 px per frame. Poses 9 and 10 get fixed rider offsets
     * in render, and pose 9 turns into 10 after a few frames.
     */
    private int riderPose;
    private int wheelFrame;
    private int stuntFrame;
    /**
     * Alternates between 0 and 1 on each frame that smoke is drawn.
     */
    private int smokeFrame;
    /**
     * Cycles 0, 1, 2 while splashing; the step from 2 back to 0 is the bounce frame.
     */
    private int splashFrame;
    private int frontFrame;
    /**
     * Drives the 40-frame idle rider loop in render when energy is 0.
     */
    private int idleTicks;
    /**
     * Step of updateCrashFall, 0 to 12.
     */
    private int crashFrame;
    /**
     * Step of the landing after the rise in updateSlide, 0 to 4.
     */
    private int slideStage;
    private int fallTicks;
    /**
     * 0 or 1; toggleStance flips it so the nudged stance lasts one call.
     */
    private int brakeToggle;
    /**
     * Calls counted by updateBoost before the boost ends.
     */
    private int idleCounter;
    /**
     * Step of updateWheelie, 0 to 9.
     */
    private int stanceCounter;
    /**
     * Step of updateRiders, 0 to 9; the three obstacles start on staggered steps.
     */
    private int spawnStep;
    /**
     * Set by updateHold while the bike front is between x+33 and x+99; render then animates the
     * splash and the bounce.
     */
    private boolean splashing;
    private boolean wrecked;
    /**
     * Vertical lift of the bike body in px, where negative is up. Smoke is drawn only while it is
     * 0.
     */
    private int bodyOffsetY;
    /**
     * Horizontal nudge of the bike and smoke; only toggleStance sets it, and reset() leaves it
     * alone.
     */
    private int bikeOffsetX;
    private int riderHeight;
    private int frontWheelX;
    private int exhaustOffsetX;
    private int wheelBaseY;
    /**
     * Rider shift relative to the bike clip; render's pose choice and the update methods overwrite
     * these.
     */
    public int riderOffsetX;
    public int riderOffsetY;
    /**
     * Smoke clip position relative to the bike, set per variant in render.
     */
    private int smokeOffsetX;
    private int smokeOffsetY;
    /**
     * Extra vertical shift of the mud splash; -2 on bounce frames draws it 2 px lower.
     */
    private int splashOffsetY;
    /**
     * Set by updateStunt and read by the render of every bike; only the player's reset() clears
     * it.
     */
    public static boolean showMissMessage;
    /**
     * Set while a low-energy or crashed slide runs in updateSlide. While it is true, render keeps
     * the current pose and updateSlide stays in its crash branch. Any bike's reset() clears it.
     */
    public static boolean crashed;
    /**
     * Cleared during lifts, slides and some brakes so no ground shadow shows under a raised bike;
     * reset() turns it back on.
     */
    public boolean shadowVisible;
    /**
     * Swaps the exhaust smoke for the fire strip, for the player only; updateBoost sets it.
     */
    public boolean fireVisible;
    public int stuntTextY;
    public int pendingFrames;
    /**
     * Calls of updateStunt since the last forced pass; reset() does not clear it, so the count
     * survives other sequences.
     */
    private int missCount;
    
    public BikeSprite(Car car) {
        this.pendingFrames = 0;
        this.splashing = false;
        this.wrecked = false;
        this.missCount = 0;
        this.gameContext = car;
        // Colours 1, 2 and 3 pick the matching strips; any other value leaves bikeImage and
        // riderImage null.
        switch (car.getColour()) {
            case 1: {
                this.bikeImage = BikeSprite.redBikeImage;
                this.riderImage = BikeSprite.redRiderImage;
                break;
            }
            case 2: {
                this.bikeImage = BikeSprite.blueBikeImage;
                this.riderImage = BikeSprite.blueRiderImage;
                break;
            }
            case 3: {
                this.bikeImage = BikeSprite.yellowBikeImage;
                this.riderImage = BikeSprite.yellowRiderImage;
                break;
            }
        }
        this.exhaustSmoke = BikeSprite.smokeImage;
        this.exhaustFire = BikeSprite.smokeFireImage;
        this.bikeShadow = BikeSprite.bikeShadowImage;
        this.skidShadow = BikeSprite.skidShadowImage;
        this.mudSplash = BikeSprite.mudSplashImage;
        this.bikeVariant = 1;
        this.bodyFrame = 1;
        this.riderPose = 1;
        this.wheelFrame = 1;
        this.bodyOffsetY = 0;
        this.riderOffsetX = 0;
        this.riderOffsetY = 0;
        this.splashOffsetY = 0;
        this.stuntFrame = 0;
        this.smokeFrame = 0;
        this.splashFrame = 0;
        this.frontFrame = 0;
        this.idleTicks = 0;
        this.crashFrame = 0;
        this.slideStage = 0;
        this.fallTicks = 0;
        this.brakeToggle = 0;
        this.spawnStep = 0;
        this.idleCounter = 0;
        this.stanceCounter = 0;
        this.splashing = false;
        this.wrecked = false;
        this.shadowVisible = true;
        // The overlay arrays are static, so each new bike replaces them with the same screen-sized
        // rectangle.
        BikeSprite.polyXs = new int[4];
        BikeSprite.polyYs = new int[4];
        BikeSprite.polyXs[0] = 0;
        BikeSprite.polyXs[1] = 176;
        BikeSprite.polyXs[2] = 176;
        BikeSprite.polyXs[3] = 0;
        BikeSprite.polyYs[0] = 0;
        BikeSprite.polyYs[1] = 0;
        BikeSprite.polyYs[2] = 208;
        BikeSprite.polyYs[3] = 208;
        // Starts 10 px above the lane's top. reset() keeps it; a missed stunt that puts the bike
        // back restores it, so the warning climbs from there again.
        this.stuntTextY = LaneTable.laneOffsets[car.getLane()] - 10;
    }
    
    /**
     * Returns all animation state to plain riding: variant 1, pose 1, zero offsets and counters,
     * shadow on and fire off. It leaves bikeOffsetX, missCount and stuntTextY as they are. Every
     * caller in this class first calls gameContext.reset().
     */
    public void reset() {
        this.bodyOffsetY = 0;
        this.riderOffsetX = 0;
        this.riderOffsetY = 0;
        this.bikeVariant = 1;
        this.bodyFrame = 1;
        this.riderPose = 1;
        this.wheelFrame = 1;
        this.bodyOffsetY = 0;
        this.riderOffsetX = 0;
        this.riderOffsetY = 0;
        this.fallTicks = 0;
        this.splashOffsetY = 0;
        this.stuntFrame = 0;
        this.smokeFrame = 0;
        this.splashFrame = 0;
        this.frontFrame = 0;
        this.idleTicks = 0;
        this.crashFrame = 0;
        this.slideStage = 0;
        this.brakeToggle = 0;
        this.spawnStep = 0;
        this.idleCounter = 0;
        this.stanceCounter = 0;
        this.splashing = false;
        this.wrecked = false;
        // Only the player's bike (racer id 1) owns these flags, so other bikes must not clear them.
        if (this.gameContext.getRacerId() == 1) {
            RaceCanvas.invincible = false;
        }
        if (this.gameContext.getRacerId() == 1) {
            BikeSprite.showMissMessage = false;
        }
        // Unlike the two flags above, crashed is cleared by any bike.
        BikeSprite.crashed = false;
        this.shadowVisible = true;
        this.fireVisible = false;
    }
    
    /**
     * Draws this bike at x and a lane-relative y. It chooses the rider pose from energy first,
     * then clips one frame each of bike, rider, shadow, smoke and splash. Each call advances
     * smokeFrame, splashFrame, idleTicks or fallTicks, so animation speed follows the call rate.
     */
    public void render(final Graphics g, final int x, final int y) {
        final int baseY = LaneTable.laneOffsets[this.gameContext.getLane()] + y;
        // Pose is chosen here only when the hit index that matches this bike's racer id is -1.
        // Racer id 1 pairs with the player, 2 with rival 1 and 3 with rival 2.
        if ((RaceCanvas.pCollObstacle == -1 && this.gameContext.getRacerId() == 1) || (RaceCanvas.NPC1_Collision == -1 && this.gameContext.getRacerId() == 2) || (RaceCanvas.NPC2_Collision == -1 && this.gameContext.getRacerId() == 3)) {
            // Energy above 5 gives pose 2, but the pose is left alone while
            // RaceCanvas.isAbilityActive().
            if (this.gameContext.getEnergy() > 5 && !BikeSprite.crashed) {
                if (!RaceCanvas.isAbilityActive()) {
                    this.setRiderPose(2);
                }
                this.riderOffsetY = 4;
            }
            else if (this.gameContext.getEnergy() == 0 && !BikeSprite.crashed && RaceCanvas.raceResult == 0) {
                // Energy 0 while racing runs a 40-frame loop of poses 6, 1, 7, 1 in 10-frame
                // blocks. For example, idleTicks 25 shows pose 7, and the 40th tick wraps the
                // counter to 0.
                ++this.idleTicks;
                if (this.idleTicks < 10) {
                    this.setRiderPose(6);
                }
                else if (this.idleTicks < 20) {
                    this.setRiderPose(1);
                }
                else if (this.idleTicks < 30) {
                    this.setRiderPose(7);
                }
                else if (this.idleTicks < 40) {
                    this.setRiderPose(1);
                }
                else {
                    this.setRiderPose(1);
                    this.idleTicks = 0;
                }
                this.riderOffsetY = 0;
            }
            else if (RaceCanvas.raceResult == 0 && !BikeSprite.crashed) {
                this.setRiderPose(1);
                this.riderOffsetY = 0;
            }
        }
        // Smoke placement per variant. Variants 4 and 5 have no case, so the values of the last
        // drawn variant stay in effect.
        switch (this.bikeVariant) {
            case 1: {
                this.riderHeight = 6;
                this.frontWheelX = 12;
                this.wheelBaseY = 37;
                this.exhaustOffsetX = 12;
                this.smokeOffsetX = -14;
                this.smokeOffsetY = 4;
                break;
            }
            case 2: {
                this.riderHeight = 8;
                this.frontWheelX = 18;
                this.wheelBaseY = 38;
                this.exhaustOffsetX = 11;
                this.smokeOffsetX = -14;
                this.smokeOffsetY = 11;
                break;
            }
            case 3: {
                this.riderHeight = 5;
                this.frontWheelX = 9;
                this.wheelBaseY = 35;
                this.exhaustOffsetX = 18;
                this.smokeOffsetX = -12;
                this.smokeOffsetY = 0;
                break;
            }
        }
        // These offsets are applied before the pose 9 timer below, so the frame on which pose 9
        // becomes 10 is drawn with pose 9's offsets.
        switch (this.riderPose) {
            case 9: {
                this.riderOffsetX = 6;
                this.riderOffsetY = -1;
                break;
            }
            case 10: {
                this.riderOffsetX = 0;
                this.riderOffsetY = -2;
                break;
            }
        }
        // Pose 9 holds for five frames and becomes 10 on the sixth. After that this counter stops
        // until reset() clears it.
        if (this.riderPose == 9) {
            ++this.fallTicks;
            if (this.fallTicks > 5 && this.fallTicks < 10) {
                this.riderPose = 10;
            }
            else if (this.fallTicks > 10) {
                this.fallTicks = 0;
            }
        }
        // Example: variant 3 shifts the strip 92 px left so its third 46-px frame lands in the
        // clip at x + bikeOffsetX. Anchor 20 is TOP|LEFT.
        final int bikeFrameX = x - 46 * (this.bikeVariant - 1);
        g.setClip(x + this.bikeOffsetX, baseY + this.bodyOffsetY, 46, 33);
        g.drawImage(this.bikeImage, bikeFrameX + this.bikeOffsetX, baseY + this.bodyOffsetY, 20);
        // Rider frames are 36 px wide and sit 5 px right of the bike.
        final int riderFrameX = x - 36 * (this.riderPose - 1);
        g.setClip(x + 5 + this.riderOffsetX, baseY + this.riderOffsetY, 36, 33);
        g.drawImage(this.riderImage, riderFrameX + 5 + this.riderOffsetX, baseY + this.riderOffsetY, 20);
        // No shadow is drawn after the race result is set, on image level 3 or for variant 5;
        // variant 4 uses the skid shadow, placed 5 px further right and 2 px higher.
        if (this.shadowVisible && RaceCanvas.raceResult == 0 && RaceCanvas.imgLevel != 3 && this.bikeVariant != 5) {
            g.setClip(x, baseY + 30, 41, 10);
            if (this.bikeVariant != 4) {
                g.drawImage(this.bikeShadow, x + 5, baseY + 34, 20);
            }
            else if (this.bikeVariant == 4) {
                g.drawImage(this.skidShadow, x + 10, baseY + 32, 20);
            }
        }
        // Exhaust shows only while the bike has energy, is not in variant 4, has bodyOffsetY 0 and
        // the race has not ended.
        if (this.gameContext.getEnergy() > 0 && this.bikeVariant != 4 && this.bodyOffsetY == 0 && !RaceCanvas.raceEnded) {
            final int smokeFrameX = x - 40 * this.smokeFrame;
            g.setClip(x + this.bikeOffsetX + this.smokeOffsetX - 5, baseY + 10 + this.bodyOffsetY + this.smokeOffsetY, 40, 24);
            if (this.fireVisible && this.gameContext.getRacerId() == 1) {
                g.drawImage(this.exhaustFire, smokeFrameX + this.bikeOffsetX + this.smokeOffsetX - 5, baseY + 10 + this.bodyOffsetY + this.smokeOffsetY, 20);
            }
            else {
                g.drawImage(this.exhaustSmoke, smokeFrameX + this.bikeOffsetX + this.smokeOffsetX - 5, baseY + 10 + this.bodyOffsetY + this.smokeOffsetY, 20);
            }
            if (this.smokeFrame == 1) {
                this.smokeFrame = 0;
            }
            else {
                ++this.smokeFrame;
            }
        }
        // The splash steps once per frame. Going 0→1 and 1→2 keeps the body down with rider offset
        // 4, and 2→0 lifts the body 4 px and draws splash frame 0 2 px lower. Two splashes are
        // drawn, one 19 px right of x and one 10 px left of it.
        if (this.splashing) {
            if (this.splashFrame == 2) {
                this.bodyOffsetY = -4;
                this.riderOffsetY = -2;
                this.splashFrame = 0;
                this.splashOffsetY = -2;
            }
            else {
                this.bodyOffsetY = 0;
                this.riderOffsetY = 4;
                ++this.splashFrame;
                this.splashOffsetY = 0;
            }
            g.setClip(x + 19, baseY + 23, 20, 11);
            g.drawImage(this.mudSplash, x + 19 - 20 * this.splashFrame, baseY + 23 - this.splashOffsetY, 20);
            g.setClip(x - 10, baseY + 23, 20, 11);
            g.drawImage(this.mudSplash, x - 10 - 20 * this.splashFrame, baseY + 23 - this.splashOffsetY, 20);
        }
        this.directGraphics = DirectUtils.getDirectGraphics(g);
        // Two tries mean one try left, and one or fewer show no message.
        final int triesLeft = this.gameContext.getTries() - 1;
        // showMissMessage is static, so any bike with more than one try draws the overlay while it
        // is set. Example: getTries() of 3 gives triesLeft 2 and the two-tries text.
        if (BikeSprite.showMissMessage && triesLeft >= 1) {
            g.setClip(0, 0, 176, 208);
            this.directGraphics = DirectUtils.getDirectGraphics(g);
            // semi-transparent dark overlay (ARGB 0xCC333333) across the whole screen
            this.directGraphics.fillPolygon(BikeSprite.polyXs, 0, BikeSprite.polyYs, 0, 4, -869059789);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(16777215);
            // Strings are centred on x 88 with anchor 17 (TOP|HCENTER). Difficulties other than 2
            // and 3 show the overlay with no text.
            switch (GameScreens.difficulty) {
                case 2: {
                    if (triesLeft == 1) {
                        g.drawString("Hey Come On", 88, 80, 17);
                        g.drawString("One Chance More", 88, 100, 17);
                        g.drawString("(1 Try Left)", 88, 120, 17);
                        break;
                    }
                    g.drawString("Oh Oh You Missed It", 88, 80, 17);
                    g.drawString("Try Again", 88, 100, 17);
                    g.drawString("(2 Tries Left)", 88, 120, 17);
                    break;
                }
                case 3: {
                    if (triesLeft == 1) {
                        g.drawString("This Is Your Last Chance", 88, 80, 17);
                        g.drawString("Don't Loose IT", 88, 100, 17);
                        g.drawString("(1 Try Left)", 88, 120, 17);
                        break;
                    }
                    g.drawString("Hey You did'nt", 88, 70, 17);
                    g.drawString("Try Hard Enough", 88, 90, 17);
                    g.drawString("Try Again", 88, 110, 17);
                    g.drawString("(2 Tries Left)", 88, 130, 17);
                    break;
                }
            }
        }
        // Past distance 15000 on difficulty 2 or 3, the player loses PlayerBonus and a red warning
        // rises 3 px per frame. In lane 0 it starts at y 60 and reaches y 30 after ten frames.
        if (RaceCanvas.distance > 15000 && this.gameContext.getRacerId() == 1 && (RaceCanvas.race.getDifficulty() == 2 || RaceCanvas.race.getDifficulty() == 3)) {
            RaceCanvas.PlayerBonus = false;
            g.setClip(0, 0, 176, 208);
            g.setColor(255, 0, 0);
            g.drawString("Stunt ahead!", x, this.stuntTextY, 20);
            this.stuntTextY -= 3;
        }
    }
    
    /**
     * Draws bike and rider from the start of their strips, rider 10 px right and 10 px up, without
     * touching any animation state.
     */
    public void drawPreview(final Graphics g, final int x, final int y, final boolean selected) {
        g.setClip(x, y, 57, 25);
        g.drawImage(this.bikeImage, x, y, 20);
        g.setClip(x + 10, y - 10, 36, 33);
        g.drawImage(this.riderImage, x + 10, y - 10, 20);
    }
    
    /**
     * Keeps the fire on and energy high for three calls. The fourth call sees idleCounter 3,
     * resets both the car and the sprite, and turns the fire off.
     */
    public void updateBoost(final Obstacle obstacle) {
        this.fireVisible = true;
        this.gameContext.setEnergyHigh();
        if (this.idleCounter > 2) {
            this.idleCounter = 0;
            this.gameContext.reset();
            this.reset();
            this.fireVisible = false;
        }
        else {
            ++this.idleCounter;
        }
    }
    
    /**
     * Sets one obstacle to frame 1 to 5 and moves it by offsets chosen for rider 1, 2 or 3; any
     * other rider moves it by 0. Frames 1 and 2 move right by shift and up by rise, frame 3 only
     * sets the frame, and frames 4 and 5 move right by shift and down by drop. The moves add up
     * over calls, so rider 1 ends 100 px right, 80 up and 20 down.
     */
    private void configureSpawn(final Obstacle obstacle, final int frame, final int rider) {
        int shift = 0;
        int drop = 0;
        int rise = 0;
        switch (rider) {
            case 1: {
                shift = 25;
                drop = 10;
                rise = 40;
                break;
            }
            case 2: {
                shift = 15;
                drop = 5;
                rise = 30;
                break;
            }
            case 3: {
                shift = 20;
                drop = 15;
                rise = 25;
                break;
            }
        }
        switch (frame) {
            case 1: {
                obstacle.setFrame(1);
                obstacle.moveX(shift);
                obstacle.moveUp(rise);
                break;
            }
            case 2: {
                obstacle.setFrame(2);
                obstacle.moveX(shift);
                obstacle.moveUp(rise);
                break;
            }
            case 3: {
                obstacle.setFrame(3);
                break;
            }
            case 4: {
                obstacle.setFrame(4);
                obstacle.moveX(shift);
                obstacle.moveDown(drop);
                break;
            }
            case 5: {
                obstacle.setFrame(5);
                obstacle.moveX(shift);
                obstacle.moveDown(drop);
                break;
            }
        }
    }
    
    /**
     * Runs a ten-call sequence that staggers three obstacles two steps apart. obstacle runs frames
     * 1 to 5 on steps 0 to 4, obstacle2 on steps 2 to 6 and obstacle3 on steps 4 to 8. Step 9
     * deactivates all three and resets, and energy above 12 hides the shadow until then.
     */
    public void updateRiders(final Obstacle obstacle, final Obstacle obstacle2, final Obstacle obstacle3) {
        if (this.gameContext.getEnergy() > 12) {
            this.shadowVisible = false;
        }
        if (this.spawnStep < 1) {
            this.configureSpawn(obstacle, 1, 1);
        }
        else if (this.spawnStep < 2) {
            this.configureSpawn(obstacle, 2, 1);
        }
        else if (this.spawnStep < 3) {
            this.configureSpawn(obstacle, 3, 1);
            this.configureSpawn(obstacle2, 1, 2);
        }
        else if (this.spawnStep < 4) {
            this.configureSpawn(obstacle, 4, 1);
            this.configureSpawn(obstacle2, 2, 2);
        }
        else if (this.spawnStep < 5) {
            this.configureSpawn(obstacle, 5, 1);
            this.configureSpawn(obstacle2, 3, 2);
            this.configureSpawn(obstacle3, 1, 3);
        }
        else if (this.spawnStep < 6) {
            this.configureSpawn(obstacle2, 4, 2);
            this.configureSpawn(obstacle3, 2, 3);
        }
        else if (this.spawnStep < 7) {
            this.configureSpawn(obstacle2, 5, 2);
            this.configureSpawn(obstacle3, 3, 3);
        }
        else if (this.spawnStep < 8) {
            this.configureSpawn(obstacle3, 4, 3);
        }
        else {
            if (this.spawnStep >= 9) {
                this.spawnStep = 0;
                obstacle.setActive(false);
                obstacle2.setActive(false);
                obstacle3.setActive(false);
                this.gameContext.reset();
                this.reset();
                return;
            }
            this.configureSpawn(obstacle3, 5, 3);
        }
        ++this.spawnStep;
    }
    
    /**
     * Deactivates the obstacle and returns car and sprite to plain riding, with tries unchanged.
     */
    public void abandonRound(final Obstacle obstacle) {
        obstacle.setActive(false);
        this.gameContext.reset();
        this.reset();
    }
    
    /**
     * Same steps as abandonRound: deactivate, then reset car and sprite.
     */
    public void finishRound(final Obstacle obstacle) {
        obstacle.setActive(false);
        this.gameContext.reset();
        this.reset();
    }
    
    /**
     * The front of the bike is getX() + 52, measured against the obstacle's x. For the player the
     * bike stays invulnerable until the slide ends.
     */
    public void updateSlide(final Obstacle obstacle) {
        // Set before any position check, so the player is invincible from the first call, even
        // while the front is still short of x + 25.
        if (this.gameContext.getRacerId() == 1) {
            RaceCanvas.invincible = true;
        }
        final int x = obstacle.getX();
        // Once any bike has set crashed, later calls take the else branch until that branch's end
        // clears it.
        if (this.gameContext.getEnergy() > 10 && !BikeSprite.crashed) {
            // Before the front reaches x + 25 nothing changes.
            if (this.gameContext.getX() + 52 >= x + 25) {
                // From x+25 to x+110, the body and rider rise 6 px per call, and the lift adds up
                // over calls.
                if (this.gameContext.getX() + 52 < x + 110) {
                    this.shadowVisible = false;
                    this.setRiderPose(2);
                    this.setBikeVariant(3);
                    this.riderOffsetX = 0;
                    this.bodyOffsetY -= 6;
                    this.riderOffsetY -= 6;
                }
                else if (this.slideStage == 0) {
                    this.setRiderPose(2);
                    this.setBikeVariant(4);
                    this.riderOffsetX = 0;
                    this.bodyOffsetY -= 8;
                    this.riderOffsetY -= 8;
                    this.slideStage = 1;
                }
                else if (this.slideStage == 1) {
                    this.setRiderPose(2);
                    this.setBikeVariant(4);
                    this.bodyOffsetY -= 5;
                    this.riderOffsetX = 0;
                    this.riderOffsetY -= 5;
                    this.slideStage = 2;
                }
                else if (this.slideStage == 2) {
                    this.setRiderPose(3);
                    this.setBikeVariant(3);
                    this.bodyOffsetY += 5;
                    this.riderOffsetX = 0;
                    this.riderOffsetY += 9;
                    this.slideStage = 3;
                }
                else if (this.slideStage == 3) {
                    this.setRiderPose(4);
                    this.setBikeVariant(3);
                    this.bodyOffsetY += 8;
                    this.riderOffsetX = 0;
                    this.riderOffsetY += 8;
                    this.slideStage = 4;
                }
                else {
                    this.bodyOffsetY = 0;
                    this.setBikeVariant(1);
                    this.riderOffsetX = 0;
                    this.riderOffsetY = 4;
                    this.setRiderPose(2);
                    this.gameContext.reset();
                    if (this.gameContext.getRacerId() == 1) {
                        RaceCanvas.invincible = false;
                    }
                    this.reset();
                    this.shadowVisible = true;
                    this.slideStage = 0;
                }
            }
        }
        else {
            // Low energy or a crash sets the shared flag even before x+25. The bike then lifts 6
            // px per call in variant 4 up to x+110 and drops 6 px per call until x+135. Past that
            // it resets and clears the flag.
            BikeSprite.crashed = true;
            if (this.gameContext.getX() + 52 >= x + 25) {
                if (this.gameContext.getX() + 52 < x + 110) {
                    this.shadowVisible = false;
                    this.setRiderPose(2);
                    this.setBikeVariant(4);
                    this.riderOffsetX = 0;
                    this.bodyOffsetY -= 6;
                    this.riderOffsetY -= 6;
                }
                else if (this.gameContext.getX() + 52 < x + 135) {
                    this.setRiderPose(3);
                    this.setBikeVariant(3);
                    this.bodyOffsetY += 6;
                    this.riderOffsetX = 0;
                    this.riderOffsetY += 8;
                }
                else {
                    this.bodyOffsetY = 0;
                    this.setBikeVariant(1);
                    this.riderOffsetX = 0;
                    this.riderOffsetY = 4;
                    this.setRiderPose(2);
                    this.gameContext.reset();
                    if (this.gameContext.getRacerId() == 1) {
                        RaceCanvas.invincible = false;
                    }
                    this.reset();
                    BikeSprite.crashed = false;
                    this.shadowVisible = true;
                }
            }
        }
    }
    
    /**
     * The obstacle frame follows the bike front in 33-px bands from x (frames 1, 2, 3), and frame
     * 3 is kept once set because the first two tests skip it. Between x+33 and x+99, both
     * exclusive, the bike splashes at energy 5. At any other position, including before the
     * obstacle, each call resets car and sprite. Example: with x 200, a front at 240 gives frame 2
     * and a splash.
     */
    public void updateHold(final Obstacle obstacle) {
        final int x = obstacle.getX();
        if (this.gameContext.getX() + 52 < x + 33 && obstacle.getFrame() != 3) {
            obstacle.setFrame(1);
        }
        else if (this.gameContext.getX() + 52 < x + 66 && obstacle.getFrame() != 3) {
            obstacle.setFrame(2);
        }
        else if (this.gameContext.getX() + 52 < x + 99) {
            obstacle.setFrame(3);
        }
        if (this.gameContext.getX() + 52 > x + 33 && this.gameContext.getX() + 52 < x + 99) {
            this.splashing = true;
            this.gameContext.setEnergy(5);
            this.riderPose = 2;
        }
        else {
            this.splashing = false;
            this.gameContext.reset();
            this.reset();
            this.bodyOffsetY = 0;
            this.riderOffsetX = 0;
            this.riderOffsetY = 0;
        }
    }
    
    /**
     * Obstacle frames follow the front: frame 1 before x+33, frame 2 up to x+39, frame 3 up to
     * x+59 with the bike in variant 4 and pose 8, and frame 4 up to x+102. Frame 4 is kept once
     * set, and the bike keeps its skid pose through that band. Past x+102 energy drops to 0 and
     * car and sprite reset.
     */
    public void updateSkid(final Obstacle obstacle) {
        final int x = obstacle.getX();
        if (this.gameContext.getX() + 52 < x + 33 && obstacle.getFrame() != 4) {
            obstacle.setFrame(1);
        }
        else if (this.gameContext.getX() + 52 < x + 39 && obstacle.getFrame() != 4) {
            obstacle.setFrame(2);
        }
        else if (this.gameContext.getX() + 52 < x + 59) {
            if (obstacle.getFrame() != 4) {
                obstacle.setFrame(3);
            }
            this.setBikeVariant(4);
            this.setRiderPose(8);
            this.riderOffsetX = -5;
            this.riderOffsetY = 5;
        }
        else if (this.gameContext.getX() + 52 < x + 102) {
            obstacle.setFrame(4);
        }
        else {
            this.setBikeVariant(1);
            this.gameContext.setEnergy(0);
            this.gameContext.reset();
            this.reset();
            this.riderOffsetX = 0;
        }
    }
    
    /**
     * With energy above 10, nothing happens before x+45. From x+45 to x+65 the bike lifts 10 px in
     * variant 3 and pose 5. From x+65 to x+105 it returns to variant 1 and pose 4, while
     * bodyOffsetY keeps the -10 from the band before. Past x+105 it resets.
     */
    public void updateBrake(final Obstacle obstacle) {
        if (this.gameContext.getEnergy() > 10) {
            final int x = obstacle.getX();
            if (this.gameContext.getX() + 52 >= x + 45) {
                if (this.gameContext.getX() + 52 < x + 65) {
                    this.shadowVisible = false;
                    this.setRiderPose(5);
                    this.setBikeVariant(3);
                    this.bodyOffsetY = -10;
                    this.riderOffsetX = 0;
                    this.riderOffsetY = -6;
                }
                else if (this.gameContext.getX() + 52 < x + 105) {
                    this.setBikeVariant(1);
                    this.setRiderPose(4);
                    this.riderOffsetX = 0;
                    this.riderOffsetY = -6;
                }
                else {
                    this.bodyOffsetY = 0;
                    this.setBikeVariant(1);
                    this.riderOffsetX = 0;
                    this.riderOffsetY = 4;
                    this.setRiderPose(4);
                    this.gameContext.reset();
                    this.reset();
                    this.shadowVisible = true;
                }
            }
        }
        else {
            // With energy 10 or less: variant 4 from x+50, variant 3 from x+70, and a reset past
            // x+90. bodyOffsetY is not set on this path.
            final int x = obstacle.getX();
            if (this.gameContext.getX() + 52 >= x + 50) {
                if (this.gameContext.getX() + 52 < x + 70) {
                    this.setBikeVariant(4);
                    this.shadowVisible = false;
                }
                else if (this.gameContext.getX() + 52 < x + 90) {
                    this.setBikeVariant(3);
                }
                else {
                    this.setBikeVariant(1);
                    this.gameContext.reset();
                    this.reset();
                    this.shadowVisible = true;
                }
            }
        }
    }
    
    /**
     * Keeps obstacle frame 2 while its x lies strictly between the bike's x+23 and x+46; for
     * example, bike x 100 holds it for obstacle x 124 to 145. The first call outside that window
     * deactivates the obstacle and resets.
     */
    public void stepIdle(final Obstacle obstacle) {
        final int x = obstacle.getX();
        if (this.gameContext.getX() + 46 > x && this.gameContext.getX() + 23 < x) {
            obstacle.setFrame(2);
        }
        else {
            obstacle.setActive(false);
            this.gameContext.reset();
            this.reset();
        }
    }
    
    /**
     * A two-call shake at energy 0: the first call nudges bike and rider 2 px left, and the second
     * puts them back and resets. bikeOffsetX is zeroed here because reset() leaves it.
     */
    public void toggleStance(final Obstacle obstacle) {
        this.gameContext.setEnergy(0);
        if (this.brakeToggle == 0) {
            this.bikeOffsetX = -2;
            this.riderOffsetX = -2;
            this.brakeToggle = 1;
        }
        else {
            this.bikeOffsetX = 0;
            this.riderOffsetX = 0;
            this.brakeToggle = 0;
            this.gameContext.reset();
            this.reset();
        }
    }
    
    /**
     * Shows obstacle frames 2, 3 and 4 for three calls each (counter 0-2, 3-5, 6-8), and the tenth
     * call deactivates the obstacle and resets. reset() also zeroes stanceCounter, so a reset from
     * any other sequence restarts this one.
     */
    public void updateWheelie(final Obstacle obstacle) {
        if (this.stanceCounter < 3) {
            obstacle.setFrame(2);
        }
        else if (this.stanceCounter < 6) {
            obstacle.setFrame(3);
        }
        else {
            if (this.stanceCounter >= 9) {
                this.stanceCounter = 0;
                this.gameContext.reset();
                this.reset();
                obstacle.setActive(false);
                return;
            }
            obstacle.setFrame(4);
        }
        ++this.stanceCounter;
    }
    
    /**
     * Deactivates the obstacle and gives a try back through addTry before resetting.
     */
    public void finishStunt(final Obstacle obstacle) {
        obstacle.setActive(false);
        this.gameContext.addTry();
        this.gameContext.reset();
        this.reset();
    }
    
    /**
     * Resets car and sprite but leaves the obstacle as it is.
     */
    public void resetRound(final Obstacle obstacle) {
        this.gameContext.reset();
        this.reset();
    }
    
    /**
     * A thirteen-call arc. The body rises 10 px per call to -50 (variant 2, pose 5) and holds at
     * -70 for two calls (pose 3). It then falls back 10 px per call from -50 to -10 (variant 3,
     * pose 4) and resets on the thirteenth call. The rider stays 4 or 5 px below the body's lift,
     * and smoke stays hidden until the final call because bodyOffsetY is nonzero.
     */
    public void updateCrashFall(final Obstacle obstacle) {
        if (this.crashFrame < 1) {
            this.setRiderPose(5);
            this.setBikeVariant(2);
            this.bodyOffsetY = -10;
            this.riderOffsetX = 0;
            this.riderOffsetY = -6;
        }
        else if (this.crashFrame < 2) {
            this.setRiderPose(5);
            this.setBikeVariant(2);
            this.bodyOffsetY = -20;
            this.riderOffsetX = 0;
            this.riderOffsetY = -15;
        }
        else if (this.crashFrame < 3) {
            this.setRiderPose(5);
            this.setBikeVariant(2);
            this.bodyOffsetY = -30;
            this.riderOffsetX = 0;
            this.riderOffsetY = -25;
        }
        else if (this.crashFrame < 4) {
            this.setRiderPose(5);
            this.setBikeVariant(2);
            this.bodyOffsetY = -40;
            this.riderOffsetX = 0;
            this.riderOffsetY = -35;
        }
        else if (this.crashFrame < 5) {
            this.setRiderPose(5);
            this.setBikeVariant(2);
            this.bodyOffsetY = -50;
            this.riderOffsetX = 0;
            this.riderOffsetY = -45;
        }
        else if (this.crashFrame < 7) {
            this.setRiderPose(3);
            this.setBikeVariant(1);
            this.bodyOffsetY = -70;
            this.riderOffsetX = 0;
            this.riderOffsetY = -65;
        }
        else if (this.crashFrame < 8) {
            this.setRiderPose(4);
            this.setBikeVariant(3);
            this.bodyOffsetY = -50;
            this.riderOffsetX = 0;
            this.riderOffsetY = -45;
        }
        else if (this.crashFrame < 9) {
            this.setRiderPose(4);
            this.setBikeVariant(3);
            this.bodyOffsetY = -40;
            this.riderOffsetX = 0;
            this.riderOffsetY = -35;
        }
        else if (this.crashFrame < 10) {
            this.setRiderPose(4);
            this.setBikeVariant(3);
            this.bodyOffsetY = -30;
            this.riderOffsetX = 0;
            this.riderOffsetY = -25;
        }
        else if (this.crashFrame < 11) {
            this.setRiderPose(4);
            this.setBikeVariant(3);
            this.bodyOffsetY = -20;
            this.riderOffsetX = 0;
            this.riderOffsetY = -15;
        }
        else {
            if (this.crashFrame >= 12) {
                this.bodyOffsetY = 0;
                this.setBikeVariant(1);
                this.riderOffsetX = 0;
                this.riderOffsetY = 4;
                this.crashFrame = 0;
                this.setRiderPose(2);
                this.gameContext.reset();
                this.reset();
                return;
            }
            this.setRiderPose(4);
            this.setBikeVariant(3);
            this.bodyOffsetY = -10;
            this.riderOffsetX = 0;
            this.riderOffsetY = -6;
        }
        ++this.crashFrame;
    }
    
    public void updateStunt(final Obstacle obstacle) {
        this.gameContext.setEnergy(0);
        this.setBikeVariant(5);
        this.riderOffsetX = -5;
        this.riderOffsetY = 5;
        // For the first 25 calls the bike holds variant 5 at energy 0 and the shared miss message
        // stays raised.
        if (this.missCount < 25) {
            BikeSprite.showMissMessage = true;
            ++this.missCount;
        }
        else {
            // On the 26th call distance and the bike x are moved past the stunt. A try is then
            // taken, and running out sets raceResult 6.
            RaceCanvas.distance = 15000;
            this.gameContext.setX(15010);
            this.gameContext.reset();
            this.reset();
            this.missCount = 0;
            this.stuntTextY = LaneTable.laneOffsets[this.gameContext.getLane()] - 10;
            this.gameContext.loseTry();
            if (this.gameContext.getTries() <= 0) {
                RaceCanvas.raceResult = 6;
            }
        }
    }
    
    /**
     * Used unchecked as a 1-based strip column in render.
     */
    public void setBikeVariant(final int bikeVariant) {
        this.bikeVariant = bikeVariant;
    }
    
    public void setRiderPose(final int riderPose) {
        this.riderPose = riderPose;
    }
    
    static {
        // Loads all strips from the classpath once; an IOException is ignored, leaving that image
        // and the ones after it null.
        try {
            BikeSprite.redBikeImage = Image.createImage("/bike/redbyke_use.png");
            BikeSprite.redRiderImage = Image.createImage("/bike/rider4r_red.png");
            BikeSprite.blueBikeImage = Image.createImage("/bike/bluebyke_use.png");
            BikeSprite.blueRiderImage = Image.createImage("/bike/rider4r_blue.png");
            BikeSprite.yellowBikeImage = Image.createImage("/bike/yellowbyke_use.png");
            BikeSprite.yellowRiderImage = Image.createImage("/bike/rider4r_yellow.png");
            BikeSprite.smokeImage = Image.createImage("/bike/smoke.png");
            BikeSprite.smokeFireImage = Image.createImage("/bike/smokeFIRE.png");
            BikeSprite.bikeShadowImage = Image.createImage("/bike/byke_shadow.png");
            BikeSprite.skidShadowImage = Image.createImage("/bike/byke_shadow_skid2.png");
            BikeSprite.mudSplashImage = Image.createImage("/bike/mud_splash.png");
        }
        catch (IOException ex) {}
    }
}
