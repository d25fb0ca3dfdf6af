package org.infinity.resource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Stands in for Near Infinity's Profile: opens a game from its chitin.key and reads its IDS tables. */
public final class Profile {
  public enum Game { BG2EE }

  private static Path gameFolder;

  public static boolean isGameOpen() {
    return gameFolder != null;
  }

  public static boolean openGame(Path chitinKey, String description, Game game) throws IOException {
    if (!new String(Files.readAllBytes(chitinKey), StandardCharsets.ISO_8859_1).startsWith("KEY V1  ")) {
      return false;
    }
    gameFolder = chitinKey.getParent();
    return true;
  }

  /** Maps each name in override/TABLE.IDS to its decimal number, and each number to its name. */
  public static Map<String, String> getIds(String table) throws IOException {
    Map<String, String> ids = new HashMap<>();
    for (String line : Files.readAllLines(gameFolder.resolve("override/" + table + ".IDS"))) {
      // The number, hex or decimal, then the name before its parameters; other lines are skipped.
      String[] entry = line.trim().split("[\\s(]+");
      if (entry.length > 1 && entry[0].matches("0x\\p{XDigit}+|\\d+")) {
        boolean hex = entry[0].startsWith("0x");
        String number = String.valueOf(Long.parseLong(entry[0].substring(hex ? 2 : 0), hex ? 16 : 10));
        ids.put(entry[1], number);
        ids.put(number, entry[1]);
      }
    }
    return ids;
  }
}
