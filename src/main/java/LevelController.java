import java.util.Random;

/**
 * Picks difficulty-based obstacles and rival speeds, and steers the rival cars. setCars() must run
 * before avoidCar() or spawnObstacles().
 */
public class LevelController {
    // Difficulty level: 1 to 3
    private int difficulty;
    
    // References to every car on track injected via setCars()
    private Car playerCar;
    private Car secondCar;
    private Car thirdCar;
    
    // Top-speed ceilings of the player and the two rivals, per difficulty
    private int playerCeiling;
    private int rival1Ceiling;
    private int rival2Ceiling;
    
    // Recovery rates of the player and the two rivals, per difficulty
    private int playerRecoveryRate;
    private int rival1RecoveryRate;
    private int rival2RecoveryRate;
    
    // Internal tick counter: cycles 0 to 99
    private int tickCounter;
    
    // How many obstacle slots are filled per spawn
    private int obstacleCount;
    
    // Pixel gap between consecutive obstacles in a burst
    private int laneSpacing;
    
    private int spawnCounter;
    private int damageCounter;
    private int drainCounter;
    
    // Three distinct checkpoint indexes from 0 to 5
    private static int laneOne;
    private static int laneTwo;
    private static int laneThree;
    private static int bigObstacleCount;

    private boolean finalePending;
    private long startTime;
    private long pausedTotal;
    private long pauseStart;
    
    public boolean busy;
    
    public void start(int level) {
        difficulty = level;
        tickCounter = 0;
        damageCounter=0;
        drainCounter=0;
        spawnCounter=0;
        startTime = System.currentTimeMillis();
        pausedTotal = 0;
        pauseStart = 0;

        // Pick three distinct checkpoint indexes
        Random rand = new Random();
        // The % result lies between -5 and 5, so abs gives 0 to 5.
        laneOne = Math.abs(rand.nextInt() % 6);

        do {
            laneTwo = Math.abs(rand.nextInt() % 6);
        } while (laneOne == laneTwo);
        do {
            laneThree = Math.abs(rand.nextInt() % 6);
        } while (laneOne == laneThree || laneTwo == laneThree);
        
        bigObstacleCount=0;
        busy=false;
        // true means the end-of-level obstacles have not been placed yet.
        finalePending=true;
        obstacleCount=3;
        
        // Set values for the chosen difficulty
        switch (difficulty) {
        	case 1:
        		playerCeiling=15;
        		playerRecoveryRate=1;
        		rival1Ceiling=15;
        		rival1RecoveryRate=1;
        		rival2Ceiling=15;
        		rival2RecoveryRate=1;
        		RaceCanvas.NPC1_baseSpeed=12;
        		RaceCanvas.NPC2_baseSpeed=14;
        		laneSpacing=180;
        		break;
        	case 2:
        		playerCeiling=18;
        		playerRecoveryRate=2;
        		rival1Ceiling=18;
        		rival1RecoveryRate=2;
        		rival2Ceiling=18;
        		rival2RecoveryRate=2;
            	RaceCanvas.NPC1_baseSpeed=15;
        		RaceCanvas.NPC2_baseSpeed=17;
        		laneSpacing=180;
        		break;
        	case 3:
        		playerCeiling=21;
        		playerRecoveryRate=3;
        		rival1Ceiling=21;
        		rival1RecoveryRate=3;
        		rival2Ceiling=21;
        		rival2RecoveryRate=3;
            	RaceCanvas.NPC1_baseSpeed=19;
        		RaceCanvas.NPC2_baseSpeed=21;
        		laneSpacing=160;
		}
    }

    public void resetTimer() {
        // Reset timer to zero
        startTime = System.currentTimeMillis();
        pausedTotal = 0;
        pauseStart = 0;
    }

    public void pauseTimer() {
        pauseStart = System.currentTimeMillis();
    }

    /**
     * Must follow pauseTimer(). pauseStart is not cleared, so a second resume adds the same pause
     * again.
     */
    public void resumeTimer() {
        long now = System.currentTimeMillis();
        pausedTotal += (now - pauseStart);
    }

    public int getElapsedSeconds() {
        // The cast applies to the millisecond difference before dividing: 65,400 ms gives 65.
        return (int)(System.currentTimeMillis() - startTime - pausedTotal) / 1000;
    }
    
    public void setCars(Car player, Car second, Car third) {
        playerCar = player;
        secondCar = second;
        thirdCar = third;
    }
    
    public int getCeiling(int n) {
        switch (n) {
            case 0: return playerCeiling;
            case 1: return rival1Ceiling;
            case 2: return rival2Ceiling;
            default: return 0;
        }
    }
    
    public int getRecoveryRate(int n) {
        switch (n) {
            case 0: return playerRecoveryRate;
            case 1: return rival1RecoveryRate;
            case 2: return rival2RecoveryRate;
            default: return 0;
        }
    }
    
    public int getDifficulty() {
        // Tell caller what difficulty is active
        return difficulty;
    }
    
    public void tick() {
        // Advance the internal clock 0 to 99 then wrap
        tickCounter++;
        if (tickCounter == 100) {
            tickCounter = 0;
        }
    }
    
    public void avoidCar(Car obj) {
        // If the player car is directly ahead apply the rule
        if (obj.collidesOffset(playerCar.getX(), playerCar.getLane(), 30)) {
        	applyCarRule(obj);
        }
        
        // Only steer toward the player late in each tick cycle, earlier at higher difficulties
        if ((difficulty == 1 && tickCounter < 90) || (difficulty == 2 && tickCounter < 70) || (difficulty == 3 && tickCounter < 50)) return;
        
        // Switch lane only if exactly one lane away from player
        if (playerCar.collidesOtherLane(obj.getX(), obj.getLane(), 50)) {
            // Only an adjacent lane is taken, so a car two lanes away never jumps straight to the
            // player.
            if (Math.abs(playerCar.getLane() - obj.getLane()) == 1) {
            	obj.setLane(playerCar.getLane());
            }
        }
    }
    
    /**
     * The undo test always checks secondCar against thirdCar, whichever car c is. Each move may be
     * swallowed by c's cooldown.
     */
    private void applyCarRule(Car c) {
        // Change lane, moving back if the other two cars collide
        
        switch (c.getLane()) {
            case 0: 
                // At top: drift down
                c.moveRight();
                if (secondCar.collides(thirdCar.getX(), thirdCar.getLane())) {
                	c.moveLeft();
                }  
                break;
            case 1: 
                // In the middle: drift down, else two lanes up
                c.moveRight();
                if (secondCar.collides(thirdCar.getX(), thirdCar.getLane())) {
                	// Without a cooldown this goes lane 1 to 2 to 1 to 0, ending at the top.
                	c.moveLeft();
                	c.moveLeft();
                } 
                break;
            case 2: 
                // At bottom: drift up
                c.moveLeft();
                if (secondCar.collides(thirdCar.getX(), thirdCar.getLane())) {
                	c.moveRight();
                } 
                break;
        }
    }
    
    public void update(Car player, int act, GameScreens screens) {
        // Applies at most one action until another class clears busy.
        if (busy) {
            return;
        }
        
        // Apply the effect of the given action
        switch (act) {
            case 1: 
                updateDrainCounter(player);
                updateDamageCounter(player);
                screens.increaseDamage();
                break;
            case 2:
                // No break, so act 2 also drains like act 5.
                screens.increaseFuel();       
                // falls through
            case 5: 
                player.drain();
                break;
            case 6: 
                updateDrainCounter(player);
                updateDamageCounter(player);
                player.drain();
                screens.increaseDamage();
                break;
            case 8: 
                updateDrainCounter(player);
                player.repairDamage();
                screens.decreaseDamage();
                break;
            case 9: 
                player.setEnergy(0);
                updateDamageCounter(player);
                screens.increaseDamage();
                break;
        }
        // Runs for every act, including unlisted ones, so energy always ends at or below ceiling -
        // damage.
        player.clampEnergy();
        busy=true;
    }

    private void updateDamageCounter(Car player) {
        switch (difficulty) {
            case 1:
                // Difficulty 1: add damage every fifth call
                if (damageCounter == 4) {
                	player.addDamage(); damageCounter = 0;
                } else {
                	damageCounter++;
                }
                break;
            case 2:
                // Difficulty 2: add damage every third call
                if (damageCounter == 2) {
                	player.addDamage(); damageCounter = 0;
                } else {
                	damageCounter++;
                }
                break;
            case 3:
                // Difficulty 3: add damage every call
                player.addDamage();
                break;
        }
    }

    private void updateDrainCounter(Car player) {
        // Difficulty 1 has no case, so these acts never drain there.
        switch (difficulty) {
            case 2:
                // Difficulty 2: drain every other call
                if (drainCounter == 1) {
                	player.drain(); drainCounter = 0;
                } else {
                	drainCounter = 1;
                }
                break;
            case 3:
                // Difficulty 3: drain every call
                player.drain();
                break;
        }
    }
    
    public int getObstacleCount() {
        // Number of obstacle slots filled per spawn
        return obstacleCount;
    }
    
    /**
     * obj needs at least three entries, since slots 0 to 2 are written directly.
     */
    public void spawnObstacles(int distance, Obstacle[] obj) {
        // Near the end of difficulty 2 and 3 set up the final obstacles once
        // and stop normal spawning
        if ((difficulty == 2) && (distance >= 14400)) {
        	if (finalePending) {
	            obj[0].setup(15620, 1, 12);
        		obj[1].setup(15700, 1, 13);
        		obj[2].setActive(false);
        		finalePending = false;
        	}
            return;
        } else if ((difficulty == 3) && (distance >= 14400)) {
        	if (finalePending) {
            	obj[0].setup(15620, 1, 12);
            	obj[1].setup(15700, 1, 14);
            	obj[2].setActive(false);
            	finalePending = false;
            }
            return;
        } else if (distance >= 15000) {
            // Level over stop spawning entirely
            obj[0].setActive(false);
            obj[1].setActive(false);
            obj[2].setActive(false);
            return;
        }
        
        // Start from the distance plus 176 minus the 46 px car width
        int spawnX = distance + 176 - 46;
        
        // Every third call forces a type 8 obstacle if the player has damage
        boolean burst = false;
        spawnCounter += 1;
        if (spawnCounter == 3) {
        	burst = true;
        	spawnCounter = 0;
        }
        
        // Randomise lanes: pick 3 distinct lane numbers into lanes[]
        // lane holds the lane of a type 0 obstacle once one is placed
        int lane = -1;
        Random rand = new Random();
        int[] lanes = new int[3];
        // lanes ends as a permutation of 0, 1 and 2. lanes[2] is the one value not yet taken.
        lanes[0] = Math.abs(rand.nextInt() % 3);
        do {
        	lanes[1] = Math.abs(rand.nextInt() % 3);
        } while (lanes[1] == lanes[0]);
        for (int i = 0;i < 3; i++) {
        	if (lanes[0] != i) {
        		if (lanes[1] != i) {
        			lanes[2] = i; break;
        		}
        	}
        }
        
        // Iterate over every slot in the obstacle array (obj[0..obstacleCount-1])
        for (int i=0;i<obstacleCount;++i) {
        	int slotLane;
        	
        	// Advance spawn x forward each slot so obstacles don't stack
            spawnX += laneSpacing;

            // Pick a lane for this slot
            if (lane != 1) {
                slotLane = lanes[i];
            } else {
                do {
                	slotLane = Math.abs(rand.nextInt() % 3);
                } while (slotLane == lane);
            }
            
            // Pick a random type, or type 8 on a burst
            int type;
            if (!burst || playerCar.getDamage() <= 0) {
                do {
                    // Rejects type 8 with no damage, a second type 0, and type 0 in the last slot.
                    // Rejects 3 and 10 at difficulty 1 and after six big obstacles at difficulty
                    // 2.
                    type = Math.abs(rand.nextInt() % 11);
                } while ((type == 8) && (playerCar.getDamage() == 0) || (type == 0) && ((lane != -1) || (i == 2)) || ((type == 3) || (type == 10)) && ((difficulty == 1) || ((difficulty == 2) && (bigObstacleCount == 6))));
            } else {
            	type = 8;
            	burst = false;
            }
            
            // If type is 0 remember its lane and continue loop
            if (type == 0) {     
                lane = slotLane;
            } else if (type == 1) {
                // Type 1 fills all three slots in one lane
                obj[0].setup(distance + laneSpacing, slotLane, type);
                obj[1].setup(distance + laneSpacing + 15, slotLane, type);
                obj[2].setup(distance + laneSpacing + 30, slotLane, type);
                return;
            } else if ((type == 3) || (type == 10)) {
            	// Type 3 and 10 are big obstacles
            	// Only spawn once the distance has reached the next checkpoint
            	if (((difficulty == 2) || (difficulty == 3)) && (((bigObstacleCount == 0) && (distance >= 3000)) || ((bigObstacleCount == 1) && (distance >= 6000)) || ((bigObstacleCount == 2) && (distance >= 8000)) || ((bigObstacleCount == 3) && (distance >= 10000)) || ((bigObstacleCount == 4) && (distance >= 12000)) || ((bigObstacleCount == 5) && (distance >= 14000)) || (((distance >= 1000) && (distance < 3000)) && (bigObstacleCount == 0)) || (((distance >= 4000) && (distance < 6000)) && (bigObstacleCount == 1)) || (((distance >= 6000) && (distance < 8000)) && (bigObstacleCount == 2)) || (((distance >= 8000) && (distance < 10000)) && (bigObstacleCount == 3)) || (((distance >= 10000) && (distance < 12000)) && (bigObstacleCount == 4)) || (((distance >= 12000) && (distance < 14000)) && (bigObstacleCount == 5)))) {
            	// Slot 0 gets type 3 and slot 1 gets type 10
        		obj[0].setup(distance + laneSpacing, slotLane, 3);
        		obj[1].setup(distance + laneSpacing + 60, slotLane, 10);

        		// Unless this checkpoint is one of the three picked, slot 2 gets a random type
        		if ((laneOne != bigObstacleCount) && (laneTwo != bigObstacleCount) && (laneThree != bigObstacleCount)) {
            		
                    bigObstacleCount++;

                    int otherType;
                    do {
                    	otherType = Math.abs(rand.nextInt() % 10);
                    	
                    } while ((otherType == 1) || (otherType == 3));
                    
                    slotLane = Math.abs(rand.nextInt() % 3);
                    // This slot's lane is random and may match the big pair's lane.
                    obj[2].setup(distance + laneSpacing * 3, slotLane, otherType);
                    return;
                } else {
            		// Otherwise slot 2 gets type 11
                    obj[2].setup(distance + laneSpacing + 80, slotLane, 11);
                    bigObstacleCount++;
                    return;
                }
            } else {             
                // Re-pick from types other than 1 and 3
                do {
                    type = Math.abs(rand.nextInt()%10);
                }while ((type == 1) || (type == 3));
            }
        }

        
        // Set up object in obj[] according to the chosen lane, position and type
        obj[i].setup(spawnX, slotLane, type);
        }
    }
    
    public boolean isBehind(int distance, Obstacle obj) {
        // Obstacle has been passed when its right edge is behind the distance
        // and no hit index is set
        if(((obj.getX() + obj.getWidth()) < distance) && (RaceCanvas.pCollObstacle == -1) && (RaceCanvas.NPC1_Collision == -1) && (RaceCanvas.NPC2_Collision == -1)) {
            return true;
        } else {
            return false;
        }
    }
}
