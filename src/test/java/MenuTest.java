/*
 * Drives MenuScreen through the Game loop and key presses, then checks its state, its cursor, what
 * it paints and what SoundManager plays. The cursor is read through reflection, and paint output
 * is checked by sampling single pixels or by counting pixels close to a colour. The tests cover
 * the sound prompt, the intro, the splash logos, main-menu wrapping, the sound settings, chapters,
 * help, the exit confirmation, and the entry states used when another screen hands over. The last
 * test checks SoundManager on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends GameTest {

    /**
     * Field.getByte only reads byte fields, so this needs cursor to be declared as a byte.
     */
    static int cursor(MenuScreen menu) throws Exception {
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("cursor");
        field.setAccessible(true);
        return field.getByte(menu);
    }

    /** Counts the pixels near that colour (text is smoothed) in the rectangle. */
    static int count(Image image, int color, int x, int y, int width, int height) {
        int found = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                // near starts at 1 and drops to 0 if any of blue, green or red (shifts 0, 8, 16)
                // is 0x30 or more away; for example 0xee0505 counts as near 0xff0000, since the
                // gaps are 0x11, 5 and 5.
                int near = 1;
                for (int shift = 0; shift < 24; shift += 8) {
                    near &= Math.abs((pixel(image, i, j) >> shift & 0xff) - (color >> shift & 0xff)) < 0x30 ? 1 : 0;
                }
                found += near;
            }
        }
        return found;
    }

    @Test
    public void soundPromptTurnsSoundOnOrOff() {
        game = new Game(new GameMIDlet());
        MenuScreen menu = game.menu;
        tickUntil(menu, 6);
        // -4 and -3 move within the prompt, and the state stays 6.
        game.keyPressed(-4);
        game.keyPressed(-3);
        assertEquals(6, menu.state);
        game.keyPressed(-6);
        assertTrue(Screen.soundEnabled);
        // Answering with -6 plays track 14 once (loop count 1) and moves on to state -7.
        assertEquals(14, SoundManager.instance.track);
        assertEquals(1, SoundManager.instance.loopCount);
        assertEquals(-7, menu.state);

        // Forcing state 6 again shows the prompt without a new game; -7 answers off and stops
        // playback.
        menu.switchState(menu.state, (byte) 6);
        game.keyPressed(-7);
        assertFalse(Screen.soundEnabled);
        assertEquals(-1, SoundManager.instance.track);
        assertEquals(-7, menu.state);
    }

    @Test
    public void introPlaysItsRowsThenOpensTheMenu() {
        game = new Game(new GameMIDlet());
        MenuScreen menu = game.menu;
        tickUntil(menu, 6);
        // introFrame is static, so it is reset here in case another test left it advanced.
        MenuScreen.introFrame = 0;
        game.keyPressed(-6);
        // Row 0 for 20 ticks, a row a tick to the last one (33), then 51 ticks there counting that one.
        assertEquals(20 + 33 + 50, tickUntil(menu, 1));
        // With sound on, the intro ends with menu music 0 looping without end (-1).
        assertEquals(0, SoundManager.instance.track);
        assertEquals(-1, SoundManager.instance.loopCount);

        // With sound off and nothing playing, a replayed intro must reach the menu without
        // starting a track.
        Screen.soundEnabled = false;
        SoundManager.instance.stop();
        MenuScreen.introFrame = 0;
        menu.switchState(menu.state, (byte) -7);
        tickUntil(menu, 1);
        assertEquals(-1, SoundManager.instance.track);
    }

    @Test
    public void splashShowsThreeLogosThenTheMenu() {
        game = new Game(new GameMIDlet());
        MenuScreen menu = game.menu;
        // Handing over from no screen into state 0 starts the splash.
        game.screenManager.switchTo(null, menu, (byte) 0);
        tickUntil(menu, 0);
        // Each logo lasts 51 ticks, and the state steps 0, -1, -2, then 1 (the menu).
        int[] next = {-1, -2, 1};
        for (int i = 0; i < next.length; i++) {
            Image image = paint();
            // Each logo frame has 0x969696 at the centre and black near the top edge.
            assertEquals(0x969696, pixel(image, 88, 104));
            assertEquals(0, pixel(image, 88, 2));
            assertEquals(51, tickUntil(menu, next[i]));
        }
    }

    @Test
    public void mainMenuWrapsAndShowsTheEntryUnderTheCursor() throws Exception {
        MenuScreen menu = startInMenu();
        // -3 from entry 0 wraps to the last entry, 6. Seven presses of -4 go round all seven
        // entries back to 6, and one more reaches 0.
        game.keyPressed(-3);
        assertEquals(6, cursor(menu));
        for (int i = 0; i < 7; i++) {
            game.keyPressed(-4);
        }
        assertEquals(6, cursor(menu));
        game.keyPressed(-4);
        assertEquals(0, cursor(menu));
        // Entry 0 shows no red in the box below the list, and entry 2 does.
        assertEquals(0, count(paint(), 0xff0000, 14, 167, 148, 28));
        game.keyPressed(-4);
        game.keyPressed(-4);
        assertTrue(count(paint(), 0xff0000, 14, 167, 148, 28) > 0);
    }

    @Test
    public void soundSettingsStartOrStopTheMusic() throws Exception {
        MenuScreen menu = startInMenu();
        // State 5 is the sound settings. Select on its first option turns sound on, starts track 0
        // and returns to the menu with the cursor on entry 3.
        menu.switchState(menu.state, (byte) 5);
        paint();
        game.keyPressed(-5);
        assertTrue(Screen.soundEnabled);
        assertEquals(0, SoundManager.instance.track);
        assertEquals(1, menu.state);
        assertEquals(3, cursor(menu));

        // "on" while sound is on keeps what plays.
        Screen.playMusic(14, 1);
        // Select on entry 3 opens the settings again, and choosing on leaves track 14 playing.
        game.keyPressed(-5);
        assertEquals(5, menu.state);
        game.keyPressed(-5);
        assertEquals(14, SoundManager.instance.track);

        // After -2, select turns sound off and stops playback.
        game.keyPressed(-5);
        game.keyPressed(-2);
        game.keyPressed(-5);
        assertFalse(Screen.soundEnabled);
        assertEquals(-1, SoundManager.instance.track);

        // -7 leaves the settings for menu entry 3 without changing the sound.
        game.keyPressed(-5);
        game.keyPressed(-7);
        assertEquals(1, menu.state);
        assertEquals(3, cursor(menu));
    }

    @Test
    public void chaptersAreWrappedAndBrowsed() throws Exception {
        MenuScreen menu = startInMenu();
        // Entry 4 opens the chapters (state 2). Each chapter's lines, joined, must equal
        // texts[16][2c + 1], and each line must fit in 148 px.
        for (int i = 0; i < 4; i++) {
            game.keyPressed(-4);
        }
        game.keyPressed(-5);
        assertEquals(2, menu.state);
        assertEquals(Table.config[14], Screen.chapters.length);
        for (int chapter = 0; chapter < Screen.chapters.length; chapter++) {
            StringBuffer text = new StringBuffer();
            for (int line = 0; line < Screen.chapters[chapter].length; line++) {
                assertTrue(Screen.font.stringWidth(Screen.chapters[chapter][line]) <= 148);
                text.append(Screen.chapters[chapter][line]);
            }
            assertEquals(Screen.texts[16][chapter * 2 + 1], text.toString());
        }
        // Chapter 0 has to wrap onto several lines, so the wrapping path is covered.
        assertTrue(Screen.chapters[0].length > 1);
        // -3 from chapter 0 goes to 2, and -4 from 2 goes back to 0, so the cursor wraps both
        // ways.
        game.keyPressed(-3);
        assertEquals(2, cursor(menu));
        paint();
        game.keyPressed(-4);
        assertEquals(0, cursor(menu));
        // Back returns to the menu with entry 4 still under the cursor.
        game.keyPressed(-7);
        assertEquals(1, menu.state);
        assertEquals(4, cursor(menu));
    }

    @Test
    public void helpShowsItsLinesAndReturns() {
        MenuScreen menu = startInMenu();
        // Select, -6 and -7 each close help; state 4 is entered again before each key.
        int[] keys = {-5, -6, -7};
        for (int i = 0; i < keys.length; i++) {
            menu.switchState(menu.state, (byte) 4);
            // Four lines at 16 px: the first line's text starts 81 px down.
            assertTrue(count(paint(), 0, 0, 83, 176, 14) > 0);
            game.keyPressed(keys[i]);
            assertEquals(1, menu.state);
        }
    }

    @Test
    public void exitConfirmsThenEndsTheGame() {
        MenuScreen menu = startInMenu();
        // -3 from entry 0 wraps to entry 6, and select opens the confirmation (state 14), which
        // shows white text in the middle band.
        game.keyPressed(-3);
        game.keyPressed(-5);
        assertEquals(14, menu.state);
        assertTrue(count(paint(), 0xffffff, 0, 60, 176, 80) > 0);
        // -6 cancels. Select followed by -7 confirms and moves to state -8, which still paints and
        // does not quit until another -7.
        game.keyPressed(-6);
        assertEquals(1, menu.state);
        game.keyPressed(-5);
        game.keyPressed(-7);
        assertEquals(-8, menu.state);
        paint();
        assertFalse(game.quitRequested);
        // This key sets quitRequested, which ends the loop in Game.run.
        game.keyPressed(-7);
        assertTrue(game.quitRequested);
    }

    @Test
    public void entryStatesForOtherScreensPaintThenOpenTheirTarget() {
        MenuScreen menu = startInMenu();
        // A hand-over from another screen into state 9 shows green text, then opens the sound
        // prompt (state 6) 6 ticks later, with 0x969696 at (88,200).
        game.screenManager.switchTo(game.stageScreen, menu, (byte) 9);
        tickUntil(menu, 9);
        assertTrue(count(paint(), 0x00ff00, 0, 90, 176, 14) > 0);
        assertEquals(6, tickUntil(menu, 6));
        assertEquals(0x969696, pixel(paint(), 88, 200));

        game.screenManager.switchTo(game.stageScreen, menu, (byte) 12);
        tickUntil(menu, 12);
        paint();
        // State 12 reaches the menu after 6 ticks.
        assertEquals(6, tickUntil(menu, 1));

        game.screenManager.switchTo(game.stageScreen, menu, (byte) 13);
        tickUntil(menu, 13);
        // The fade's alpha falls a step a tick (the emulator draws it without blending).
        tick(1);
        // fadeBuffer holds ARGB pixels; index 36607 (176 * 208 - 1) is the last one, and it is
        // still opaque black after one tick.
        assertEquals(0xff000000, menu.fadeBuffer[36607]);
        tick(8);
        // Nine ticks into state 13, the buffer holds fadeColors[8], and the menu opens 2 ticks
        // later.
        assertEquals(menu.fadeColors[8], menu.fadeBuffer[0]);
        assertEquals(2, tickUntil(menu, 1));
    }

    @Test
    public void soundManagerKeepsEachSoundOnceAndPlaysOneTrack() {
        // This is the shared instance, so ids loaded by earlier tests may already be stored; the
        // asserts hold either way.
        SoundManager sounds = SoundManager.instance;
        sounds.load("/s/0.otr", 0);
        Object kept = sounds.sounds.get(new Integer(0));
        // A second load of id 0 returns early, so the stored array stays the same object.
        sounds.load("/s/0.otr", 0);
        assertSame(kept, sounds.sounds.get(new Integer(0)));
        sounds.load("/s/14.otr", 14);
        sounds.play(0, -1);
        Player first = sounds.player;
        assertEquals(Player.STARTED, first.getState());
        // Playing another id closes the first player before the new one starts.
        sounds.play(14, 1);
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(14, sounds.track);
        assertEquals(1, sounds.loopCount);
        Player second = sounds.player;
        // stop closes the player and clears the reference to it.
        sounds.stop();
        assertEquals(Player.CLOSED, second.getState());
        assertNull(sounds.player);
    }
}
