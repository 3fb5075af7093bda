package androidx.constraintlayout.motion.widget;

/**
 * Turns the callers' 1-based codes into 0-based switch cases.
 */
public class p0 {
    public static int c(int code) {
        return code - 1;
    }
}
