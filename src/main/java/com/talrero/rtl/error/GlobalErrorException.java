package com.talrero.rtl.error;

/**
 * Runtime exception that marks a global error. See
 * {@link #handleGlobalErrorException(Throwable)}.
 */
public class GlobalErrorException extends RuntimeException {
  
  private static final long serialVersionUID = 6577082658335286521L;
  /**
   * Read once when the class loads, so setting the system property later has no effect on this
   * JVM.
   */
  private static final boolean GLOBAL_ERROR_ENABLED = Boolean
      .getBoolean("global.error.enabled");

  public GlobalErrorException() {
    super();
  }

  public GlobalErrorException(String message, Throwable cause) {
    super(message, cause);
  }

  public GlobalErrorException(String message) {
    super(message);
  }

  public GlobalErrorException(Throwable cause) {
    super(cause);
  }

  /**
   * Searches a throwable for a cause that is a GlobalErrorException
   * @param e The throwable instance where a GlobalErrorException
   *        is searched.
   * @return The {@link GlobalErrorException} instance contained in
   *         the cause chain of provided throwable {@code e} or null
   *         if it does not exists.
   */
  public static GlobalErrorException getGlobalErrorCause(Throwable e) {
    // Walks the whole cause chain including e itself, so the outermost GlobalErrorException wins;
    // a null e returns null at once.
    for (Throwable cause = e; cause != null; cause = cause.getCause()) {
      if (cause instanceof GlobalErrorException) {
        return (GlobalErrorException) cause;
      }
    }
    return null;
  }

  /**
   * Rethrows a GlobalErrorException found in the cause chain of {@code e}.
   * Otherwise, when the "global.error.enabled" system property is set,
   * wraps {@code e} in a new GlobalErrorException and throws it.
   */
  public static void handleGlobalErrorException(Throwable e) {
    // Returns normally when no GlobalErrorException is found and the property is off, so callers
    // must still handle e themselves.
    GlobalErrorException cause = GlobalErrorException
        .getGlobalErrorCause(e);
    if (cause != null) {
      // rethrow the cause
      throw cause;
    } else if (GLOBAL_ERROR_ENABLED) {
      // Wrapping keeps e as the cause, so a later call on this exception finds it and rethrows it
      // rather than wrapping again.
      throw new GlobalErrorException(e);
    }
  }


}
