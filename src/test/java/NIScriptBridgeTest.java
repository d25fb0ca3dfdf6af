import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NIScriptBridgeTest {
  private static final String SCRIPT = "IF\n  Global(\"a\",\"GLOBAL\",0)\n  !False()\nTHEN\n"
      + "  RESPONSE #100\n    SetGlobal(\"a\",\"GLOBAL\",1)\n  RESPONSE #50\n    NoAction()\nEND\n\n"
      + "IF\n  True()\nTHEN\nEND\n\n";
  /**
   * CODE is exactly what compile writes for SCRIPT; the negated !False() appears as flag 1 after
   * its number.
   */
  private static final String CODE = "SC\nCR\nCO\nTR\n16436 0 \"a\",\"GLOBAL\",0\nTR\nTR\n35 1 \nTR\nCO\nRS\n"
      + "RE\n100\nAC\n30 \"a\",\"GLOBAL\",1\nAC\nRE\nRE\n50\nAC\n0 \nAC\nRE\nRS\nCR\n"
      + "CR\nCO\nTR\n16419 0 \nTR\nCO\nRS\nRS\nCR\nSC\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Runs the program in a child process, as its users do; returns its output or null. */
  private String run(String mode, String input, int exitCode) throws Exception {
    Path file = Files.writeString(folder.newFile().toPath(), input);
    Path output = file.resolveSibling("out");
    // The classpath and key paths are relative, so the tests must run from the project root.
    assertEquals(exitCode, new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        "target/classes", "NIScriptBridge", mode, "stubs/game/chitin.key", file.toString(), output.toString())
        .inheritIO().start().waitFor());
    // A missing output file yields null, which the unknown-trigger test relies on to show that
    // nothing was written.
    return Files.exists(output) ? Files.readString(output) : null;
  }

  @Test
  public void compilesScript() throws Exception {
    assertEquals(CODE, run("compile", SCRIPT, 0));
  }

  @Test
  public void unknownTriggerStopsCompileWithoutOutput() throws Exception {
    assertNull(run("compile", "IF\n  Nope()\nTHEN\nEND\n", 5));
  }

  @Test
  public void decompilesCode() throws Exception {
    assertEquals(SCRIPT, run("decompile", CODE, 0));
  }
}
