/** The monsters that go with a level's player. */
public class Party {

    public Monster[] members;
}
