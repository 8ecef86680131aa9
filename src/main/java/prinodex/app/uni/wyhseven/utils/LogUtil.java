/*
 * Accepts an error tag and message but discards both, logging nothing.
 */
package prinodex.app.uni.wyhseven.utils;

public class LogUtil {
    public static void e(String tag, String msg) {
    }
}
