package org.infinity.gui.menu;

import java.util.List;

/** Stands in for Near Infinity's game menu, with only the fields the program fills in. */
public class GameMenu {
  private List<?> bookmarkList;
  private OptionsMenuItem optionsMenuItem;
}
