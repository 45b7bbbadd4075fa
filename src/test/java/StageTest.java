/*
 * Starts a new game in the world map and checks the loader's hand-overs out of it. One goes
 * through the waiting menu that loads the stage sounds, one goes straight to the stage with
 * prerendered sheet frames, and one goes back to the menu, which reloads its images. The last test
 * checks how each hand-over sets Screen.index and the cursor for the target screen. loaded looks
 * up a sound id in SoundManager's cache.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageTest extends GameTest {

    /** A new game, in the world map at level 1, stage 2. */
    static void startNewGame() {
        startInMenu();
        game.keyPressed(-5);
        tickUntil(game.gameState, 62);
    }

    static boolean loaded(int sound) {
        return SoundManager.instance.sounds.containsKey(new Integer(sound));
    }

    @Test
    public void waitingMenuLoadsTheStageSoundsAndHandsOver() {
        startNewGame();
        game.screenManager.switchTo(game.gameState, game.menu, (byte) 8);
        tickUntil(game.menu, 8);
        // The waiting menu is painted in state 8 before the loader's ticks begin.
        paint();
        assertEquals(6, tickUntil(game.screenManager, 0));
        // Four steps, then the hand-over.
        assertEquals(5, tickUntil(game.stageScreen, 9));
        // Monster 0 is the selected one, monster 1 is targeted, monster 2 neither; 304 is the party's.
        assertTrue(loaded(301) && loaded(302) && loaded(304) && loaded(399));
        assertFalse(loaded(303));
        // The current level is reset exactly once by this hand-over.
        assertEquals(1, GameState.current.resetCount);
    }

    @Test
    public void leavingTheWorldPrerendersTheSharedSheetFrames() {
        startNewGame();
        assertEquals(5, MapViewer.layout[0].length);
        assertEquals(6, MapViewer.layout[1].length);
        game.screenManager.switchTo(game.gameState, game.stageScreen, (byte) 9);
        // switchTo itself, before any tick, frees the sprite at SPRITE_INDEX and prerenders the
        // frames: frame 1 is 16 x 8, frame 2 stays null.
        assertNull(MapViewer.sprites[Constants.SPRITE_INDEX]);
        assertNotNull(MapViewer.sprites[1]);
        assertNull(MapViewer.frames[2]);
        assertEquals(16, MapViewer.frames[1].getWidth());
        assertEquals(8, MapViewer.frames[1].getHeight());
        tickUntil(game.stageScreen, 9);
        Image image = paint();
        assertEquals(0x785a3c, pixel(image, 8, 8));
        // Row 1 turns its 16 x 8 region a quarter: it covers 8 x 16, the frame's left half.
        assertEquals(0x785a3c, pixel(image, 16 + 4, 4));
        assertEquals(0xffffff, pixel(image, 16 + 12, 4));
        // This point lies outside every drawn frame, so it reads 0.
        assertEquals(0, pixel(image, 100, 100));
    }

    @Test
    public void backToTheMenuReloadsItsImagesAndFadesIn() {
        startNewGame();
        // The menu images are cleared at the switch and, with sheet 9, reloaded within 4 ticks,
        // before the menu reaches state 1.
        game.screenManager.switchTo(game.gameState, game.menu, (byte) 13);
        assertNull(Screen.menuImages[0]);
        assertEquals(4, tickUntil(game.menu, 13));
        assertNotNull(Screen.menuImages[0]);
        assertNotNull(Screen.sheets[9]);
        tickUntil(game.menu, 1);
    }

    @Test
    public void handOverSetsTheBarByTheNewScreensType() {
        startNewGame();
        assertEquals(4, Screen.index);
        assertEquals(-1, Screen.cursorY);
        Screen.setCursor(5, 5);
        // A world-to-world switch keeps the cursor set by setCursor. A switch to the menu sets
        // index 0 and cursor -1, and a switch to the stage sets index 2 and cursor -1, even after
        // setCursor.
        game.screenManager.switchTo(game.gameState, game.gameState, (byte) 62);
        tickUntil(game.gameState, 62);
        assertEquals(5, Screen.cursorY);
        game.screenManager.switchTo(game.gameState, game.menu, (byte) 1);
        tickUntil(game.menu, 1);
        assertEquals(0, Screen.index);
        assertEquals(-1, Screen.cursorY);
        Screen.setCursor(5, 5);
        game.screenManager.switchTo(game.menu, game.stageScreen, (byte) 9);
        tickUntil(game.stageScreen, 9);
        assertEquals(2, Screen.index);
        assertEquals(-1, Screen.cursorY);
    }
}
