/*
 * Static logging facade that sends each call to an SLF4J logger chosen by SLF4J's
 * Util.getCallingClass, so callers need no logger field of their own. Loggers are created on first
 * use and kept in one shared map keyed by class.
 */
package se.telsatia.map.common.error;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.Util;

public class Logg {
  private static final HashMap<Class<?>, Logger> loggerCache = new HashMap<>();

  /**
   * Synchronized because HashMap is not thread-safe and the check-then-put would otherwise race
   * between threads.
   */
  private static synchronized Logger getLogger(Class<?> clazz) {
    if (!loggerCache.containsKey(clazz)) {
      loggerCache.put(clazz, LoggerFactory.getLogger(clazz));
    }
    return loggerCache.get(clazz);
  }

  public static void debug(String msg, Object... arguments) {
    getLogger(Util.getCallingClass()).debug(msg, arguments);
  }

  /**
   * Java picks this overload over the varargs one when the only extra argument is a Throwable, so
   * its stack trace is logged.
   */
  public static void error(String msg, Throwable t) {
    getLogger(Util.getCallingClass()).error(msg, t);
  }

  public static void error(String msg, Object... arguments) {
    getLogger(Util.getCallingClass()).error(msg, arguments);
  }

  public static void info(String msg, Object... arguments) {
    getLogger(Util.getCallingClass()).info(msg, arguments);
  }

  public static void trace(String msg, Object... arguments) {
    getLogger(Util.getCallingClass()).trace(msg, arguments);
  }

  public static void trace(String msg, Throwable t) {
    getLogger(Util.getCallingClass()).trace(msg, t);
  }

  public static void warn(String msg, Object... arguments) {
    getLogger(Util.getCallingClass()).warn(msg, arguments);
  }
}
