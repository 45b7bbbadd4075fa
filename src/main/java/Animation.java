/** A unit's animation: the id of the frame set it plays. */
public class Animation {

    public int framesId;

    public void setFrames(int id) {
        framesId = id;
    }
}
