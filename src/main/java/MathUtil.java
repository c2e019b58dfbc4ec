/** Wrap-around index arithmetic. */
public class MathUtil {
    /** (v + d) wrapped into 0..n-1. */
    public static int cycle(int v, int d, int n) {
        return ((v + d) % n + n) % n;
    }

    /** (v + d) wrapped into min..max-1. */
    public static int cycleInRange(int v, int d, int min, int max) {
        return min + cycle(v - min, d, max - min);
    }
}
