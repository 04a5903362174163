/*
 * Checks single rules by calling MainCanvas, Stage, Sprite and RecordManager directly. Setup
 * launches the game, loads the images and builds a Stage on the shared canvas. play sets a round,
 * starts its level and forces state 1. tick runs Stage.update by hand, so each tick count below is
 * an exact number of game steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called directly while the running game stays at its menu, so that its
 * loop leaves Stage alone.
 */
public class RulesTest {

    @BeforeClass
    public static void buildAStage() {
        Phone.start();
        MainCanvas.loadImages();
        new Stage(GameMIDlet.canvas);
    }

    private static void play(int round) {
        MainCanvas.round = round;
        Stage.startLevel();
        Stage.state = 1;
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Stage.update();
        }
    }

    private static Sprite box(int x, int y) {
        Sprite sprite = new Sprite();
        sprite.hitX = x;
        sprite.hitY = y;
        sprite.hitWidth = 10;
        sprite.hitHeight = 10;
        return sprite;
    }

    @Test
    public void splitLinesKeepsEmptyPiecesButNoTrailingOne() {
        // Pieces are trimmed, two separators in a row give an empty piece, a trailing one adds
        // none, and empty input gives an empty list.
        assertEquals(Arrays.asList("a", "", "b"), MainCanvas.splitLines("a%%b", '%'));
        assertEquals(Arrays.asList("a", "b"), MainCanvas.splitLines(" a %b%", '%'));
        assertEquals(Collections.emptyList(), MainCanvas.splitLines("", '%'));
    }

    @Test
    public void touchingEdgesDoNotCollide() {
        // Boxes 10 wide at 0 and 10 only touch; at 9 they overlap by one unit each way.
        assertFalse(Sprite.collides(box(0, 0), box(10, 0)));
        assertFalse(Sprite.collides(box(0, 0), box(0, 10)));
        assertTrue(Sprite.collides(box(0, 0), box(9, 9)));
    }

    @Test
    public void recordManagerReplacesTheStoreAndLoadsItsLastRecord() throws Exception {
        RecordManager records = RecordManager.getInstance();
        Settings settings = new Settings();
        records.deleteRecord("rules");
        Settings.highScore = 7;
        records.load("rules", settings);
        assertEquals("a missing store leaves the values", 7, Settings.highScore);

        records.save("rules", settings);
        Settings.highScore = 8;
        records.save("rules", settings);
        RecordStore store = RecordStore.openRecordStore("rules", false);
        assertEquals("save replaces the store", 1, store.getNumRecords());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Settings.highScore = 9;
        settings.save(new DataOutputStream(bytes));
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        RecordEnumeration order = store.enumerateRecords(null, null, false);
        order.nextRecord();
        // The int's low byte: the high score of the record the enumeration yields last.
        int last = order.nextRecord()[5];
        store.closeRecordStore();
        // Zeroed so the assert shows that load took the value of the record the enumeration yields
        // last, whether that holds 8 or 9.
        Settings.highScore = 0;
        records.load("rules", settings);
        assertEquals(last, Settings.highScore);
    }

    @Test
    public void startLevelTakesLevelAndSubLevelFromTheRound() {
        // Round 3 gives level 2, sub-level 0, and startLevel leaves round at 4.
        play(3);
        assertEquals(2, Stage.levelNumber);
        assertEquals(0, Stage.subLevel);
        assertEquals(4, MainCanvas.round);
        Image stage = Stage.stageImage;
        Image people = Stage.peopleImage;

        // Round 4 stays in level 2: the images are kept, and there are more customers, who spawn
        // sooner.
        play(4);
        assertEquals("Level 2-2", 1, Stage.subLevel);
        assertSame("no new art within a level", stage, Stage.stageImage);
        assertSame(people, Stage.peopleImage);
        assertEquals("more customers", 10, Stage.creatureCount);
        assertEquals("faster spawns", 80, Stage.spawnDelay);
        GameMIDlet.canvas.loadRecord();
        assertEquals("the beer record", 4, MainCanvas.savedRound);

        play(6);
        assertEquals(3, Stage.levelNumber);
        assertNotSame(stage, Stage.stageImage);
        assertNotSame(people, Stage.peopleImage);
    }

    @Test
    public void spawnSkipsSlotZeroCyclesLanesAndFailsWhenFull() {
        play(0);
        Phone.noCustomers();
        Stage.creatureIndex = 0;
        Stage.laneCursor = 0;
        for (int i = 1; i < Stage.creatureCount; i++) {
            assertTrue(Stage.spawnCreature(25));
            // Lanes cycle 0, 1, 2: slot 3 gets lane 2 and slot 4 lane 0.
            assertEquals((i - 1) % 3, Stage.creatures[i].lane);
            assertEquals(25, Stage.creatures[i].x);
        }
        // Slot 0 stays empty, so once the other creatureCount - 1 slots are taken a spawn fails.
        assertFalse(Stage.creatures[0].active);
        assertFalse("every slot taken", Stage.spawnCreature(25));
    }

    @Test
    public void scoreCapGivesALife() {
        play(0);
        Stage.lives = 5;
        // 9990 is under the cap of 10000, so no life is added; at 10000 the tick adds one and
        // raises the cap by 10000.
        MainCanvas.score = 9990;
        MainCanvas.scoreCap = 10000;
        tick(1);
        assertEquals(5, Stage.lives);
        MainCanvas.score = 10000;
        tick(1);
        assertEquals(6, Stage.lives);
        assertEquals(20000, MainCanvas.scoreCap);
    }

    @Test
    public void failureReplaysTheSubLevelAndEndsTheGameBelowZeroLives() {
        play(4);
        // With one life, a failure followed by stateDuration ticks costs a life and replays
        // sub-level 1 from Get Ready.
        Stage.lives = 1;
        Stage.showFailure();
        tick(Stage.stateDuration);
        assertEquals(0, Stage.lives);
        assertEquals("Level 2-2 again", 1, Stage.subLevel);
        assertEquals("Get Ready", 0, Stage.state);

        Stage.state = 1;
        // With 0 lives, a second failure takes lives under zero: GAME OVER, and the Stage is
        // dropped.
        Stage.showFailure();
        tick(Stage.stateDuration);
        assertEquals("GAME OVER", 3, MainCanvas.screen);
        assertFalse(Stage.levelActive);
        assertNull(MainCanvas.engine);
    }

    @Test
    public void customersBeerIsCaughtOrFailsWhenItPassesAndMoneyBringsTheDancers() {
        play(0);
        MainCanvas.score = 0;
        // A customer's beer in lane 0 at x 40 reaches the player within 12 ticks and is caught for
        // 50 points, with play going on.
        Stage.balls[0].reset(40, Stage.laneY[0] + 1, false, 0);
        tick(12);
        assertEquals("caught", 50, MainCanvas.score);
        assertEquals(1, Stage.state);

        // Money at the player's spot is picked up on the next tick for 300 points and sets warmup
        // to 100.
        Stage.moneyDrops[0].spawn(Stage.player.x, Stage.laneY[0] + 1);
        tick(1);
        assertEquals(350, MainCanvas.score);
        assertEquals(100, Stage.warmup);

        // A beer in lane 1, away from the player, passes him within 6 ticks and fails the level.
        Stage.balls[1].reset(60, Stage.laneY[1] + 1, false, 1);
        tick(6);
        assertEquals("passed the player in another lane", 2, Stage.state);
    }

    @Test
    public void playersBeerAtTheLeftEdgeStillStunsTheCustomerThere() {
        play(0);
        Phone.noCustomers();
        // A customer who has just come in at x 0, and a beer at the edge over him.
        Stage.creatures[1].activate(0);
        // true marks the player's beer; placed at x equal to its frame width, one tick still stuns
        // the customer instead of counting a miss.
        Stage.balls[0].reset(Stage.balls[0].frameWidth, Stage.laneY[0] + 1, true, 0);
        tick(1);
        assertEquals("stunned", 1, Stage.creatures[1].phase);
        assertEquals("no miss", 1, Stage.state);
    }

    @Test
    public void levelIsClearedWhenEveryCustomerIsGoneAndFailsWhenOneReachesTheBar() {
        play(0);
        Phone.noCustomers();
        tick(1);
        assertEquals("Good Job!", 3, Stage.state);
        tick(Stage.stateDuration);
        assertEquals("Level 1-2", 1, Stage.subLevel);

        Stage.state = 1;
        Stage.creatures[1].activate(0);
        // Puts the middle of the frame on lane 0's threshold, which counts as reaching the bar.
        Stage.creatures[1].setPosition(Stage.laneThreshold[0] - Stage.creatures[1].frameWidth / 2, Stage.creatures[1].y);
        tick(1);
        assertEquals("Oh No!", 2, Stage.state);
    }

    @Test
    public void higherPrioritySoundsInterruptAndEqualOnesWait() {
        Settings.soundOn = true;
        MainCanvas.currentSound.stop();
        // The first argument works as the priority and the second as the index into sounds.
        MainCanvas.playSound(1, 3, 0);
        assertSame(MainCanvas.sounds[3], MainCanvas.currentSound);
        MainCanvas.playSound(1, 0, 1);
        assertSame("equal priority waits", MainCanvas.sounds[3], MainCanvas.currentSound);
        // Priority 2 beats 1, so sound 1 replaces and stops sound 3; sound 1 is not left playing,
        // so the next priority 1 call starts sound 3 again.
        MainCanvas.playSound(2, 1, 1);
        assertSame(MainCanvas.sounds[1], MainCanvas.currentSound);
        assertEquals(Sound.SOUND_STOPPED, MainCanvas.sounds[3].getState());
        MainCanvas.playSound(1, 3, 0);
        assertSame("once the cheer is over", MainCanvas.sounds[3], MainCanvas.currentSound);

        Settings.soundOn = false;
        MainCanvas.currentSound.stop();
        MainCanvas.playSound(1, 3, 0);
        assertEquals(Sound.SOUND_STOPPED, MainCanvas.currentSound.getState());
    }
}
