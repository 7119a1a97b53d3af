/*
 * Holds a single compile-time int constant; each reading class gets it inlined.
 */
package app.resources;

public abstract class ViewIds {
   public static final int ID = 2131296532;
}
