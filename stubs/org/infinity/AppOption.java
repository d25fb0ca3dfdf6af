package org.infinity;

/** Stands in for Near Infinity's AppOption, which the program only loads by name. */
public class AppOption {
}
