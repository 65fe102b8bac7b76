import uka.util.DoubleOpenHashSet;
import uka.util.IDConstants;
import uka.util.IntIDMap;
import uka.util.ToString;

/** Hands out IDs for a few ints, fills a set of doubles, and dumps the map's state. */
public class Example {
    public static void main(String[] args) {
        IntIDMap ids = new IntIDMap();
        for (int value : new int[] {42, 7, 42, 99}) {
            int id = ids.getID(value);
            System.out.println(value + " -> ID " + IDConstants.normalizeID(id) + (id < -1 ? " (new)" : " (found)"));
        }
        DoubleOpenHashSet set = new DoubleOpenHashSet();
        for (double d : new double[] {1.5, 2.5, 1.5, -3.0}) {
            set.add(d);
        }
        System.out.println("set " + set + " holds " + set.size() + " values, contains 2.5: " + set.contains(2.5));
        ToString dump = new ToString();
        ids.appendTo(dump);
        System.out.println(dump);
    }
}
