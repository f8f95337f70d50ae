/*
 * Moves a projectile along one lane and tests it against an enemy car. It starts at the car's x in
 * the car's lane, moves 40 pixels per move call and is drawn relative to a scroll offset. It goes
 * inactive on its first hit or once drawn past 176 on screen, after which draw and move do nothing
 * and checkHit returns false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet {
    private int x, y;
    private int width, height;
    private int lane;
    /**
     * Shared by all bullets and loaded once in the static block; a load failure is ignored and
     * leaves it null.
     */
    private static Image bulletImage;
    private boolean active;
    
    static {
        try {
            bulletImage = Image.createImage("/bike/bullet.png");
        } catch (Exception e) {
        }
    }
    
    public Bullet(int carX, int carLane) {
        
        this.x = carX;
        // Drawn 6 pixels below the top of its lane's offset.
        this.y = LaneTable.laneOffsets[carLane] + 6;
        this.lane = carLane;
        this.width = 10;
        this.height = 2;
        this.active = true;
    }
    
    public void draw(Graphics g, int offset) {
        if (!active) return;
        
        g.drawImage(bulletImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
        
        // Leaving the screen also clears RaceCanvas.MissileAni.
        if (x - offset > 176) {
            active = false;
            RaceCanvas.MissileAni = false; // Clear ability active state  
        }
    }
    
    public void move() {
        if (active) {
            x += 40;
        }
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    public boolean checkHit(Car enemy) {
        if (!active) return false;
        
        // Compares only x and lane: a bullet at or past the enemy's x in the same lane counts as a
        // hit, and going inactive lets it score only once.
        if (x >= enemy.getX() && lane == enemy.getLane()) {
            active = false;
            return true;
        }
        return false;
    }
    
}
