package timber;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/** Static logging facade that forwards each call to every tree in {@link #forestArray}. */
public final class Timber {
  /** Log a verbose message with optional format args. */
  public static void v(@NonNls String message, Object... args) {
    forest.verbose(message, args);
  }

  /** Log a debug message with optional format args. */
  public static void d(@NonNls String message, Object... args) {
    forest.debug(message, args);
  }

  /** Log an error message with optional format args. */
  public static void e(Throwable t, @NonNls String message, Object... args) {
    forest.error(t, message, args);
  }

  /** Log an error message with optional format args. */
  public static void e(@NonNls String message, Object... args) {
    forest.error(null, message, args);
  }

  /** Log an info message with optional format args. */
  public static void i(@NonNls String message, Object... args) {
    forest.info(message, args);
  }

  /** Log a warning message with optional format args. */
  public static void w(@NonNls String message, Object... args) {
    forest.warn(message, args);
  }

  /**
   * Base class for a log target.
   */

  public abstract static class Tree {

    public Tree() {
      new ThreadLocal<>();
    }

    public abstract void verbose(String message, Object... args);
    public abstract void verbose(Throwable t);

    public abstract void debug(String message, Object... args);
    public abstract void debug(Throwable t);

    public abstract void warn(String message, Object... args);

    public abstract void error(Throwable t, String message, Object... args);

    public abstract void info(String message, Object... args);

  }

  /**
   * One shared empty array, so an empty forest needs no allocation.
   */
  public static final Tree[] EMPTY_TREES = new Tree[0];

  public static final List<Tree> treeList = new ArrayList<>();
  /**
   * Volatile so that every thread sees a replaced array. Swap in a whole new array rather than
   * editing this one, since forest loops over it without a lock.
   */
  public static volatile Tree[] forestArray = EMPTY_TREES;

  /**
   * Relays each call to every tree in forestArray, in array order. While the array is empty, every
   * call does nothing.
   */
  public static final Tree forest = new Tree() {
    @Override public void verbose(String message, Object... args) {
      for (Tree tree : forestArray) {
        tree.verbose(message, args);
      }
    }
    @Override public void verbose(Throwable t) {
      for (Tree tree : forestArray) {
        tree.verbose(t);
      }
    }
    @Override public void debug(String message, Object... args) {
      for (Tree tree : forestArray) {
        tree.debug(message, args);
      }
    }
    @Override public void debug(Throwable t) {
      for (Tree tree : forestArray) {
        tree.debug(t);
      }
    }
    @Override public void error(Throwable t, String message, Object... args) {
      for (Tree tree : forestArray) {
        tree.error(t, message, args);
      }
    }
    @Override public void info(String message, Object... args) {
      for (Tree tree : forestArray) {
        tree.info(message, args);
      }
    }
    @Override public void warn(String message, Object... args) {
      for (Tree tree : forestArray) {
        tree.warn(message, args);
      }
    }
  };

}
