/*
 * One mutable field, starting null.
 */
package menus;

/** activeMenu is the menu that is open, or null. */
public final class MenuState {
    public Object activeMenu;
}
