/** A place on the world map that a level is set up in. */
public class Slot {

    public int slotIndex;
    public int anchor;
    // -1 until the slot is set up.
    public short levelId = -1;
    public byte tier;

    public void setup(int slotIndex, int anchor, short levelId, byte tier) {
        this.slotIndex = slotIndex;
        this.anchor = anchor;
        this.levelId = levelId;
        this.tier = tier;
    }
}
