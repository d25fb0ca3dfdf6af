package org.infinity.gui.menu;

/** Stands in for Near Infinity's options menu item. */
public class OptionsMenuItem {
}
