/*
 * Turns script source into BCS text by looking up triggers and actions in the IDS tables; unlike
 * Near Infinity, which writes each trigger and action with its fixed integer, string and object
 * fields, this stub copies the arguments exactly as written.
 */
package org.infinity.resource.bcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.infinity.resource.Profile;

/** Stands in for Near Infinity's script compiler; covers what the README names. */
public class Compiler {
  // An optional "!", the name and the arguments as written.
  private static final Pattern CALL = Pattern.compile("(!?)(\\w+)\\((.*)\\)");

  private final String source;
  private final List<String> errors = new ArrayList<>();
  private final List<String> warnings = new ArrayList<>();
  private boolean verbose;

  public Compiler(String source, ScriptType type) {
    this.source = source;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public List<String> getErrors() {
    return errors;
  }

  public List<String> getWarnings() {
    return warnings;
  }

  public String compileScript() throws IOException {
    Map<String, String> triggers = Profile.getIds("TRIGGER");
    Map<String, String> actions = Profile.getIds("ACTION");
    StringBuilder code = new StringBuilder("SC\n");
    // The keyword that opened this part of a block; empty between blocks.
    String part = "";
    String[] lines = source.split("\r?\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      String at = "line " + (i + 1) + ": ";
      Matcher call = CALL.matcher(line);
      if (line.isEmpty() || line.startsWith("//")) {
        continue;
      } else if ((part + " " + line).matches(" IF|IF THEN")) {
        code.append(part.isEmpty() ? "CR\nCO\n" : "CO\nRS\n");
        part = line;
      } else if ((part + " " + line).matches("(THEN|RESPONSE) (RESPONSE #\\d+|END)")) {
        // A new response or the block's end closes the response before it.
        code.append(part.equals("RESPONSE") ? "RE\n" : "");
        part = line.equals("END") ? "" : "RESPONSE";
        code.append(part.isEmpty() ? "RS\nCR\n" : "RE\n" + line.substring(10) + "\n");
      } else if (part.matches("IF|RESPONSE") && call.matches()) {
        boolean trigger = part.equals("IF");
        boolean negated = !call.group(1).isEmpty();
        String id = (trigger ? triggers : actions).get(call.group(2));
        if (negated && !trigger && verbose) {
          warnings.add(at + "! before an action is dropped");
        }
        if (id == null) {
          errors.add(at + "unknown " + call.group(2));
          continue;
        }
        String marker = trigger ? "TR\n" : "AC\n";
        String flag = trigger ? (negated ? " 1" : " 0") : "";
        code.append(marker).append(id).append(flag).append(' ').append(call.group(3)).append('\n').append(marker);
      } else {
        errors.add(at + "unexpected " + line);
      }
    }
    return code.append("SC\n").toString();
  }
}
