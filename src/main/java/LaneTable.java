/**
 * Screen y of lanes 0, 1 and 2; bikes draw relative to it.
 */
public class LaneTable 
{
    public static final int[] laneOffsets;
    
    static {
        laneOffsets = new int[] { 70, 95, 125 };
    }
}
