import javax.microedition.lcdui.Graphics;

/**
 * Holds one car's lane, position and energy. The first handle call after init or reset() snapshots
 * the energy and the caller's index, and reset() later restores and clears them.
 */
public class Car { 
    // Car class stores everything about a car
	private int colour;
    private int racerId;
    private int x;
    private int lane;
	private int level;
	private int spawnRate;
	private int scoreMultiplier;
	private int frame;
	private int tick;
	private int cooldown;
    private int recoveryRate;
    private int energy;
    private int damage;
    private int ceiling;
    private int maxDamage;
	public BikeSprite renderer;
	private boolean initialized;
	private int savedEnergy;
	private int pendingState;
	public int tries;
	public int drawOffset = 0;
    
    public void init(int colour, int racerId, int x, int lane) {
    	this.colour = colour;
        this.racerId = racerId;
        this.x = x;
        this.lane = lane;

		// Set every counter and multiplier to its starting value
        this.recoveryRate = 0;
        this.energy = 0;
        this.damage = 0;
        this.ceiling = 0;
        this.maxDamage = 0;
		this.frame = 0;
		this.tick = 0;
		this.cooldown = 0;
		this.initialized = true;
		
        tries = 1;
        // maxDamage is set to 8 after the zeroing above, so addDamage() allows up to 8.
        maxDamage = 8;
        level = 1;
        spawnRate = 1;
        scoreMultiplier=1;
		// Create a fresh sprite controller for this car
		this.renderer = new BikeSprite(this);
    }
    
    public int getRacerId() {
    	// 1 is the player, 2 and 3 the rivals
        return racerId;
    }
    
    public void addTry() {
    	tries++;
    	RaceCanvas.bonusGiver=true;
    }
    
    public void loseTry() {
    	tries--;
    	RaceCanvas.bonusGiver=false;
    }
    
    public int getTries() {
    	return tries;
    }
    
    public void setCeiling(int ceiling) {
        // Cap how high energy can go
        this.ceiling = ceiling;
    }
    
    public void setRecoveryRate(int rate) {
        // Amount added to energy by recharge
        this.recoveryRate = rate;
    }
    
    public int getColour() {
        // 1 red, 2 blue, 3 yellow
        return colour;
    }
    
    public int getX() {
        // Return horizontal position for collision checks
        return x;
    }
    
    public void setX(int x) {
        // Set horizontal position
        this.x = x;
    }
    
    public int getLane() {
        // Return current lane number 0, 1, or 2
        return lane;
    }
    
    public void setLane(int lane) {
        // Only accept lane numbers below 3
        if (lane < 3) {
            this.lane = lane;
        }
    }
    
    public int getEnergy() {
        return energy;
    }
    
    public void setEnergy(int energy) {
        // Values above ceiling - damage are ignored, not clamped. Each damage point lowers the
        // usable ceiling by one: with ceiling 30 and damage 4, up to 26 is accepted.
        if (energy <= ceiling - damage) {
            this.energy = energy;
        }
    }
    
    public void setEnergyHigh() {
        // Set energy to a fixed high value
        this.energy = 35;
    }
    
    public void setEnergyLow() {
        // Set energy to a fixed low value
        this.energy = 25;
    }
    
    public void recharge() {
        // Add recovery energy while below the active ceiling
        if (this.energy < ceiling - damage) {
            // This can pass ceiling - damage by up to recoveryRate - 1: energy 27, rate 5, limit
            // 28 gives 32. clampEnergy() brings it back to 28.
            energy += recoveryRate;
        }
    }
    
    public void drain() {
        // Lose one energy every sixth call
        tick++;
        // With tick at 6 per unit, energy falls by 1 every sixth call, so 30 calls cost 5.
        if (tick == 6) {
            energy--;
            tick = 0;
        }
        // Keeps energy at 0 or above even when it was already 0 before the decrement.
        if (energy < 0) {
            energy = 0;
        }
    }
    
    public void clampEnergy() {
        // Never allow energy to exceed the active ceiling
        if (this.energy > ceiling - damage) {
            energy = ceiling - damage;
        }
    }
    
    public void addDamage() {
        if (damage < maxDamage) {
            damage += 1;
        }
    }
    
    public void repairDamage() {
        if (damage > 0) {
            damage -= 1;
        }
    }
    
    public int getDamage() {
        return damage;
    }
    
    public void startCooldown() {
        // Short pause for every racer except the player (1)
        if (racerId != 1) {
            // advance(), moveLeft() and moveRight() all spend this one counter, so 30 calls in any
            // mix end the pause.
            cooldown = 30;
        }
    }
    
    public void advance() {
        // Move forward only if the cooldown is finished
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Energy doubles as distance per call, so a car with 0 energy stands still.
        x += energy;
    }

    public void retreat(int distance) {
        // Move backward by the given distance
        x -= distance;
    }

    public void moveLeft() {
        // Move one lane up only if the cooldown is finished
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (lane > 0) {
            lane--;
        }
    }

    public void setDrawOffset(int offset) {
        // Set the offset passed to the sprite when drawing
        drawOffset = offset;
    }

    public void moveRight() {
        // Move one lane down only if the cooldown is finished
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        if (lane < 2) {
            lane++;
        }
    }
    
    public void render(Graphics g, int cameraX) {
        // Once raceResult is non-zero, only the player (racer 1) is still drawn.
        if (RaceCanvas.raceResult != 0 && getRacerId() != 1) {
            return;
        }
        // Cars left of the camera (negative screen x) still pass this test and are drawn.
        if ((x - cameraX) <= 176) { 
            renderer.render(g, x - cameraX, drawOffset);
        }
    }

    public void renderFrame(Graphics g, int screenX, int bikeLane, boolean boosting) {
        // Draw bike without any position maths
        renderer.drawPreview(g, screenX, bikeLane, boosting);
    }
    
    public void handleObstacle(Obstacle o, int playerIndex) {
        // Only the first call after init or reset() records the snapshot. Later calls keep the
        // first values until reset() re-arms it.
        if (initialized == true) {
        	pendingState = playerIndex;
        	savedEnergy = getEnergy();
        	initialized = false;
        }

        // Types 1 and 3, and any type above 14, fall to the default and leave the sprite
        // untouched.
        switch (o.getType()) {
            case 0: renderer.stepIdle(o); break;
            case 2: renderer.finishRound(o); break;
            case 3: renderer.abandonRound(o); break;
            case 4: renderer.updateSlide(o); break;
            case 5: renderer.updateBoost(o); break;
            case 6: renderer.updateSkid(o); break;
            case 7: renderer.updateBrake(o); break;
            case 8: renderer.updateHold(o); break;
            case 9: renderer.toggleStance(o); break;
            case 10: renderer.updateWheelie(o); break;
            case 11: renderer.finishStunt(o); break;
            case 12: renderer.resetRound(o); break;
            case 13: case 14: renderer.updateCrashFall(o); break;
            default: break;
        }
    }
    
    public void handleBonus(Obstacle o, int playerIndex) {
        if (initialized == true) {
        	pendingState = playerIndex;
        	// A zero snapshot makes the next reset() set energy to 0.
        	savedEnergy = 0;
        	initialized = false;
        }
        renderer.updateStunt(o);
    }
    
    public void handleObstacles(Obstacle a, Obstacle b, Obstacle c, int playerIndex) {
        if (initialized == true) {
        	pendingState = playerIndex;
        	savedEnergy = getEnergy();
        	initialized = false;
        }
        // Pass all three obstacles to the sprite
        renderer.updateRiders(a, b, c);
    }
    
    public boolean collides(int ox, int ol) {
        // Hits when ox lies in [x, x + 46] and the lanes match. For x = 100 that is ox 100 to 146.
        if (x + 46 >= ox) {
            if (x <= ox) {
                if (lane == ol) {
                    return true;
                } 
            }
        } 
        return false;
    }
    
    public boolean collidesOffset(int ox, int ol, int offset) {
        // Same collision check but with a forward detection offset
        if (x + 46 + offset >= ox) {
            if (x + offset <= ox) {
                if (lane == ol) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // Same as collidesOffset but true when the lanes differ
    public boolean collidesOtherLane(int ox, int ol, int offset) {
        if (x + 46 + offset >= ox) {
            if (x + offset <= ox) {
                if (lane != ol) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void reset() {
    	initialized = true;
    	// Restoring goes through setEnergy, so the saved value is dropped if it now exceeds
    	// ceiling - damage.
    	setEnergy(savedEnergy);
    	
    	// Index 0 clears the player's hit and ability flags, 1 and 2 clear the matching rival. Any
    	// other index clears nothing.
    	switch (pendingState) {
	    	case 0: 
				RaceCanvas.pCollObstacle = -1;
				RaceCanvas.MissileAni = false;
				RaceCanvas.nitroMode = false;
				break;
	    	case 1: 
				RaceCanvas.NPC1_Collision = -1;
				break;
	    	case 2: 
				RaceCanvas.NPC2_Collision = -1;
				break;
		}
	}
}
