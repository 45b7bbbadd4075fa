/** A monster of the world; index is its record in /bin/monster.bin, which parseMonster reads. */
public class Monster {

    public short index;
    public short baseIndex;
    public short attack;
    public short defense;
    public byte speed;
    public byte level;
    public byte element;
    public int exp;
    public int maxExp;
    public short hp;
    public short maxHp;
    public short mp;
    public short maxMp;
    public short str;
    public short agi;
    public short intel;
    public short luck;
    public short reward;
    public short gold;
    public byte skillCount;
    public short[][] skills;
    public short[][] stats = new short[2][2];
    public boolean targeted;
    public int soundId;
}
