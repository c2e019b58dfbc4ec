import java.util.Random;

/**
 * The shared Random, the frame wait used to hold a message or a pressed cursor, and the debug log.
 * ticksElapsed(n) counts calls and is true on every n-th one; reset starts the count again.
 */
public class RandomUtil {
    public static Random random = new Random();
    public static int ticks;
    public static boolean logEnabled = true;

    public static boolean ticksElapsed(int n) {
        if (++ticks < n)
            return false;
        ticks = 0;
        return true;
    }

    public static void reset() {
        ticks = 0;
    }

    public static void reseed() {
        random = new Random(System.currentTimeMillis());
    }

    public static void log(String s) {
        if (logEnabled)
            System.out.println(s);
    }
}
