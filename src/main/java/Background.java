/*
 * Draws one of several side-scrolling scenes made of layered image strips, and moves those layers.
 * loadBackground(t) must run first for the chosen scene: it loads that scene's images and caches
 * their widths and heights in static fields, which the draw methods use to tile each strip. Each
 * frame, scroll shifts the layer x-positions leftwards and wraps them, and draw(g, which) paints
 * the layers back to front at those positions. All positions and images are static, so every
 * instance shares them, and the constructor or reset puts the positions back to their start.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background {
	private static Image seaImage; 
	private static Image backTreeImage; 
	private static Image frontTreeImage; 
	private static Image bricksImage; 
	private static Image pavementImage; 
	private static Image roadImage; 
	private static Image extraImage; 
	private static int seaWidth; 
	private static int backTreeWidth; 
	private static int frontTreeWidth; 
	private static int bricksWidth; 
	private static int pavementWidth; 
	private static int roadWidth; 
	private static int buildingsWidth; 
	
	
	private static int pavementHeight;
	private static int roadHeight; 
	private static int bricksHeight; 
	
	/**
	 * Layer x-origins: each strip is tiled at its origin plus i times its image width, and scroll
	 * moves these leftwards until it wraps them.
	 */
	public static int backTreeX; 
	public static int frontTreeX; 
	public static int bricksX;
	public static int pavementX; 
	public static int roadX; 
	public static int cycleX; 
	
	public static int buildingsOffset; 
	public static int buildingsX; 
	/**
	 * Distance at which the buildings layer next shifts by one pixel; scroll raises it by 1000
	 * each time game.distance passes it.
	 */
	private static int speedThreshold = 500; 
	
	
	
	
	
	private static Image buildingsImage; 
	private static Image skyImage; 
	public DirectGraphics directGraphics; 
	/**
	 * Corners of the polygon that drawWithPolygon fills; the Y values are fixed at 5, 5, 85, 85.
	 */
	public static int[] polygonX; 
	public static int[] polygonY; 
	
	public RaceCanvas game; 
	
	/**
	 * Resets the shared static positions and allocates the polygon arrays, but leaves
	 * speedThreshold as it is.
	 */
	public Background(RaceCanvas game) {
		backTreeX = 0; 
		frontTreeX = 0; 
		bricksX = 0;
		pavementX = 0; 
		roadX = 0; 
		cycleX = -10; 
		buildingsOffset = 0; 
		buildingsX = 0; 
		
		polygonX = new int[4]; 
		polygonY = new int[4]; 
		
		polygonY[0]= 5; 
		polygonY[1]= 5; 
		polygonY[2]= 85; 
		polygonY[3]= 85; 
		
		this.game = game; 
		
	}
	
	public void reset() {
		backTreeX = 0; 
		frontTreeX = 0; 
		bricksX = 0;
		pavementX = 0; 
		roadX = 0; 
		cycleX = -10; 
		buildingsOffset = 0; 
		buildingsX = 0; 
		
		polygonY[0]= 5; 
		polygonY[1]= 5; 
		polygonY[2]= 85; 
		polygonY[3]= 85; 
		
		// Unlike the constructor, reset also restores the threshold, so a new run starts shifting
		// the buildings again at distance 500.
		speedThreshold = 500; 
	}
	
	
	/**
	 * Anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT, so the lower strips stack by their bottom
	 * edges: the road's bottom is at 168, the pavement sits on the road and the bricks on the
	 * pavement. Uses the images from loadBackground(0).
	 */
	public void drawBase(Graphics g) {
		g.drawImage(seaImage, 0, 0, 20);
		// Tiling starts five widths left of the origin, which covers the gap left while scroll
		// lets the origin drift up to five widths left before wrapping it.
		for (int i = -5; i < 15; i++) {
			g.drawImage(backTreeImage, backTreeX + i * backTreeWidth, 10, 20); 
		}
		for (int i = -5; i < 15; i++) {
			g.drawImage(frontTreeImage, frontTreeX + i * frontTreeWidth, 25, 20); 
		}
		
		for (int i = -20; i < 40; i++) {
			g.drawImage(bricksImage, bricksX + i * bricksWidth, 168 - pavementHeight - roadHeight, 36); 
		}
		for (int i = -10; i < 16; i++) {
			g.drawImage(pavementImage, pavementX + i * pavementWidth, 168 - roadHeight, 36); 
		}
		for (int i = -10; i < 16; i++) {
			g.drawImage(roadImage, roadX + i * roadWidth, 168, 36); 
		}
	}
	
	
	/**
	 * Uses the images from loadBackground(1); the buildings image is drawn three times, 176 apart,
	 * all shifted left by buildingsOffset.
	 */
	public void drawCity(Graphics g) {
		g.drawImage(skyImage, 0, 0, 20);
		g.drawImage(buildingsImage, -176 - buildingsOffset, 0, 20); 
		g.drawImage(buildingsImage, 0 - buildingsOffset, 0, 20); 
		g.drawImage(buildingsImage, 176 - buildingsOffset, 0, 20); 
		for (int i = -5; i < 15; i++) {
			g.drawImage(backTreeImage, backTreeX + i * backTreeWidth, 10, 20); 
		}
		for (int i = -5; i < 15; i++) {
			g.drawImage(frontTreeImage, frontTreeX + i * frontTreeWidth, 25, 20); 
		}
		
		for (int i = -20; i < 40; i++) {
			g.drawImage(bricksImage, bricksX + i * bricksWidth, 168 - pavementHeight - roadHeight, 36); 
		}
		for (int i = -10; i < 16; i++) {
			g.drawImage(pavementImage, pavementX + i * pavementWidth, 168 - roadHeight, 36); 
		}
		for (int i = -10; i < 16; i++) {
			g.drawImage(roadImage, roadX + i * roadWidth, 168, 36); 
		}
	}
	
	/**
	 * Scene for loadBackground(2): the buildings strip tiles by its own width and sits on top of
	 * the bricks, using bricksHeight, which only that case caches. Any exception is caught and
	 * printed, so the frame goes on.
	 */
	public void drawThirdBackground(Graphics g) {
		try {
			g.drawImage(skyImage, 0, 0, 20);
			
			
			for (int i = -1; i < 2; i++) {
				g.drawImage(buildingsImage, buildingsX + i * buildingsWidth, 168 - pavementHeight - roadHeight - bricksHeight, 36); 
			}
			
			for (int i = -20; i < 40; i++) {
				g.drawImage(bricksImage, bricksX + i * bricksWidth, 168 - (pavementHeight +  roadHeight), 36); 
			}
			for (int i = -10; i < 16; i++) {
				g.drawImage(pavementImage, pavementX + i * pavementWidth, 168 - roadHeight, 36); 
			}
			for (int i = -10; i < 16; i++) {
				g.drawImage(roadImage, roadX + i * roadWidth, 168, 36); 
			}
		} catch (Exception e) {
			System.out.println("Exception in drawing third BG"); 
		}
	}
	
	
	

	/**
	 * Same layers as drawCity, plus a polygon filled through DirectGraphics after the pavement and
	 * before the road, so the road covers it where they overlap.
	 */
	public void drawWithPolygon(Graphics g) {
		g.drawImage(skyImage, 0, 0, 20);
		g.drawImage(buildingsImage, -176 - buildingsOffset, 0, 20); 
		g.drawImage(buildingsImage, 0 - buildingsOffset, 0, 20); 
		g.drawImage(buildingsImage, 176 - buildingsOffset, 0, 20); 
		for (int i = -5; i < 15; i++) {
			g.drawImage(backTreeImage, backTreeX + i * backTreeWidth, 10, 20); 
		}
		for (int i = -5; i < 15; i++) {
			g.drawImage(frontTreeImage, frontTreeX + i * frontTreeWidth, 25, 20); 
		}
		
		for (int i = -20; i < 40; i++) {
			g.drawImage(bricksImage, bricksX + i * bricksWidth, 168 - pavementHeight - roadHeight, 36); 
		}
		for (int i = -10; i < 16; i++) {
			g.drawImage(pavementImage, pavementX + i * pavementWidth, 168 - roadHeight, 36); 
		}
		
		directGraphics = DirectUtils.getDirectGraphics(g);
		directGraphics.fillPolygon(polygonX, 0, polygonY, 0, 4, 0xAACCCCCC);
		
		for (int i = -10; i < 16; i++) {
			g.drawImage(roadImage, roadX + i * roadWidth, 168, 36); 
		}
	}


	/**
	 * Takes the speed in pixels per call: the back trees move one pixel per call whatever the
	 * speed, while every other layer moves by the speed.
	 */
	public void scroll(int backTreeSpeed) {
		backTreeX--; 
		frontTreeX -= backTreeSpeed; 
		bricksX -= backTreeSpeed; 
		pavementX -= backTreeSpeed; 
		roadX -= backTreeSpeed;
		cycleX -= backTreeSpeed; 
		buildingsX -= backTreeSpeed; 
		
		// At most one step per call: with distance 1600, one call passes 500 (threshold 1500,
		// offset 1) and the next passes 1500 (threshold 2500, offset 2).
		if (game.distance > speedThreshold) {
			speedThreshold += 1000; 
			buildingsOffset++; 
		}
		// Wrap: with roadWidth 20 and speed 4, roadX goes back to -4 once it drops below -100,
		// keeping the origin within the range the draw loops cover.
		if (roadX < -roadWidth * 5) {
			roadX = -backTreeSpeed;
		}
		if (bricksX < -bricksWidth * 10) {
			bricksX = -backTreeSpeed;
		}
		if (pavementX < -pavementWidth * 10) {
			pavementX = -backTreeSpeed;
		}
		if (frontTreeX < -frontTreeWidth * 5) {
			frontTreeX = -backTreeSpeed;
		}
		// The back trees wrap to -1, matching their fixed one-pixel step.
		if (backTreeX < -backTreeWidth * 5) {
			backTreeX = -1;
		}
		// cycleX is only moved and wrapped here: past -176 it restarts at 500 minus the speed.
		if (cycleX < -176) {
			cycleX = 500 - backTreeSpeed; 
		}
		if (buildingsX < -buildingsWidth) {
			buildingsX = - backTreeSpeed; 
		}
		
		// The polygon Y values are rewritten on every call.
		polygonY[0]= 5; 
		polygonY[1]= 5; 
		polygonY[2]= 85; 
		polygonY[3]= 85; 
		
		
	}


	/**
	 * Each case loads only the images its draw method uses and caches their sizes. Cases 0 and 1
	 * also restart the layer positions, with cycleX at 500, while case 2 keeps them. Any other t
	 * does nothing.
	 */
	public void loadBackground(int t) {
		switch (t) {
		case 0:
			// coast background
			try {
				seaImage      = Image.createImage("/bg/bg1/sea_bg.png");
				backTreeImage = Image.createImage("/bg/back_tree.png");
				frontTreeImage = Image.createImage("/bg/front_tree.png");
				bricksImage    = Image.createImage("/bg/bricks.png");
				pavementImage = Image.createImage("/bg/pavement.png");
				roadImage     = Image.createImage("/bg/road.png");
			} catch (Exception e) {
				System.out.println("Images of the first Bg"); 
			}
			seaWidth = seaImage.getWidth(); 
			backTreeWidth = backTreeImage.getWidth(); 
			frontTreeWidth = frontTreeImage.getWidth(); 
			bricksWidth = bricksImage.getWidth();
			pavementWidth = pavementImage.getWidth(); 
			roadWidth = roadImage.getWidth(); 
			pavementHeight = pavementImage.getHeight(); 
			roadHeight = roadImage.getHeight(); 
			
			backTreeX = 0; 
			frontTreeX = 0; 
			bricksX = 0;
			pavementX = 0; 
			roadX = 0; 
			cycleX = 500; 
			
			

			return;
		case 1:
			// city background
			try {
				skyImage = Image.createImage("/bg/bg2/sky.png"); 
				buildingsImage = Image.createImage("/bg/bg2/Buildings_bg.png");
				backTreeImage = Image.createImage("/bg/back_tree.png"); 
				frontTreeImage = Image.createImage("/bg/front_tree.png"); 
				bricksImage = Image.createImage("/bg/bricks.png");
				pavementImage = Image.createImage("/bg/pavement.png"); 
				roadImage = Image.createImage("/bg/road.png"); 
			} catch (Exception e) {
				System.out.println("Images of the Second Bg"); 
			}
			
			
			backTreeWidth = backTreeImage.getWidth(); 
			frontTreeWidth = frontTreeImage.getWidth(); 
			bricksWidth = bricksImage.getWidth(); 
			pavementWidth = pavementImage.getWidth(); 
			roadWidth = roadImage.getWidth(); 
			
			pavementHeight = pavementImage.getHeight(); 
			roadHeight = roadImage.getHeight(); 
			
			backTreeX = 0; 
			frontTreeX = 0; 
			bricksX = 0;
			pavementX = 0; 
			roadX = 0; 
			cycleX = 500; 
			
			break;
			
		case 2:
			try {
				skyImage = Image.createImage("/bg/bg3/sky2.png"); 
				buildingsImage = Image.createImage("/bg/bg3/topview_build.png"); 
				bricksImage = Image.createImage("/bg/bricks.png");
				pavementImage = Image.createImage("/bg/pavement.png"); 
				roadImage = Image.createImage("/bg/road.png"); 				
			} catch (Exception e) {
				System.out.println("Images of Third BG"); 
			}
			
			// buildingsWidth and bricksHeight are cached only in this case, for
			// drawThirdBackground.
			bricksWidth = bricksImage.getWidth(); 
			pavementWidth = pavementImage.getWidth(); 
			roadWidth = roadImage.getWidth(); 
			buildingsWidth = buildingsImage.getWidth();
			
			pavementHeight = pavementImage.getHeight(); 
			roadHeight = roadImage.getHeight(); 
			bricksHeight = bricksImage.getHeight();
			
			break; 

		}

	}
	
	/**
	 * Drops the references to all images so System.gc can reclaim them; loadBackground must run
	 * again before any draw.
	 */
	public void releaseImages() {
		seaImage       = null; 
		backTreeImage  = null; 
		frontTreeImage = null; 
		bricksImage 	  = null; 
		pavementImage  = null; 
		roadImage 	   = null; 
		extraImage 	   = null;
		buildingsImage = null; 
		skyImage       = null; 
		
		System.gc(); 
	}
	
	
	/**
	 * which picks the scene: 0 sea, 1 city, 2 third scene, 3 city with polygon, which uses the
	 * images from case 1; any other value draws nothing.
	 */
	public void draw(Graphics g, int which) {
		switch (which) {
		case 0: 
			drawBase(g); 
			break; 
		case 1: 
			drawCity(g); 
			break; 
		case 2: 
			drawThirdBackground(g); 
			break;
		case 3: 
			drawWithPolygon(g); 
			break; 
		}
		
	}
}
