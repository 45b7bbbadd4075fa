/*
 * Checks a fresh Game. The loader is the current screen, advances one step per tick while painting
 * its bar, and hands over to the menu in state 7 on the fourth tick. The menu holds state 7 for 5
 * ticks, turns to -6 on the sixth, and reaches 6 after 21 more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void loadsThenAsksForSoundThenPrompts() {
        game = new Game(new GameMIDlet());
        LoadScreen loader = game.screenManager;
        assertSame(loader, Game.screen);
        for (int step = 1; step <= 3; step++) {
            tick(1);
            assertEquals(step, loader.step);
            // The bar grows 38 px a step.
            Image image = paint();
            // The bar starts at x 31, so after step 2 it covers x up to 31 + 76 - 1 = 106, and x
            // 107 is unlit.
            assertEquals(0xe9c200, pixel(image, 31 + step * 38 - 1, 103));
            assertNotEquals(0xe9c200, pixel(image, 31 + step * 38, 103));
        }
        tick(1);
        assertSame(game.menu, Game.screen);
        assertEquals(7, game.menu.state);
        assertEquals(0, loader.step);
        paint();
        tick(5);
        assertEquals(7, game.menu.state);
        tick(1);
        assertEquals(-6, game.menu.state);
        paint();
        tick(21);
        assertEquals(6, game.menu.state);
        paint();
    }
}
