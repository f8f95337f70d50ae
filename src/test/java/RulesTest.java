/*
 * Tests the race rules on objects built outside the running race: cars from the car helper,
 * LevelControllers started at a difficulty, and bare Obstacles. The game is started once so that a
 * GameScreens exists for LevelController.update to change. Each test calls the methods directly
 * and checks energy, positions, lanes and hitboxes against numbers worked out by hand.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the race rests on: Car's energy and collisions, LevelController, Obstacle hitboxes. */
public class RulesTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame();
        toMainMenu();
    }

    /** Racer 1 is the player; the colours are those the yellow rider gives (yellow 3, blue 2, red 1). */
    private static Car car(int racerId, int ceiling, int rate) {
        // Every car starts at x 100 in lane 1, and the movement and collision tests below measure
        // from there.
        Car car = new Car();
        car.init(4 - racerId, racerId, 100, 1);
        car.setCeiling(ceiling);
        car.setRecoveryRate(rate);
        return car;
    }

    @Test
    public void energyStaysUnderTheCeilingLessDamageAndDrainsEverySixthCall() {
        // The ceiling is 15, so setEnergy(16) is ignored and energy stays 0.
        Car car = car(2, 15, 2);
        car.setEnergy(16);
        assertEquals("above the ceiling is ignored", 0, car.getEnergy());
        car.setEnergy(15);
        assertEquals(15, car.getEnergy());
        // Three damage points lower the cap to 12, so setEnergy(13) is ignored and energy keeps
        // 15.
        car.addDamage();
        car.addDamage();
        car.addDamage();
        car.setEnergy(13);
        assertEquals("each damage point lowers the ceiling", 15, car.getEnergy());
        // From 11, recharge adds the rate of 2 to give 13, and clampEnergy cuts it to the cap of
        // 12.
        car.setEnergy(11);
        car.recharge();
        assertEquals(13, car.getEnergy());
        car.clampEnergy();
        assertEquals(12, car.getEnergy());
        car.recharge();
        assertEquals("no recharge at the ceiling", 12, car.getEnergy());
        // Five drain calls leave 12 and the sixth takes 1. At 0, six calls leave 0 with no
        // negative value.
        for (int i = 0; i < 5; i++) {
            car.drain();
        }
        assertEquals(12, car.getEnergy());
        car.drain();
        assertEquals(11, car.getEnergy());
        car.setEnergy(0);
        for (int i = 0; i < 6; i++) {
            car.drain();
        }
        assertEquals(0, car.getEnergy());
    }

    @Test
    public void cooldownHoldsTheRivalsButNotThePlayerForThirtyMoves() {
        // startCooldown is spent by 30 calls, 15 advance and 15 moveLeft, during which the rival
        // keeps x 100 and lane 1. Its next advance moves it 10, while the player, racer 1, moves
        // 10 at once.
        Car rival = car(2, 15, 1), player = car(1, 15, 1);
        rival.setEnergy(10);
        player.setEnergy(10);
        rival.startCooldown();
        player.startCooldown();
        for (int i = 0; i < 15; i++) {
            rival.advance();
            rival.moveLeft();
        }
        assertEquals(100, rival.getX());
        assertEquals(1, rival.getLane());
        rival.advance();
        assertEquals(110, rival.getX());
        player.advance();
        assertEquals(110, player.getX());
    }

    @Test
    public void carsCollideOverTheirLengthInOneLane() {
        // At x 100 the car hits points 100 to 146 in lane 1. collidesOffset shifts this range by
        // its offset, so 30 gives 130 to 176. collidesOtherLane with 30 hits lane 2 but not lane
        // 1, and misses at 177.
        Car car = car(2, 15, 1);
        assertTrue(car.collides(100, 1) && car.collides(146, 1));
        assertFalse(car.collides(99, 1) || car.collides(147, 1) || car.collides(120, 0));
        assertTrue(car.collidesOffset(130, 1, 30) && car.collidesOffset(176, 1, 30));
        assertFalse(car.collidesOffset(129, 1, 30) || car.collidesOffset(150, 2, 30));
        assertTrue(car.collidesOtherLane(150, 2, 30));
        assertFalse(car.collidesOtherLane(150, 1, 30) || car.collidesOtherLane(177, 2, 30));
    }

    @Test
    public void eachObstacleTypeActsOnceUntilTheHitIsCleared() {
        LevelController race = new LevelController();
        race.start(3);
        GameScreens screens = screens();
        // act: damage level, fuel level, damage, energy after six hits from energy 10
        int[][] expected = {{1, 6, 0, 6, 9}, {2, 0, 6, 0, 9}, {5, 0, 0, 0, 9}, {6, 6, 0, 6, 8},
                {8, -6, 0, -6, 9}, {9, 6, 0, 6, 0}, {4, 0, 0, 0, 10}};
        for (int i = 0; i < expected.length; i++) {
            int act = expected[i][0];
            Car player = car(1, race.getCeiling(0), 3);
            player.setEnergy(10);
            // Act 8 starts from six damage bars and six damage points so that its decrease of 6
            // can show.
            screens.damageLevel = act == 8 ? 6 : 0;
            screens.setFuel(0);
            for (int b = 0; act == 8 && b < 6; b++) {
                player.addDamage();
            }
            int level = screens.damageLevel, damage = player.getDamage();
            // Each hit clears busy and then calls update twice, and the second call must change
            // nothing. Act 1, for example, adds 6 to the damage level over six hits, and act 2
            // brings fuel to 6.
            for (int hit = 0; hit < 6; hit++) {
                race.busy = false;
                race.update(player, act, screens);
                race.update(player, act, screens);
            }
            int[] got = {act, screens.damageLevel - level, screens.getFuel(), player.getDamage() - damage, player.getEnergy()};
            assertEquals("act " + act, java.util.Arrays.toString(expected[i]), java.util.Arrays.toString(got));
        }
        // Ceiling 21 less four damage points gives a cap of 17, and act 7 clamps energy 21 down to
        // it.
        Car player = car(1, 21, 3);
        player.setEnergy(21);
        for (int b = 0; b < 4; b++) {
            player.addDamage();
        }
        race.busy = false;
        race.update(player, 7, screens);
        assertEquals("any hit clamps to the ceiling less damage", 17, player.getEnergy());
    }

    @Test
    public void spawnsPutThreeLanesOrOneTripleAhead() {
        // A spawn at 1000 gives either the type-1 triple at 1180, 1195 and 1210, or one obstacle
        // per slot at 1310, 1490 and 1670. Three hundred calls let the triple appear at least
        // once.
        LevelController race = startedRace(1);
        Obstacle[] o = slots();
        boolean triple = false;
        for (int n = 0; n < 300; n++) {
            race.spawnObstacles(1000, o);
            if (o[0].getType() == 1 && o[1].getType() == 1 && o[2].getType() == 1 && o[0].getX() == 1180) {
                triple = true;
                assertEquals(1195, o[1].getX());
                assertEquals(1210, o[2].getX());
                assertTrue(o[0].getFrame() == 1 && o[1].getX() < o[2].getX());
                assertEquals(o[0].getWidth(), o[1].getWidth());
                continue;
            }
            boolean typeZeroInLaneOne = false;
            int lanes = 0;
            for (int i = 0; i < 3; i++) {
                assertEquals("slot " + i, 1130 + 180 * (i + 1), o[i].getX());
                assertTrue("no missile or wall on Easy", o[i].getType() != 3 && o[i].getType() != 10);
                int lane = (Integer) get(o[i], "lane");
                typeZeroInLaneOne |= o[i].getType() == 0 && lane == 1;
                lanes |= 1 << lane;
            }
            // Spawns with a type 0 in lane 1 skip this check. Otherwise OR-ing 1 << lane over the
            // three slots must give 7, one obstacle in each of lanes 0 to 2.
            if (!typeZeroInLaneOne) {
                assertEquals("three distinct lanes", 7, lanes);
            }
        }
        assertTrue("a type-1 triple now and then", triple);
    }

    @Test
    public void finalePlacedOnceAtMediumAndHardAndEasyStopsAt15000() {
        for (int difficulty = 2; difficulty <= 3; difficulty++) {
            LevelController race = startedRace(difficulty);
            Obstacle[] o = slots();
            // At 14399 no finale type is placed. At 14400 slot 0 takes type 12 at 15620, slot 1
            // takes 13 on Medium or 14 on Hard at 15700, and slot 2 hits in no lane.
            race.spawnObstacles(14399, o);
            assertTrue(o[1].getType() < 12);
            race.spawnObstacles(14400, o);
            assertEquals(12, o[0].getType());
            assertEquals(15620, o[0].getX());
            assertEquals(11 + difficulty, o[1].getType());
            assertEquals(15700, o[1].getX());
            assertFalse(o[2].collides(o[2].getX(), 0, 0) || o[2].collides(o[2].getX(), 1, 0) || o[2].collides(o[2].getX(), 2, 0));
            // Slot 0 moved to 100 stays there after a spawn at 14500, which shows the finale is
            // placed only once.
            o[0].setup(100, 0, 2);
            race.spawnObstacles(14500, o);
            assertEquals("placed once", 100, o[0].getX());
        }
        LevelController race = startedRace(1);
        Obstacle[] o = slots();
        // On Easy, no slot spawned at 15000 collides at its own place and lane.
        race.spawnObstacles(15000, o);
        for (int i = 0; i < 3; i++) {
            assertFalse("nothing past 15000 on Easy", o[i].collides(o[i].getX(), (Integer) get(o[i], "lane"), 0));
        }
    }

    @Test
    public void obstacleHitboxesFollowTheirType() {
        Obstacle o = new Obstacle();
        int[][] cases = {
            // type, first rear x that hits, last rear x that hits (lane 1, obstacle at 1000)
            {2, 955, 1006}, {1, 962, 996}, {4, 960, 1036}, {6, 971, 1006}, {9, 971, 1006}, {5, 955, 1011}};
        // Each type's range is checked at both ends: one unit outside either end misses, and lane
        // 2 misses. Type 2, for example, hits from 955 to 1006.
        for (int i = 0; i < cases.length; i++) {
            o.setup(1000, 1, cases[i][0]);
            String type = "type " + cases[i][0];
            assertFalse(type, o.collides(cases[i][1] - 1, 1, 0));
            assertTrue(type, o.collides(cases[i][1], 1, 0) && o.collides(cases[i][2], 1, 0));
            assertFalse(type, o.collides(cases[i][2] + 1, 1, 0) || o.collides(cases[i][1], 2, 0));
        }
        o.setup(1000, 1, 2);
        // A speed of 10 reaches ten units further: type 2 now hits at 945 instead of starting at
        // 955.
        assertTrue("speed reaches further ahead", o.collides(945, 1, 10));
        o.setup(1000, 1, 1);
        // At 980 the cone lies inside its frame-1 range of 962 to 996, yet on frame 2 it misses.
        o.setFrame(2);
        assertFalse("a cone hits on frame 1 only", o.collides(980, 1, 0));
        for (int type = 13; type <= 14; type++) {
            o.setup(1000, 1, type);
            assertTrue("truck and wall span the lanes", o.collides(980, 0, 0) && o.collides(980, 2, 0));
        }
        o.setup(1000, 1, 7);
        assertTrue("speed breaker spans the lanes", o.collides(980, 2, 0));
        // Type 10 misses at 980 in its own lane, and so does an inactive type 2.
        o.setup(1000, 1, 10);
        assertFalse(o.collides(980, 1, 0));
        o.setup(1000, 1, 2);
        o.setActive(false);
        assertFalse(o.collides(980, 1, 0));
    }

    /**
     * Racers 1 to 3 with ceiling 15 and rate 1 are handed to the controller so spawns have cars to
     * place against.
     */
    private static LevelController startedRace(int difficulty) {
        LevelController race = new LevelController();
        race.start(difficulty);
        race.setCars(car(1, 15, 1), car(2, 15, 1), car(3, 15, 1));
        return race;
    }

    /**
     * Three fresh Obstacles, the slots the spawn tests pass to spawnObstacles.
     */
    private static Obstacle[] slots() {
        Obstacle[] o = new Obstacle[3];
        for (int i = 0; i < 3; i++) {
            o[i] = new Obstacle();
        }
        return o;
    }
}
