/** One level of the world: its slot on the map, its monsters and its party. */
public class Level {

    public int id;
    // -1: the level has no slot.
    public int slotIndex = -1;
    public int anchor;
    public int tier;
    // How often the level was restarted.
    public int resetCount;
    public int stage;
    public Party party;
    public Monster[] monsters = new Monster[0];

    public void reset() {
        resetCount++;
    }
}
