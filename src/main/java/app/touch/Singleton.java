/*
 * Provides one eagerly created, memberless instance through the static INSTANCE field.
 */
package app.touch;

public final class Singleton {
  public static final Singleton INSTANCE = new Singleton();
}
