/*
 * Throws a plain Exception carrying the given message whenever the checked condition is false.
 */
package unnamed;

/**Internal consistency checks.*/
public final class Assert {
   public static void check(boolean condition,String message) throws Exception {
      if (!condition) throw new Exception(message);
   }
}
