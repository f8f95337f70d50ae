import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One track object. Its type selects the image, the frame layout, the hitbox width and the lane
 * rules.
 */
public class Obstacle {
    // Each obstacle has a type, a position, and a current sprite frame
    private int x;
    private int y;
    private int width;
    private int height;
    private int lane;
    private int type;
    private int frame;
    private boolean active;
    
    private static Image[] images;
    private Image image;
    private int animCounter;
    
    // Load all obstacle sprites once when the class first loads
    static {
        try {
            images = new Image[15];

            images[0] = Image.createImage("/obstacle/booster.png");
            images[1] = Image.createImage("/obstacle/conical.png");
            images[2] = Image.createImage("/obstacle/fuelcan.png");
            images[3] = Image.createImage("/obstacle/gun.png");
            images[4] = Image.createImage("/obstacle/ramp.png");
            images[5] = Image.createImage("/obstacle/mudpits.png");
            images[6] = Image.createImage("/obstacle/oilslicks.png");
            images[7] = Image.createImage("/obstacle/speedbreaker.png");
            images[8] = Image.createImage("/obstacle/toolkit.png");
            images[9] = Image.createImage("/obstacle/tyre.png");
            images[10] = Image.createImage("/obstacle/gun.png");
            images[11] = Image.createImage("/obstacle/gun.png");
            images[12] = Image.createImage("/obstacle/pointer.png");
            images[13] = Image.createImage("/obstacle/truck.png");
            images[14] = Image.createImage("/obstacle/wall.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setup(int x, int lane, int type) {
        this.x = x;
        this.lane = lane;
        this.type = type;
        // Frame restarts at 1 on every setup, so a reused slot never shows the previous object's
        // frame.
        this.frame = 1;

        // Type 11 starts inactive
        if (type == 11) {
            this.active = false;
        } else {
            this.active = true;
        }
        
        // Grab the right image and store its size
        this.image = images[type];
        width = image.getWidth();
        height = image.getHeight();
        
        // Vertical position is fixed for types 7, 13 and 14, else set by lane
        if (type == 7) {
            y = 35;
        } else if (type == 13) {
            y = 60;
        } else if (type == 14) {
            y = 55;
        } else {
            // Centre the sprite vertically on each of the 3 main lanes
            switch (lane) {
                case 0:
                    // With a 20 px tall sprite, y is 88, which centres it on 98.
                    y = 98 - height / 2;
                    break;
                case 1:
                    y = 124 - height / 2;
                    break;
                case 2:
                    y = 154 - height / 2;
                    break;
            }
        }
        this.animCounter = 0;
    }
    
    public void moveX(int speed) {
        // Shift horizontally by the given amount
        x += speed;
    }
    
    public void moveUp(int speed) {
        y -= speed;
    }
    
    public void moveDown(int speed) {
        y += speed;
    }
    
    public int getX() {
    	return x;
    }
    
    public int getWidth() {
    	return width;
    }
    
    public int getType() {
        return type;
    }
    
    public int getFrame() {
        return frame;
    }
    
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setActive(boolean active) {
        // Used to enable or disable specific obstacles mid game
        this.active = active;
    }
    
    /**
     * Returns true whenever the object is in range, even for type 10, which draws nothing. Drawing
     * leaves the Graphics clip set to the last sprite rectangle.
     */
    public boolean draw(Graphics g, int playerX) {
        // Do not draw if not active
        if (!active) {
        	return false;
        }
        
        // Only draw when within 176 px of the given offset
        if ((x - playerX) <= 176) { 
            // Work out the slice of the sprite sheet to display
            int sx, fw;
            switch (type) {
                case 0:
                    // Booster sheet has 2 halves and toggles each draw
                    sx = (x - playerX) - (width / 2) * (frame - 1);
                    fw = width / 2;
                    // The frame advances inside draw, so animation speed follows the draw rate,
                    // not game time.
                    if (frame == 1) {
                        frame = 2;
                    } else {
                        frame = 1;
                    }
                    break;
                case 1:
                    // Conical sheet has 5 frames
                    sx = (x - playerX) - (width / 5) * (frame - 1);
                    fw = width / 5;
                    break;
                case 5:
                    // Mudpits has 3 frames
                    sx = (x - playerX) - (width / 3) * (frame - 1);
                    fw = width / 3;
                    break;
                case 6:
                    // Oilslicks has 4 frames
                    sx = (x - playerX) - (width / 4) * (frame - 1);
                    fw = width / 4;
                    break;
                case 8:
                    // Toolkit has 2 halves
                    sx = (x - playerX) - (width / 2) * (frame - 1);
                    fw = width / 2;
                    break;
                case 10:
                    // Gun clipped to one-quarter width
                    sx = (x - playerX) - (width / 4) * (frame - 1);
                    fw = width / 4;
                    break;
                case 11:
                    // Gun 4-frame animation
                    sx = (x - playerX) - (width / 4) * (frame - 1);
                    fw = width / 4;
                    if (frame == 4) {
                        frame = 1;
                    } else {
                        frame++;
                    }
                    break;
                case 12:
                    // Pointer 3-frame animation clipped to one-third width
                    sx = (x - playerX) - (width / 3) * (frame - 1);
                    fw = width / 3;
                    if (frame == 3) {
                        frame = 1;
                    } else {
                        frame++;
                    }
                    break;
                default:
                    // Use the full image
                    sx = x - playerX;
                    fw = width;
                    break;
            }

            // Pointer type 12 draws the same sprite in all 3 lanes
            if (type == 12) {
                int[] laneYs = {98, 124, 154};
                for (int py : laneYs) {
                    // y is overwritten each pass and keeps the lane 2 value afterwards.
                    y = py - height / 2;
                    g.setClip(x - playerX, y, fw, height);
                    g.drawImage(image, sx, y, Graphics.TOP | Graphics.LEFT);
                }
                return true;
            }

            // Type 10 is never drawn
            if (type != 10) {
                g.setClip(x - playerX, y, fw, height);
                g.drawImage(image, sx, y, Graphics.TOP | Graphics.LEFT);
            }
            // Extra drawing for type 13
            if (type == 13) {
                drawExtra(g, playerX);
            }
            return true;
        } else {
        	return false;
        }
    }
    
    private void drawExtra(Graphics g, int playerX) {
        // No extra decoration for any current obstacle type
    }
    
    public boolean collides(int px, int pl, int dis) {
        // Not active no collision
        if (!active) {
            return false;
        }
        
        // Conical only collides on frame 1
        if (type == 1 && frame != 1) {
            return false;
        }
        
        // Rear edge check position of the player
        int rearX = px;

        // Shrink the bounding box so visual edges and hitboxes feel fair
        int w;
        switch (type) {
            case 0:
                w = width / 2;
                break;
            case 1:
                px -= 7;
                rearX += 10;
                w = width / 5;
                break;
            case 4:
                px -= 5;
                w = width;
                break;
            case 5:
                w = width / 3;
                break;
            case 6:
                px -= 16;
                w = width / 4;
                break;
            case 8:
                w = width / 2;
                break;
            case 9:
            	px -= 16;
                w = width;
                break;
            default:
                w = width;
                break;
        }
        
        // Player is 46 px wide
        if (type != 10 && px + 46 > x - dis) {
            if (rearX <= x + (w / 3)) {
                // Types 7, 13 and 14 ignore lane
                if (lane == pl || type == 7 || type == 13 || type == 14) {
                	return true;
                } 
            } 
        } 
        return false;
    }
    
    public boolean collidesBox(int px, int pl, int pw, int dis) {
        // Not active no collision
        if (!active) {
            return false;
        }

        // Shrink for the bounding box
        int w;
        switch (type) {
            case 0:
                w = width / 2;
                break;
            case 1:
                w = width / 5;
                break;
            case 5:
                w = width / 3;
                break;
            case 6:
                w = width / 4;
                break;
            case 8:
                w = width / 2;
                break;
            case 10:
                w = width / 4;
                break;
            default:
                w = width;
                break;
        }
        
        // Normal collision for lane obstacles
        if (px + 46 + pw > x - dis) {
            if (px - dis + pw <= x + w) {
                // Speedbreaker works regardless of lane
                if (lane == pl || type == 7) {
                	return true;
                } 
            }
        } 

        // Gun also checks against its unshifted position in the same lane
        if (type == 3) {
            // This second test leaves dis out of the front edge, so a type 3 still hits with a
            // negative dis.
            if (px + 46 + pw > x) {
                if (px - dis + pw <= x + w) {
                    if (lane == pl) {  
                        return true;
                    } 
                } 
            }
        }
        return false;
    }
}
