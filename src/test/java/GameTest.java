/*
 * Plays the game through its key handlers as a player would, each test starting at the main menu
 * of the one running game. Keys go in through Phone, and results are read from static fields of
 * MainCanvas and Stage. The game's own loop advances those fields, so timed changes are polled
 * with Phone.await.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs a player does, each from the main menu of a running game.
 */
public class GameTest {

    @Before
    public void toTheMenu() {
        // Launching happens only once, so tests share one game and its statics, which the lines
        // below reset to a fresh menu.
        Phone.start();
        RecordManager.getInstance().deleteRecord("beer");
        Settings.soundOn = true;
        // What the pause menu's Exit does.
        MainCanvas.engine = null;
        MainCanvas.loadMenu();
    }

    private static String item() {
        return MainCanvas.menuItems[MainCanvas.menuIndex];
    }

    private static void newGame() {
        // The first select leads to the controls pages and the second starts level 1-1; the wait
        // lets Get Ready run out into play.
        Phone.press(-5);
        Phone.press(-5);
        Phone.await("play", () -> Stage.state == 1);
    }

    /** Holds select until the beer is full, then lets go. */
    private static void throwBeer() {
        // Separate press and release calls, unlike Phone.press, keep the key held while the loop
        // fills the beer.
        GameMIDlet.canvas.keyPressed(-5);
        Phone.await("a full beer", () -> Stage.player.heldBeer.active);
        GameMIDlet.canvas.keyReleased(-5);
    }

    @Test
    public void menuStepsThroughItsItemsWrappingBothWays() {
        assertEquals("New Game", item());
        Phone.press(-4);
        assertEquals("Sounds:ON", item());
        // '6' steps forward as -4 does: three steps from Sounds reach Exit, and one more wraps to
        // Continue.
        Phone.press('6');
        Phone.press('6');
        Phone.press('6');
        assertEquals("Exit", item());
        Phone.press(-4);
        assertEquals("Continue", item());
        Phone.press(-3);
        assertEquals("Exit", item());
        Phone.press('4');
        assertEquals("Credits", item());
    }

    @Test
    public void newGameShowsTheControlsThenStartsLevelOneOne() {
        // Leftovers of an earlier game, so the asserts below show that New Game resets them.
        Stage.lives = 2;
        MainCanvas.score = 70;
        MainCanvas.scoreCap = 20000;
        Phone.press(-5);
        assertEquals(5, Stage.lives);
        assertEquals(0, MainCanvas.score);
        assertEquals(10000, MainCanvas.scoreCap);
        assertEquals("the controls pages", 2, MainCanvas.screen);
        assertFalse(Stage.levelActive);

        Phone.press(-5);
        assertTrue(Stage.levelActive);
        // State 0 shows Get Ready while stateTimer is above stateDuration, and the level banner
        // once it has come down to it.
        assertTrue("Get Ready", Stage.state == 0 && Stage.stateTimer > Stage.stateDuration);
        Phone.await("Level 1-1", () -> Stage.stateTimer <= Stage.stateDuration);
        assertEquals(1, Stage.levelNumber);
        assertEquals(0, Stage.subLevel);
        assertEquals("the stage", 0x806040, Phone.pixel(2, 2));
        Phone.await("play", () -> Stage.state == 1);
    }

    @Test
    public void playerChangesLaneThrowsAndWalks() {
        newGame();
        int y = Stage.player.y;
        Phone.press(-2);
        assertEquals(1, Stage.player.selected);
        assertTrue("a poof at the old spot", Stage.poof.active && Stage.poof.y == y);
        Phone.press('2');
        assertEquals(0, Stage.player.selected);

        // Lane 0 has customers at x 20 and 30: the beer stuns the nearer one, who is whacked.
        throwBeer();
        Phone.await("the stun and the whack", () -> MainCanvas.score == 150);

        // Held rather than pressed, so the player keeps walking until x falls under 50; once
        // released, he walks back to his lane's start and idles in state 0.
        GameMIDlet.canvas.keyPressed(-3);
        Phone.await("the walk away", () -> Stage.player.x < 50);
        GameMIDlet.canvas.keyReleased(-3);
        Phone.await("the walk back", () -> Stage.player.x == BeermanSprite.xOffsets[0] && Stage.player.state == 0);
        assertEquals(150, MainCanvas.score);
    }

    @Test
    public void missedThrowOnTheLastLifeEndsInGameOverThenCredits() {
        newGame();
        // With 0 lives, the miss below takes lives under zero, which ends the game.
        Stage.lives = 0;
        // Empties lane 0, so the beer reaches the far end.
        for (int i = 0; i < Stage.creatures.length; i++) {
            // &= leaves a slot active only if it already was and its lane is not 0.
            Stage.creatures[i].active &= Stage.creatures[i].lane != 0;
        }
        throwBeer();
        Phone.await("Oh No!", () -> Stage.state == 2);
        // Stage sets screen 3, repaints, then drops the game: wait for the last step.
        Phone.await("the game dropped", () -> MainCanvas.engine == null);
        assertEquals("GAME OVER", 3, MainCanvas.screen);

        Phone.press('5');
        assertEquals("the credits", 1, MainCanvas.screen);
        // After GAME OVER the saved record holds a new game's start: 5 lives, round 0, score 0,
        // cap 10000.
        GameMIDlet.canvas.loadRecord();
        assertEquals(5, MainCanvas.savedLives);
        assertEquals(0, MainCanvas.savedRound);
        assertEquals(0, MainCanvas.savedScore);
        assertEquals(10000, MainCanvas.savedScoreCap);
    }

    @Test
    public void clearingTheLastSubLevelShowsCongratulations() {
        newGame();
        // Clearing the bar in round 18 leads to the CONGRATULATIONS screen (4) rather than to
        // another sub-level.
        MainCanvas.round = 18;
        Phone.noCustomers();
        Phone.await("Good Job!", () -> Stage.state == 3);
        Phone.await("CONGRATULATIONS", () -> MainCanvas.screen == 4);
        Phone.press(-6);
        assertEquals("the credits", 1, MainCanvas.screen);
    }

    @Test
    public void pauseMenuOffersContinueControlsSoundsAndExit() {
        newGame();
        // -7 pauses; the pause menu has its own items and index in Stage.
        Phone.press(-7);
        assertTrue(Stage.paused);
        assertEquals("the HUD strip", 0x404040, Phone.pixel(10, 60));
        assertEquals("the score in the bitmap font", 0xffffff, Phone.pixel(90, 53));
        Phone.press(-5);
        assertFalse("Continue", Stage.paused);

        Phone.press(-7);
        // '8' steps down to Controls; leaving the pages with '5' goes straight back to play,
        // unpaused.
        Phone.press('8');
        Phone.press(-5);
        assertEquals("the controls pages", 2, MainCanvas.screen);
        Phone.press('5');
        assertTrue(Stage.levelActive && !Stage.paused);

        Phone.press(-7);
        Phone.press(-4);
        Phone.press(-2);
        assertEquals("Sounds:ON", Stage.menuItems[Stage.menuIndex]);
        Phone.press(-5);
        assertEquals("Sounds:OFF", Stage.menuItems[2]);
        assertFalse(Settings.soundOn);
        // '6' steps on to Exit, which drops the Stage and shows the main menu, screen 0.
        Phone.press('6');
        Phone.press(-5);
        assertNull("Exit", MainCanvas.engine);
        assertEquals(0, MainCanvas.screen);
    }

    @Test
    public void continueResumesTheSavedSubLevelLivesAndScore() throws Exception {
        // Saves round 4, 3 lives and 1234 points, then changes the live values, so the asserts
        // pass only if Continue reads the record.
        Stage.lives = 3;
        MainCanvas.round = 4;
        MainCanvas.score = 1234;
        RecordManager.getInstance().save("beer", GameMIDlet.canvas);
        Stage.lives = 5;
        MainCanvas.score = 0;
        MainCanvas.loadMenu();
        assertEquals("Continue", item());

        Phone.press(-5);
        assertTrue("no controls pages", Stage.levelActive);
        assertEquals(2, Stage.levelNumber);
        assertEquals("Level 2-2", 1, Stage.subLevel);
        assertEquals(3, Stage.lives);
        assertEquals(1234, MainCanvas.score);
    }

    @Test
    public void soundsItemTogglesTheTune() {
        Phone.press(-4);
        Phone.press(-5);
        assertEquals("Sounds:OFF", item());
        assertFalse(Settings.soundOn);
        // Turning sound off stops the current tune, and turning it on plays it again.
        assertEquals(Sound.SOUND_STOPPED, MainCanvas.currentSound.getState());
        Phone.press(-5);
        assertEquals("Sounds:ON", item());
        assertEquals(Sound.SOUND_PLAYING, MainCanvas.currentSound.getState());
    }

    @Test
    public void controlsAndCreditsPageThroughAndGoBack() {
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        assertEquals("controls", 2, MainCanvas.screen);
        // The controls text makes 6 lines; -3 from the first wraps to index 5, and '6' wraps back
        // to 0.
        assertEquals(6, MainCanvas.lines.size());
        Phone.press(-3);
        assertEquals(5, MainCanvas.textIndex);
        Phone.press('6');
        assertEquals(0, MainCanvas.textIndex);
        Phone.press(-7);
        assertEquals("the menu", 0, MainCanvas.screen);

        Phone.press(-4);
        Phone.press(-5);
        assertEquals("credits", 1, MainCanvas.screen);
        Phone.press(-4);
        Phone.press(-4);
        assertEquals(0, MainCanvas.textIndex);
        Phone.press('5');
        assertEquals(0, MainCanvas.screen);
    }
}
