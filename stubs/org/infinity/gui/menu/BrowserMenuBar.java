package org.infinity.gui.menu;

/** Stands in for Near Infinity's menu bar, with only the fields the program fills in. */
public class BrowserMenuBar {
  private static BrowserMenuBar menuBar;
  private GameMenu gameMenu;

  public static boolean isInstantiated() {
    return menuBar != null;
  }
}
