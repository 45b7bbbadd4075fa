/*
 * Drives a new game from the menu through the loader into the world map, then checks what loading
 * left in shared static state: the units read from data, the team and progress marks, the level
 * slots, the current level's monsters and the painted map. A second test loads a copy of the
 * loader through a class loader whose resource streams return at most 8 bytes per read. It checks
 * that monster records still land on the right monsters when reads come back short and indexes
 * repeat or go backwards. Both tests use the static game and helpers inherited from GameTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NewGameTest extends GameTest {

    @Test
    public void newGameBuildsTheUnitsAndLevelsAndOpensTheWorld() {
        MenuScreen menu = startInMenu();
        // The key press moves the menu to state 10, which starts the switch. The loader then
        // reaches its idle state 0 after the count tickUntil reports.
        game.keyPressed(-5);
        assertEquals(10, menu.state);
        assertEquals(6, tickUntil(game.screenManager, 0));
        // By the time the loader is idle, the menu images are released, the play clock is back at
        // zero and Screen.active is set, all before the world finishes loading.
        assertNull(Screen.menuImages[0]);
        assertEquals(0L, Screen.playTime);
        assertTrue(Screen.active);
        // Seven steps, then the hand-over.
        assertEquals(8, tickUntil(game.gameState, 62));

        // general.bin holds three units; the rest stay fresh.
        Unit[] units = Screen.units;
        assertEquals(2, units[2].id);
        assertEquals(20, units[1].y);
        assertEquals(502, units[2].startValue);
        assertEquals(102, units[2].maxHealth);
        assertEquals(4, units[2].points[1][1]);
        // Unit 3 lies past the three records read, so its level keeps its initial 0.
        assertEquals(0, units[3].level);
        // Negative animation ids fall back to the defaults; the others are kept.
        assertEquals(21, units[1].idleId);
        assertEquals(24, units[1].hurtId);
        assertEquals(21, units[2].idleId);
        assertEquals(33, units[2].attackId);
        assertEquals(33, units[2].attackAnim.framesId);
        assertSame(units[2].hurtAnim, units[2].animations[3]);
        // upgradeCost: 100 + 20 * level for unit 0, 110 + 20 * level for the others, 50 up to level 1.
        assertEquals(160, units[0].upgradeCost);
        assertEquals(170, units[1].upgradeCost);
        assertEquals(50, units[2].upgradeCost);
        // Only unit 0 starts in the team, so teamCount and unitsOwned are both 1.
        assertEquals(0, Screen.team[0]);
        assertTrue(units[0].selected && units[0].active);
        assertFalse(units[1].selected);
        assertEquals(1, Screen.teamCount);
        assertEquals(1, Screen.unitsOwned);
        assertTrue(Progress.opened[5]);
        assertEquals(-2, Progress.marks[5][2]);

        // Levels 1 and 2 have slots, set up with tier - 1; level 3 has none.
        GameState world = game.gameState;
        // Right after loading, the world has nothing queued and no level focused.
        assertEquals(0, world.queue.size());
        assertEquals(-1, world.focusedLevel);
        assertEquals(1, GameState.slots[0].levelId);
        assertEquals(30, GameState.slots[0].anchor);
        assertEquals(1, GameState.slots[0].tier);
        assertEquals(2, GameState.slots[1].levelId);
        assertEquals(0, GameState.slots[1].tier);
        assertEquals(-1, GameState.slots[2].levelId);
        assertEquals(-1, world.levelStates[3].slotIndex);

        // Level 1 is current at stage 2 with its monsters read by their record index.
        assertSame(world.levelStates[1], GameState.current);
        assertEquals(2, GameState.current.stage);
        assertSame(GameState.current.monsters, Screen.monsters);
        Monster monster = Screen.monsters[0];
        // Each monster stat follows its record index. Index 5 gives attack 105, level 6, maxExp
        // 1005 and hp 205. By the same rule, attacks 102 and 107 put monsters 1 and 2 on records 2
        // and 7.
        assertEquals(5, monster.index);
        assertEquals(105, monster.attack);
        assertEquals(6, monster.level);
        assertEquals(1005, monster.maxExp);
        assertEquals(205, monster.hp);
        assertEquals(12, monster.gold);
        assertEquals(2, monster.skills[1][1]);
        assertEquals(35, monster.stats[1][1]);
        assertEquals(102, Screen.monsters[1].attack);
        assertEquals(107, Screen.monsters[2].attack);

        // Two painted points show one colour and the corner points another, so the map is drawn
        // over the screen.
        Image image = paint();
        assertEquals(0x284628, pixel(image, 0, 0));
        assertEquals(0xfff872, pixel(image, 35, 45));
        assertEquals(0xfff872, pixel(image, 105, 85));
        assertEquals(0x284628, pixel(image, 35, 125));
    }

    /** Loaded by a class loader whose resource streams give at most 8 bytes per read, as some phones do. */
    public static class ShortReadLoadScreen extends LoadScreen {
    }

    @Test
    public void monsterRecordsAreReadForwardOnly() throws Exception {
        startInMenu();
        ClassLoader parent = getClass().getClassLoader();
        // This loader defines ShortReadLoadScreen itself, so that class's resource lookups go
        // through the throttled getResourceAsStream below. It hands every other class to the
        // parent.
        ClassLoader shortReads = new ClassLoader(parent) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.endsWith("$ShortReadLoadScreen")) {
                    return super.loadClass(name, resolve);
                }
                // The class bytes come from the parent's stream, not this loader's, so they are
                // read whole and not cut to 8-byte reads.
                try (InputStream in = parent.getResourceAsStream(name + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(parent.getResourceAsStream(name)) {
                    public int read(byte[] bytes, int offset, int length) throws IOException {
                        // Each bulk read is capped at 8 bytes, so code that expects one read to
                        // fill its buffer sees partial data.
                        return super.read(bytes, offset, Math.min(length, 8));
                    }
                };
            }
        };
        // The throttled loader replaces the game's regular one and is linked to the game with
        // setGame before any switch.
        game.screenManager = (LoadScreen) shortReads.loadClass(ShortReadLoadScreen.class.getName()).getConstructor().newInstance();
        game.screenManager.setGame(game);
        // Index 3 appears twice and 0 follows 3, so records must be found by index, not by the
        // order they are read in.
        short[] indexes = {3, 0, 3, 1};
        Screen.monsters = new Monster[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            Screen.monsters[i] = new Monster();
            Screen.monsters[i].index = indexes[i];
        }
        game.screenManager.switchTo(game.menu, game.gameState, (byte) 62);
        tickUntil(game.gameState, 62);
        for (int i = 0; i < indexes.length; i++) {
            // Index 3, for example, must give attack 103 and level 4.
            assertEquals(100 + indexes[i], Screen.monsters[i].attack);
            assertEquals(indexes[i] + 1, Screen.monsters[i].level);
        }
    }
}
