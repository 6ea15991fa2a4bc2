/*
 * Routes SDK logging through a java.util.logging logger named com.youdao, whose single handler
 * writes each record to logcat under the tag YouDao. The static block registers the logger,
 * attaches the handler and sets the level to FINE. info, warn and error map to INFO, WARNING and
 * SEVERE, and the one-argument forms pass no throwable.
 */
package com.youdao.sdk.other;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log2 {

    private static final Logger logger = Logger.getLogger("com.youdao");
    private static final LogcatHandler handler = new LogcatHandler();

    static {
        LogManager.getLogManager().addLogger(logger);
        logger.addHandler(handler);
        logger.setLevel(Level.FINE);
    }

    public static void verbose(String text) {
        verbose(text, null);
    }

    public static void info(String text) {
        info(text, null);
    }

    public static void warn(String text) {
        warn(text, null);
    }

    public static void error(String text) {
        error(text, null);
    }

    public static void verbose(String text, final Throwable t) {
    }

    public static void info(String text, final Throwable t) {
        logger.log(Level.INFO, text, t);
    }

    public static void warn(String text, final Throwable t) {
        logger.log(Level.WARNING, text, t);
    }

    public static void error(final String text, final Throwable t) {
        logger.log(Level.SEVERE, text, t);
    }

    final static class LogcatHandler extends Handler {
        /**
         * Translates logging levels to logcat priorities; a level outside the map falls back to
         * priority 2, the value of Log.VERBOSE.
         */
        private static final Map<Level, Integer> levelMap = new HashMap<Level, Integer>(7);
        static {
            levelMap.put(Level.FINEST, Log.VERBOSE);
            levelMap.put(Level.FINER, Log.VERBOSE);
            levelMap.put(Level.FINE, Log.VERBOSE);
            levelMap.put(Level.CONFIG, Log.DEBUG);
            levelMap.put(Level.INFO, Log.INFO);
            levelMap.put(Level.WARNING, Log.WARN);
            levelMap.put(Level.SEVERE, Log.ERROR);
        }

        private LogcatHandler() {
        }

        @Override
        public void publish(LogRecord record) {

            // isLoggable checks the handler's own level and filter before anything is printed.
            if (isLoggable(record)) {

                int priority = 2;
                if (levelMap.containsKey(record.getLevel())) {
                    priority = levelMap.get(record.getLevel());
                }
                // The message is printed as given, with no formatter parameter substitution,
                // followed by a newline and the full stack trace when a throwable is attached.
                String content = record.getMessage() + "\n";
                Throwable t = record.getThrown();
                if (t != null) {
                    content += Log.getStackTraceString(t);
                }
                Log.println(priority, "YouDao", content);
            }
        }

        /**
         * Records are never buffered, so flush and close have nothing to do.
         */
        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
