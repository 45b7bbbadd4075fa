public class Constants {

    // The map sprite sheet that the map frames share.
    public static final int SPRITE_INDEX = 0;
}
