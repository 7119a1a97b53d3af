/*
 * Holds one compile-time int constant, which Java inlines into every reader.
 */
package app.resources;

public abstract class LayoutIds {
   public static final int ID = 2130969479;
}
