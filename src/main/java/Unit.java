/** A unit of the player's roster, as general.bin describes it. */
public class Unit {

    public short id;
    public short originalId;
    public short x;
    public short y;
    public short z;
    public short size;
    public byte level;
    public int startValue;
    public int value;
    public short health;
    public short maxHealth;
    public short attack;
    public short defense;
    public short speed;
    public short range;
    public short interval;
    public short price;
    public byte kind;
    public byte group;
    public byte rank;
    public byte style;
    /**
     * The default ids and the current ids below are separate fields; nothing in this class keeps
     * them in step.
     */
    public short defaultIdleId;
    public short defaultWalkId;
    public short defaultAttackId;
    public short defaultHurtId;
    public short idleId;
    public short walkId;
    public short attackId;
    public short hurtId;
    /**
     * Each Animation holds only a frame-set id, which setFrames sets.
     */
    public Animation idleAnim;
    public Animation walkAnim;
    public Animation attackAnim;
    public Animation hurtAnim;
    public byte side;
    public short[][] points;
    public boolean selected;
    public boolean active;
    public int progress;
    public int upgradeCost;
    // The animations the unit plays: idle, walk, attack, hurt.
    public Animation[] animations;

    /**
     * The order is fixed: index 0 is idle, 1 walk, 2 attack and 3 hurt. The separate idleAnim to
     * hurtAnim fields are not touched here.
     */
    public void setAnimations(Animation idle, Animation walk, Animation attack, Animation hurt) {
        // A new array is built on each call, so a reference taken to the old one still holds the
        // old set.
        animations = new Animation[]{idle, walk, attack, hurt};
    }
}
