/*
 * Draws each screen of a small racing game on a fixed 176x208 canvas, one frame per call, and
 * keeps the per-frame counters that drive the timed screens and the race gauges. The canvas passed
 * to the constructor calls one draw method per frame for the current screen. The splash and
 * loading screens count their own frames and then write a new value to RaceCanvas.level, while the
 * damage bars and fuel needle write RaceCanvas.raceResult when they reach their limits. The menu
 * screens share menuX, menuY and menuSpacing, and each menu rewrites some of them, so one screen's
 * layout can depend on which screen ran before it. Static fields (difficulty, help page, best
 * times, loading progress) are shared by every instance, and reset() puts most layout and race
 * counters back to their starting values.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreens {
	
	// Common
	private RaceCanvas gameController;
	/**
	 * Drawn as the selection marker beside the current entry in the main, continue, options and
	 * difficulty menus.
	 */
	public Image stripImage;
	/**
	 * Counts splash frames; drawSplash returns it to 0 when it hands over, so the splash can run
	 * again.
	 */
	public byte splashTimer=0;
	
	// Splash Screens
	public Image splashImage;
	
	// Loading Screen
	public Image loadingLogoImage, smallLogoImage;
	/**
	 * Static frame counter for the loading bar, running from 1 up to 71; drawLoading rolls it back
	 * to 1 after it finishes, and reset() also sets it to 1.
	 */
	private static int loadProgress = 1;
	public Image publisherLogoImage;
	
	// Title Screen
	public Image titleImage;
	
	// Main Menu
	public Image bikerOneImage, bikerTwoImage, bikerThreeImage;
	public Image bikerOneAltImage, bikerTwoAltImage, bikerThreeAltImage;
	private DirectGraphics directGraphics;
	/**
	 * Layout of the current menu list. Several draw methods overwrite these on every frame, and
	 * drawOptions and drawDifficulty read values left by the previous screen, so changing one
	 * screen's values can move another screen's entries.
	 */
	public int menuX = 50, menuY = 50, menuSpacing = 15;

	// Speedometer
	public int damageLevel;
	public Image speedoImage;
	/**
	 * The 176x208 screen, used by the full-screen fills.
	 */
	public int screenWidth = 176, screenHeight = 208, gaugeRadius = 135;
	/**
	 * Fuel gauge step, 6 at the start of a race; each value from 0 to 6 maps to one needle angle
	 * in drawFuelNeedle.
	 */
	private int fuelLevel = 6;
	
	public int horizonY = 73;
	
	// Pass Markers
	public int lane1Count, lane2Count, lane3Count;
	/**
	 * Per-racer x position at which the next pass-marker step is taken; each step adds 470 to the
	 * threshold and 1 to the matching count.
	 */
	public int lane1Threshold = 470, lane2Threshold = 470, lane3Threshold = 470;
	
	// Menu state
	public static int difficulty = 1;
	private static int pendingStage = 1;
	/**
	 * Index of the highlighted entry; the main, continue and options menus multiply it by
	 * menuSpacing to place the strip. The draw methods do not range-check it, so callers keep it
	 * within the entry count.
	 */
	public int menuIndex;
	public int animTick;

	// Player Select
	public int selectStep;
	/**
	 * Value 0, 1 or 2 picks which rider gets the coloured frame in the last step of
	 * drawPlayerSelect; any other value draws no frame.
	 */
	public int selectedPlayer;

	// Helppage
	public static int helpPage;
	
	// Win Screen
	public Image winImage;
	
	// Lose Screen
	public Image loseImage;
	
	// Best Times
	private static int bestEasy, bestMedium, bestHard;
	/**
	 * Start as a single space, so drawBestTimes prints a space-separated name and time even before
	 * setBestNames is called.
	 */
	private static String easyName = " ", mediumName = " ", hardName = " ";

	/**
	 * Loads every image in one try block, so the first load that throws skips all later loads and
	 * leaves those fields null; the printed message is the only sign of it. The three Alt images
	 * are loaded again from the same resources as the plain rider images, as separate Image
	 * objects.
	 */
	public GameScreens(RaceCanvas g) {
		// Load images
		try {
			splashImage = Image.createImage("/hungama.png");
			titleImage = Image.createImage("/title.png");
			bikerOneImage = Image.createImage("/byker1.png");
			bikerTwoImage = Image.createImage("/byker2.png");
			bikerThreeImage = Image.createImage("/byker3.png");
			stripImage = Image.createImage("/strip.png");
			bikerThreeAltImage = Image.createImage("/byker3.png");
			bikerOneAltImage = Image.createImage("/byker1.png");
			bikerTwoAltImage = Image.createImage("/byker2.png");
			speedoImage = Image.createImage("/speedometer.png");
			winImage = Image.createImage("/win.png");
			loseImage = Image.createImage("/lose.png");
			loadingLogoImage = Image.createImage("/iglogo.png");
			smallLogoImage = Image.createImage("/ig logo.png");
			publisherLogoImage = Image.createImage("/indiagames_60.png");
		}
		catch (Exception e) {
			System.out.println("Exception Caught loading images.");
		}
		
		// Initialize game controller
		gameController = g;
	}

	/**
	 * Returns the layout values, race counters and pass-marker thresholds to their field defaults,
	 * and refills fuel to 6 through setFuel. The static difficulty and loadProgress are reset too,
	 * which changes them for every instance. splashTimer, helpPage, selectedPlayer and the best
	 * times are left as they are.
	 */
	public void reset() {
		selectStep = 0;
		menuIndex = 0;
		animTick = 0;
		damageLevel = 0;
		setFuel(6);
		lane1Count = 0;
		lane2Count = 0;
		lane3Count = 0;
		lane1Threshold = 470;
		lane2Threshold = 470;
		lane3Threshold = 470;
		screenWidth = 176;
		screenHeight = 208;
		gaugeRadius = 135;
		horizonY = 73;
		selectStep = 0;
		damageLevel = 0;
		menuIndex = 0;
		difficulty = 1;
		pendingStage = 1;
		loadProgress = 1;
		menuX = 50;
		menuY = 50;
		menuSpacing = 15;
	}

	/**
	 * Shows the splash image for 25 calls, with splashTimer running from 0 to 24. The 26th call
	 * draws nothing, sets RaceCanvas.level to -1 and zeroes the timer, so the byte never passes
	 * 25.
	 */
	public void drawSplash(Graphics g) {
		if(splashTimer < 25) {		
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			splashTimer++;
		}
		else {
			RaceCanvas.level = -1;
			splashTimer = 0;
		}
	}

	/**
	 * Draws the loading logo and a bar whose red fill grows 2 pixels per call, using width
	 * 2*loadProgress-19. With loadProgress from 1 to 9 the width is zero or negative, which MIDP
	 * fillRect draws as nothing; at 10 the fill is 1 pixel and at 40 it is 61. Once loadProgress
	 * reaches 71 the call draws nothing, sets RaceCanvas.level to 0 and sets the counter to 0,
	 * which the final increment turns back into 1.
	 */
	public void drawLoading(Graphics g) {
		if (loadProgress < 71) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			// The logo is centred horizontally at x 88, half of 176, and vertically on the
			// screen's middle row.
			g.drawImage(loadingLogoImage, 88, screenHeight / 2 - loadingLogoImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
			
			// Draw progress bar background
			g.setColor(0xff, 0xff, 0xff);
			g.fillRect(28, 170, 120, 10);

			// Draw progress bar
			g.setColor(0xff, 0, 0);
			g.fillRect(28, 170, (2 * loadProgress) - 19, 10);
			
			g.setColor(0xfc, 0xff, 0);
			// The yellow outline is drawn last so it sits on top of both fills.
			g.drawRect(28, 170, 120, 10);			
		} 
		else {
			RaceCanvas.level = 0;
			loadProgress = 0;			
		}

		loadProgress++;
	}
	
	/**
	 * Static screen: the title image at the origin with a red "Start" label at the bottom-left.
	 */
	public void drawTitle(Graphics g) {
		// Draw title
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Print start message
		g.setColor(0xff, 0, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Start", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Fixes menuY at 35 and spacing at 25, so the six entries sit at y 35, 60, ... 160, and the
	 * strip goes at x 15, 2 pixels above the highlighted entry. Example: menuIndex 2 puts the
	 * strip at y 33+50 = 83, beside "Best Times" at 85. These writes also set the values that
	 * drawOptions and drawDifficulty later read.
	 */
	public void drawMainMenu(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		menuX = 50;
		menuY = 35;
		menuSpacing = 25;
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0,0,0);
		g.fillRect(0,0,screenWidth, screenHeight);
		g.setColor(0xff, 0xff, 0xff);
		g.drawString("New game", screenWidth/2, menuY, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Help", screenWidth/2, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Best Times", screenWidth/2, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Options", screenWidth/2, menuY + 3 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("About", screenWidth/2, menuY + 4 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Exit", screenWidth/2, menuY + 5 * menuSpacing, Graphics.TOP | Graphics.HCENTER);

		// Print soft key label
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Select", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
		
		g.setColor(0xff,0,0);
		g.drawImage(stripImage, menuX - 35, (menuY-2) + (menuIndex * menuSpacing), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Same layout as drawMainMenu, but with a "Continue" entry first and menuY moved up to 25 so
	 * seven entries fit, the last at y 175. Because Continue takes index 0 here, each menuIndex
	 * names a different entry than it does on the main menu.
	 */
	public void drawContinueMenu(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		menuX = 50;
		menuY = 25;
		menuSpacing = 25;
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0,0,0);
		g.fillRect(0,0,screenWidth, screenHeight);
		g.setColor(0xff, 0xff, 0xff);
		g.drawString("Continue", screenWidth/2, menuY, Graphics.TOP | Graphics.HCENTER);
		g.drawString("New game", screenWidth/2, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Help", screenWidth/2, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Best Times", screenWidth/2, menuY + 3 * menuSpacing, Graphics.TOP | Graphics.HCENTER);		
		g.drawString("Options", screenWidth/2, menuY + 4 * menuSpacing, Graphics.TOP | Graphics.HCENTER);		
		g.drawString("About", screenWidth/2, menuY + 5 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Exit", screenWidth/2, menuY + 6 * menuSpacing, Graphics.TOP | Graphics.HCENTER);

		// Print soft key label
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Select", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
		
		g.setColor(0xff,0,0);
		g.drawImage(stripImage, menuX - 35, (menuY-2) + (menuIndex * menuSpacing), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Keeps damageLevel in 0..8.
	 */
	public void increaseDamage()
	{
		// Steps up to at most 8; calls made at 8 do nothing.
		if (damageLevel < 8) {
			damageLevel++;			
		}
	}
	
	/**
	 * Steps down to 0 and stops there.
	 */
	public void decreaseDamage()
	{
		if (damageLevel > 0) {
			damageLevel--;
		}
	}
	
	/**
	 * Draws six 18x2 bars, 4 pixels apart, from y 176 to 196. All six are painted green first, and
	 * the red ones are then painted over them.
	 */
	public void drawDamageBars(Graphics g) {
		// Draw all green bars
		g.setColor(0, 0xff, 0);
		g.fillRect(89, 176, 18, 2);
		g.fillRect(89, 180, 18, 2);
		g.fillRect(89, 184, 18, 2);
		g.fillRect(89, 188, 18, 2);
		g.fillRect(89, 192, 18, 2);
		g.fillRect(89, 196, 18, 2);

		g.setColor(0xff, 0, 0);

		// Levels 1..6 paint that many bars red from the top. Level 0 and levels 7 and 8, which
		// increaseDamage allows, leave all six green.
		if (damageLevel == 1) {
			g.fillRect(89, 176, 18, 2);
		} else if (damageLevel == 2) {
			g.fillRect(89, 176, 18, 2);
			g.fillRect(89, 180, 18, 2);
		} else if (damageLevel == 3) {
			g.fillRect(89, 176, 18, 2);
			g.fillRect(89, 180, 18, 2);
			g.fillRect(89, 184, 18, 2);
		} else if (damageLevel == 4) {
			g.fillRect(89, 176, 18, 2);
			g.fillRect(89, 180, 18, 2);
			g.fillRect(89, 184, 18, 2);
			g.fillRect(89, 188, 18, 2);
		} else if (damageLevel == 5) {
			g.fillRect(89, 176, 18, 2);
			g.fillRect(89, 180, 18, 2);
			g.fillRect(89, 184, 18, 2);
			g.fillRect(89, 188, 18, 2);
			g.fillRect(89, 192, 18, 2);
		} else if (damageLevel == 6) {
			g.fillRect(89, 176, 18, 2);
			g.fillRect(89, 180, 18, 2);
			g.fillRect(89, 184, 18, 2);
			g.fillRect(89, 188, 18, 2);
			g.fillRect(89, 192, 18, 2);
			g.fillRect(89, 196, 18, 2);
			
			// Set on every frame drawn at level 6, not only the first.
			RaceCanvas.raceResult = 4;
		}
	}
	
	/**
	 * Runs a three-frame slide-in. selectStep 0, 1 and 2 each draw the title and the riders at
	 * fixed positions and then advance the step; step 3 draws the final layout on every later call
	 * without advancing. Example: the first rider moves from x 150 to 119 to 88, where it stays.
	 * The slide replays only after reset() or a caller sets selectStep back to 0.
	 */
	public void drawPlayerSelect(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		if (selectStep == 0) {
			g.setColor(0xff, 0xff, 0xff);
			g.drawString("Choose player", 124, 15, Graphics.TOP | Graphics.LEFT );

			g.drawImage(bikerOneAltImage, 150, 53, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(bikerTwoAltImage, -18, 100, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(bikerThreeAltImage, 93, 185, Graphics.TOP
					| Graphics.LEFT);
			
			selectStep++;

		} else if (selectStep == 1) {
			g.setColor(0xff, 0xff, 0xff);
			g.drawString("Choose player", 76, 15, Graphics.TOP | Graphics.LEFT );
			
 			g.drawImage(bikerOneAltImage, 119, 53, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(bikerTwoAltImage, 12, 100, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(bikerThreeAltImage, 93, 151, Graphics.TOP
					| Graphics.LEFT);
			
			selectStep++;

		} else if (selectStep == 2) {
			g.setColor(0xff, 0xff, 0xff);
			g.drawString("Choose player", 38, 12, Graphics.TOP |  Graphics.LEFT );

			g.drawImage(bikerOneAltImage, 88, 64, Graphics.TOP
					| Graphics.LEFT);		
			g.drawImage(bikerTwoAltImage, 33, 100, Graphics.TOP
					| Graphics.LEFT);		
			g.drawImage(bikerThreeAltImage, 92, 130, Graphics.TOP
					| Graphics.LEFT);	
			
			selectStep++;

		} else if (selectStep == 3) {
			g.setColor(0xff, 0xff, 0xff);
			g.drawString("Choose player", screenWidth/2, 12, Graphics.TOP | Graphics.HCENTER);
			
			// The coloured frame is drawn before the riders, so the images cover its inside. All
			// three frames take their size from bikerOneAltImage plus 4 pixels.
			if(selectedPlayer == 0) {
				g.setColor(0xff, 0xff, 0);
				g.drawRect(86, 60, 4 + bikerOneAltImage.getWidth(), 4 + bikerOneAltImage.getHeight());
			}
			else if(selectedPlayer == 1) {
				g.setColor(0xff, 0, 0);
				g.drawRect(29, 98, 4 + bikerOneAltImage.getWidth(), 4 + bikerOneAltImage.getHeight());
			}
			else if(selectedPlayer == 2) {
				g.setColor(0, 0, 0xff);
				g.drawRect(88, 128, 4 + bikerOneAltImage.getWidth(), 4 + bikerOneAltImage.getHeight());
			}
			
			g.drawImage(bikerOneAltImage, 88, 64, Graphics.TOP
					| Graphics.LEFT);		
			g.drawImage(bikerTwoAltImage, 33, 100, Graphics.TOP
					| Graphics.LEFT);		
			g.drawImage(bikerThreeAltImage, 92, 130, Graphics.TOP
					| Graphics.LEFT);	
		} 
	
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xff, 0xff, 0xff);
		
		g.drawString("Select", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	public void drawBlank(Graphics g) {
	}
	
	public void drawBlankNext(Graphics g) {
	}
	
	public void drawBlankAlt(Graphics g) {
	}
		
	/**
	 * Draws the speedometer needle from the pivot at (61, 187) to one of eleven end points, chosen
	 * by pose. The difficulty decides how many pose values share each end point: on difficulty 1,
	 * poses 0 to 7 each move the needle, and on difficulty 3, every two poses share one point, so
	 * pose 9 lands on (58, 178). Poses past each table fall to the last point, and a difficulty
	 * other than 1 to 3 draws no needle.
	 */
	private void drawNeedle(Graphics g, int pose) {
		// When the canvas sets suppressBike, the needle rests at the pose 0 point whatever pose
		// was passed.
		if (gameController.suppressBike) {
			pose = 0;
		}
		
		g.setColor(0xff, 0, 0);
		
		if (difficulty == 1) {
			switch (pose) {
			case 0:
				g.drawLine(61, 187, 53, 192);
				break;

			case 1:
				g.drawLine(61, 187, 52, 188);
				break;

			case 2:
				g.drawLine(61, 187, 53, 184);
				break;

			case 3:
				g.drawLine(61, 187, 55, 180);
				break;

			case 4:
				g.drawLine(61, 187, 58, 178);
				break;

			case 5:
				g.drawLine(61, 187, 62, 177);
				break;

			case 6:
				g.drawLine(61, 187, 66, 178);
				break;

			case 7:
				g.drawLine(61, 187, 68, 180);
				break;

			case 8:
			case 9:
				g.drawLine(61, 187, 71, 184);
				break;

			case 10:
			case 11:
				g.drawLine(61, 187, 71, 188);
				break;

			case 12:
			case 13:
				g.drawLine(61, 187, 69, 192);
				break;

			default:
				g.drawLine(61, 187, 69, 192);
				break;
			}// End switch
		} else if (difficulty == 2) {
			switch (pose) {
			case 0:
				g.drawLine(61, 187, 53, 192);
				break;

			case 1:
				g.drawLine(61, 187, 52, 188);
				break;

			case 2:
				g.drawLine(61, 187, 53, 184);
				break;

			case 3:
				g.drawLine(61, 187, 55, 180);
				break;

			case 4:
				g.drawLine(61, 187, 58, 178);
				break;

			case 5:
				g.drawLine(61, 187, 62, 177);
				break;

			case 6:
			case 7:
				g.drawLine(61, 187, 66, 178);
				break;

			case 8:
			case 9:
				g.drawLine(61, 187, 68, 180);
				break;

			case 10:
			case 11:
				g.drawLine(61, 187, 71, 184);
				break;

			case 12:
			case 13:
				g.drawLine(61, 187, 71, 188);
				break;

			case 15:
			case 16:
				g.drawLine(61, 187, 69, 192);
				break;

			default:
				g.drawLine(61, 187, 69, 192);
				break;
			}// End switch
		} else if (difficulty == 3) {
			switch (pose) {
			case 0:
			case 1:
				g.drawLine(61, 187, 53, 192);
				break;

			case 2:
			case 3:
				g.drawLine(61, 187, 52, 188);
				break;

			case 4:
			case 5:
				g.drawLine(61, 187, 53, 184);
				break;

			case 6:
			case 7:
				g.drawLine(61, 187, 55, 180);
				break;

			case 8:
			case 9:
				g.drawLine(61, 187, 58, 178);
				break;

			case 10:
			case 11:
				g.drawLine(61, 187, 62, 177);
				break;

			case 12:
			case 13:
				g.drawLine(61, 187, 66, 178);
				break;

			case 14:
			case 15:
				g.drawLine(61, 187, 68, 180);
				break;

			case 16:
			case 17:
				g.drawLine(61, 187, 71, 184);
				break;

			case 18:
			case 19:
				g.drawLine(61, 187, 71, 188);
				break;

			case 20:
			case 21:
				g.drawLine(61, 187, 69, 192);
				break;

			default:
				g.drawLine(61, 187, 69, 192);
				break;
			}// End switch
		}
	}
	
	/**
	 * Advances the racer's pass count when the car's x has gone past that racer's threshold and is
	 * still under 16000, then draws a 3x3 marker at x 120 plus the count. Only one step is taken
	 * per call. A car at x 1000 with threshold 470 moves the threshold to 940 and the count to 1,
	 * putting the marker at 121; the next call with the same x moves them to 1410 and 2.
	 */
	public void drawPassMarkers(Graphics g, Car car) {
		int colour = car.getColour();
		int racerId = car.getRacerId();
		int carX = car.getX();
		
		// A colour outside 1..3 leaves the colour from the previous drawing.
		switch (colour) {
		case 1:
			g.setColor(0xff, 0, 0);
			break;
		case 2:
			g.setColor(0, 0, 0xff);
			break;
		case 3:
			g.setColor(0xff, 0xff, 0);
			break;
		}
		
		// racerId picks the marker row (183, 187 or 191). Any other value draws no marker and
		// moves no threshold.
		switch (racerId) {
		case 1:
			if((carX > lane1Threshold) && (carX < 16000)) {
				lane1Threshold += 470;
				lane1Count++;
			}
			g.fillRect(0 + 120 + lane1Count, 183, 3, 3);
			break;
		case 2:
			if((carX > lane2Threshold) && (carX < 16000)) {
				lane2Threshold += 470;
				lane2Count++;
			}
			g.fillRect(0 + 120 + lane2Count, 187, 3, 3);
			break;
		case 3:
			if((carX > lane3Threshold) && (carX < 16000)) {
				lane3Threshold += 470;
				lane3Count++;
			}
			g.fillRect(0 + 120 + lane3Count, 191, 3, 3);
			break;
		}
	}
	
	public void decreaseFuel() {
		// The increase and decrease methods keep fuelLevel in 0..6. setFuel does not, and a
		// value outside that range draws no fuel needle.
		if(fuelLevel > 0) {
			fuelLevel--;
		}
	}
	
	/**
	 * Raises fuel one step, capped at 6.
	 */
	public void increaseFuel() {
		if(fuelLevel < 6) {
			fuelLevel++;
		}
	}
	
	/**
	 * Stores the value as given; reset() uses it to refill to 6.
	 */
	public void setFuel(int fuel) {
		fuelLevel = fuel;
	}
	
	public int getFuel() {
		return fuelLevel;
	}
	
	/**
	 * Draws the fuel needle from the pivot at (22, 189) to one of seven fixed end points.
	 * fuelLevel 0 points down-left and 6 points down-right.
	 */
	public void drawFuelNeedle(Graphics g) {
		g.setColor(0xff, 0, 0);
		
		switch (fuelLevel) {		
		case 0:
			g.drawLine(22, 189, 19, 192);
			
			// Set on every frame drawn while the fuel is 0.
			RaceCanvas.raceResult = 5;
			break;
			
		case 1:
			g.drawLine(22, 189, 18, 188);
			break;

		case 2:
			g.drawLine(22, 189, 20, 186);
			break;
		
		case 3:
			g.drawLine(22, 189, 23, 184);
			break;
				
		case 4:
			g.drawLine(22, 189, 27, 186);
			break;

		case 5:
			g.drawLine(22, 189, 29, 189);
			break;
			
		case 6:
			g.drawLine(22, 189, 28, 192);
			break;
		}		
	}
	
	/**
	 * Resets the clip to the full screen first, so a clip left by earlier drawing cannot cut off
	 * the gauge. It then draws the speedometer image flush with the bottom edge and both needles
	 * over it: speed from pose, fuel from fuelLevel. Drawing the fuel needle can also set
	 * RaceCanvas.raceResult.
	 */
	public void drawRaceHud(Graphics g, int pose) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// Speedometer
		g.drawImage(speedoImage, 0, screenHeight - speedoImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		drawNeedle(g, pose);
		drawFuelNeedle(g);
	}
	
	/**
	 * Chooses one of three screens by the static helpPage: two pages of game text with Next and
	 * Menu labels, then a controls page with only Menu. Any other helpPage value leaves just the
	 * cleared black screen.
	 */
	public void drawHelp(Graphics g) {
		// Clear background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		if(helpPage == 0) {
			// Draw text
			g.setColor(0xff, 0xff, 0xff);
				
			// Draw title
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Help", 88, 20, Graphics.TOP | Graphics.HCENTER);
			
			// Draw message
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));			
			g.drawString("Get set to race your jet", 88, 47, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Snow-mobile against enemy", 88, 62, Graphics.TOP | Graphics.HCENTER);
			g.drawString("spies, and attempt to make", 88, 77, Graphics.TOP | Graphics.HCENTER);
			g.drawString("it to the finish line ", 88, 92, Graphics.TOP | Graphics.HCENTER);
			g.drawString("before they do. Collect ", 88, 107, Graphics.TOP | Graphics.HCENTER);
			g.drawString("power-ups like fuel, ", 88, 122, Graphics.TOP | Graphics.HCENTER);
			g.drawString("tool-kits and turbo boosters,", 88, 137, Graphics.TOP | Graphics.HCENTER);
			g.drawString("while avoiding obstacles such", 88, 152, Graphics.TOP | Graphics.HCENTER);
		
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Next", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else if(helpPage == 1) {
			// Draw text
			g.setColor(0xff, 0xff, 0xff);
				
			// Draw title
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Help", 88, 20, Graphics.TOP | Graphics.HCENTER);
			
			// Draw message
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));			
			g.drawString("as snow mounds, slime, and", 88, 47, Graphics.TOP | Graphics.HCENTER);
			g.drawString("mud pits. Collect the gun", 88, 62, Graphics.TOP | Graphics.HCENTER);
			g.drawString("and shoot enemy's Snow-", 88, 77, Graphics.TOP | Graphics.HCENTER);
			g.drawString("mobile to damage it, so", 88, 92, Graphics.TOP | Graphics.HCENTER);
			g.drawString("that you can whizz by!", 88, 107, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Jump when on the blinking", 88, 122, Graphics.TOP | Graphics.HCENTER);
			g.drawString("marker to clear wooden ", 88, 137, Graphics.TOP | Graphics.HCENTER);
			g.drawString("fences and parked cars.", 88, 152, Graphics.TOP | Graphics.HCENTER);
			g.drawString("", 88, 167, Graphics.TOP | Graphics.HCENTER);
					
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Next", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
		}
		else if(helpPage == 2) {
			g.setColor(0xff, 0xff, 0xff);
			
			// Draw title
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Controls", 88, 20, Graphics.TOP | Graphics.HCENTER);
			
			// Draw message
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));			
			g.drawString("6/Right - Accelerate", 88, 62, Graphics.TOP | Graphics.HCENTER);
			g.drawString("4/Left - Brake", 88, 77, Graphics.TOP | Graphics.HCENTER);
			g.drawString("2/Up - Go Up", 88, 92, Graphics.TOP | Graphics.HCENTER);
			g.drawString("8/Down - Go Down", 88, 107, Graphics.TOP | Graphics.HCENTER);
			g.drawString("5 - Shoot/Jump", 88, 122, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Right soft key - Pause", 88, 137, Graphics.TOP | Graphics.HCENTER);
			g.drawString("", 88, 152, Graphics.TOP | Graphics.HCENTER);
			g.drawString("", 88, 167, Graphics.TOP | Graphics.HCENTER);
			

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Fixed text screen with a Menu label at the bottom-right; every line is centred on x 88.
	 */
	public void drawAbout(Graphics g) {
		// Clear background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// Draw text
		g.setColor(0xff, 0xff, 0xff);
			
		// Draw title
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("About", 88, 20, Graphics.TOP | Graphics.HCENTER);
		
		// Draw message
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));					
		g.drawString("Bullet Ek Dhamaka ", 88, 47, Graphics.TOP | Graphics.HCENTER);
		g.drawString("v 1.1.4 ", 88, 62, Graphics.TOP | Graphics.HCENTER);
		g.drawString("January 2005", 88, 77, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Acme Mobile Studio", 88, 92, Graphics.TOP | Graphics.HCENTER);
		g.drawString("(c) Acme Mobile Studio 2005", 88, 107, Graphics.TOP | Graphics.HCENTER);
		g.drawString("All Rights Reserved", 88, 122, Graphics.TOP | Graphics.HCENTER);
		g.drawString("support@studio.example", 88, 137, Graphics.TOP | Graphics.HCENTER);
		g.drawString("www.studio.example", 88, 152, Graphics.TOP | Graphics.HCENTER);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Stores the three times in static fields, so every instance shows the same values.
	 * drawBestTimes prints them as given, with no formatting.
	 */
	public void setBestTimes(int easy, int medium, int hard) {
		bestEasy = easy;
		bestMedium = medium;
		bestHard = hard;
	}

	/**
	 * Static like the times; each name is printed before its time with one space between.
	 */
	public void setBestNames(String easy, String medium, String hard) {
		easyName = easy;
		mediumName = medium;
		hardName = hard;
	}

	/**
	 * Lists easy, medium and hard in rows 50 pixels apart, each label followed 20 pixels lower by
	 * its name and time.
	 */
	public void drawBestTimes(Graphics g) {
		// Clear background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Draw text
		g.setColor(0xff, 0xff, 0xff);
			
		// Draw title
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Best Times", 88, 20, Graphics.TOP | Graphics.HCENTER);
		
		// Draw message
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));					
		g.drawString("Easy", 88, 50, Graphics.TOP | Graphics.HCENTER);
		g.drawString(easyName + " " + bestEasy, 88, 70, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Medium", 88, 100, Graphics.TOP | Graphics.HCENTER);
		g.drawString(mediumName + " " + bestMedium, 88, 120, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Hard", 88, 150, Graphics.TOP | Graphics.HCENTER);
		g.drawString(hardName + " " + bestHard, 88, 170, Graphics.TOP | Graphics.HCENTER);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Menu", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Sets menuY to 65 and spacing to 25 but keeps menuX from the last screen, so the strip's x is
	 * menuX-45, which is 5 after any menu that set menuX to 50. Unlike the main menu, the strip is
	 * not raised by 2, so menuIndex 1 puts it at y 90, level with the sound entry. The sound
	 * entry's text follows gameController.soundOn on each frame.
	 */
	public void drawOptions(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);	
		menuY = 65;
		menuSpacing = 25;

		// Clear background
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// Draw text
		g.setColor(0xff, 0xff, 0xff);
			
		// Draw title
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Options", 88, 20, Graphics.TOP | Graphics.HCENTER);
					
		// Draw the option entries
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));					
		g.drawString("Reset Best Times", 88, menuY, Graphics.TOP | Graphics.HCENTER);		
		
		if(gameController.soundOn) {
			g.drawString("Sound On", 88, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			g.drawString("Sound Off", 88, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER);			
		}

		g.drawString("Main Menu", 88, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Select", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
		
		g.drawImage(stripImage, menuX-45, menuY + menuIndex * menuSpacing, Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * Clears the canvas's menuSelected flag on every frame it is shown, then centres the win image
	 * on (88, 104), the middle of the screen.
	 */
	public void drawWin(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		
		// Reset "from race" flag
		gameController.menuSelected = false;

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.drawImage(winImage, 88, 104 - winImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(0xff, 0xff, 0xff);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Next", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Same as drawWin, but with the lose image.
	 */
	public void drawLose(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		
		// Reset "from race" flag
		gameController.menuSelected = false;

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.drawImage(loseImage, 88, 104 - loseImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
			
		g.setColor(0xff, 0xff, 0xff);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Next", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Places the strip by the static difficulty (1 to 3) rather than menuIndex, so the marker
	 * shows the stored level. Example: with menuY 60 and difficulty 3, the strip sits at x 25, y
	 * 58 + 50 = 108, beside "Hard" at 110.
	 */
	public void drawDifficulty(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		menuX = 50;
		// menuY is derived from menuSpacing before the next line sets it. After any screen that set
		// spacing to 25 this gives 60; straight after reset() (spacing 15) it gives 50 for one
		// frame.
		menuY = 35 + menuSpacing;
		menuSpacing = 25;
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0,0,0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xff, 0xff, 0xff);
		g.drawString("Easy", screenWidth/2, menuY + 0 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Medium", screenWidth/2, menuY + 1 * menuSpacing, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Hard", screenWidth/2, menuY + 2 * menuSpacing, Graphics.TOP | Graphics.HCENTER);

		g.setColor(0xff,0,0);
		g.setColor(0xff, 0xff, 0xff);
		g.drawString("Difficulty level", screenWidth/2, 12, Graphics.TOP | Graphics.HCENTER);		
		g.drawImage(stripImage, menuX - 25, (menuY - 2) + ((difficulty-1) * menuSpacing), Graphics.TOP | Graphics.LEFT);
		
		// Print soft key labels
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Select", 2, 206, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Back", 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
