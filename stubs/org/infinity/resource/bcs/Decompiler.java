package org.infinity.resource.bcs;

import java.io.IOException;
import java.util.Map;

import org.infinity.resource.Profile;

/** Stands in for Near Infinity's script decompiler; reads what the stand-in Compiler writes. */
public class Decompiler {
  private final String code;

  public Decompiler(String code, ScriptType type, boolean flag) {
    this.code = code;
  }

  // The stand-in writes no comments.
  public void setGenerateComments(boolean generateComments) {
  }

  public String decompileScript() throws IOException {
    Map<String, String> triggers = Profile.getIds("TRIGGER");
    Map<String, String> actions = Profile.getIds("ACTION");
    StringBuilder script = new StringBuilder();
    // The marker before tells whether a marker opens or closes, and what a value line holds.
    String marker = "";
    for (String line : code.split("\r?\n")) {
      if (line.matches("[A-Z]{2}")) {
        if (line.equals("CR")) {
          script.append(marker.equals("RS") ? "END\n\n" : "IF\n");
        } else if (line.equals("CO") && !marker.equals("CR")) {
          script.append("THEN\n");
        }
        marker = line;
      } else if (marker.equals("RE")) {
        script.append("  RESPONSE #").append(line).append('\n');
      } else if (marker.equals("TR")) {
        String[] fields = line.split(" ", 3);
        script.append(fields[1].equals("1") ? "  !" : "  ").append(call(triggers, fields[0], fields[2]));
      } else if (marker.equals("AC")) {
        String[] fields = line.split(" ", 2);
        script.append("    ").append(call(actions, fields[0], fields[1]));
      }
    }
    return script.toString();
  }

  // A number missing from its table is written in place of the name.
  private static String call(Map<String, String> ids, String number, String arguments) {
    return ids.getOrDefault(number, number) + "(" + arguments + ")\n";
  }
}
