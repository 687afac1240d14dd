// A small replacement for outside code: the foundation's debug log, written to standard error.
// It is off unless the system property NSDebugLevel is set (for instance -DNSDebugLevel=3);
// NSDebugGroups, a bit mask, narrows the grouped checks and allows every group when unset.
package com.brimemex.foundation;

public class NSLog {

    public static class Logger {
        public void appendln(Object message) {
            System.err.println(message);
        }
    }

    public static final Logger debug = new Logger();

    public static boolean debugLoggingAllowedForLevel(int level) {
        return level <= Integer.getInteger("NSDebugLevel", 0);
    }

    public static boolean _debugLoggingAllowedForLevelAndGroups(int level, long groups) {
        return debugLoggingAllowedForLevel(level) && (groups & Long.getLong("NSDebugGroups", -1L)) != 0;
    }
}
