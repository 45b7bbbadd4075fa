/*
 * Tests opening a saved game from the menu's load list (state 3). openLoadMenu puts a save record
 * into the store save1, plays into the main menu and opens the list with key -4 and then select.
 * The first test moves the cursor, checks which slot box is lit by sampling pixels, picks slot 1
 * and waits for the world map to reach state 63 with the saved level, stage and play time. The
 * second test checks that an empty slot is refused and that back returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LoadGameTest extends GameTest {

    /** Saves level 2 at stage 3 after 12345 ms of play in slot 1, as loadGame reads it. */
    static MenuScreen openLoadMenu() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.writeByte(3);
        out.writeLong(12345);
        RecordStore store = RecordStore.openRecordStore("save1", true);
        // Adding only to an empty store keeps this save as record 1, the record openSave reads,
        // even when both tests share the in-memory store.
        if (store.getNumRecords() == 0) {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
        MenuScreen menu = startInMenu();
        game.keyPressed(-4);
        game.keyPressed(-5);
        assertEquals(3, menu.state);
        return menu;
    }

    @Test
    public void savedSlotOpensTheWorldAtItsLevel() throws Exception {
        MenuScreen menu = openLoadMenu();
        // No save0 or save2 store is made here, so openSave throws for those slots and readSaves
        // leaves them at -1.
        assertEquals(-1, Screen.slotIds[0]);
        assertEquals(2, Screen.slotIds[1]);
        assertEquals(-1, Screen.slotIds[2]);
        // -1 from slot 0 wraps to the last slot, 2; two presses of -2 then go 2 to 0 to 1.
        game.keyPressed(-1);
        assertEquals(2, Screen.selectedIndex);
        game.keyPressed(-2);
        game.keyPressed(-2);
        assertEquals(1, Screen.selectedIndex);
        Image image = paint();
        // Boxes are 28 high and 36 apart from y + 50, so with the list at y 0 these points fall in
        // slot 0 (unlit) and slot 1 (lit).
        assertEquals(0xc8a060, pixel(image, 20, 60));
        assertEquals(0xfff872, pixel(image, 20, 96));
        game.keyPressed(-5);
        assertEquals(11, menu.state);
        tickUntil(game.gameState, 63);
        assertSame(game.gameState.levelStates[2], GameState.current);
        assertEquals(3, GameState.current.stage);
        assertEquals(12345L, Screen.playTime);
        assertTrue(Screen.active);
        assertEquals(103, Screen.monsters[0].attack);
        paint();
    }

    @Test
    public void emptySlotIsRefusedAndBackReturnsToTheMenu() throws Exception {
        MenuScreen menu = openLoadMenu();
        // Slot 0 holds no save, so select keeps the list open.
        game.keyPressed(-5);
        assertEquals(3, menu.state);
        game.keyPressed(-7);
        assertEquals(1, menu.state);
        game.keyPressed(-5);
        assertEquals(3, menu.state);
    }
}
