import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.infinity.gui.menu.BrowserMenuBar;
import org.infinity.gui.menu.GameMenu;
import org.infinity.gui.menu.OptionsMenuItem;
import org.infinity.resource.Profile;
import org.infinity.resource.bcs.Compiler;
import org.infinity.resource.bcs.Decompiler;
import org.infinity.resource.bcs.ScriptType;

import sun.misc.Unsafe;

public final class NIScriptBridge {

  /**
   * System.exit never returns, so callers need no return statement after calling fail.
   */
  private static void fail(String message, int exitCode) {
    System.err.println(message);
    System.exit(exitCode);
  }

  private static Unsafe getUnsafe() throws Exception {
    // The field is static, so field.get(null) returns the shared instance.
    Field field = Unsafe.class.getDeclaredField("theUnsafe");
    field.setAccessible(true);
    return (Unsafe) field.get(null);
  }

  /**
   * getDeclaredField searches only the given class, so type must be the class that declares the
   * field, not a subclass.
   */
  private static void setField(Object target, Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  // Allocates the menu objects without running their constructors and registers
  // the menu bar as Near Infinity's static menu bar instance.
  private static void installNearInfinityMenuShim() throws Exception {
    // Returning early keeps an already registered menu bar from being replaced.
    if (BrowserMenuBar.isInstantiated()) {
      return;
    }

    // Class.forName loads and initializes AppOption before the menu objects are created.
    Class.forName("org.infinity.AppOption");
    Unsafe unsafe = getUnsafe();

    BrowserMenuBar menuBar = (BrowserMenuBar) unsafe.allocateInstance(BrowserMenuBar.class);
    GameMenu gameMenu = (GameMenu) unsafe.allocateInstance(GameMenu.class);
    OptionsMenuItem optionsMenuItem = (OptionsMenuItem) unsafe.allocateInstance(OptionsMenuItem.class);

    // allocateInstance leaves every field null, so each field that gets read must be filled in by
    // hand.
    setField(gameMenu, GameMenu.class, "bookmarkList", new ArrayList<>());
    setField(gameMenu, GameMenu.class, "optionsMenuItem", optionsMenuItem);
    setField(menuBar, BrowserMenuBar.class, "gameMenu", gameMenu);

    Field instanceField = BrowserMenuBar.class.getDeclaredField("menuBar");
    instanceField.setAccessible(true);
    // The target is null because menuBar is a static field.
    instanceField.set(null, menuBar);
  }

  private static void initializeProfile(Path chitinKeyPath) throws Exception {
    // The result is ignored; the call only makes the JVM load and initialize Profile before the
    // shim is installed.
    Profile.isGameOpen();

    installNearInfinityMenuShim();

    boolean opened = Profile.openGame(chitinKeyPath, "Drakhysys script compiler", Profile.Game.BG2EE);
    if (!opened) {
      fail("Near Infinity could not initialize the BG2EE profile from: " + chitinKeyPath, 4);
    }
  }

  public static void main(String[] args) {
    if (args.length < 4) {
      fail("Usage: NIScriptBridge compile|decompile <chitin.key> <input> <output>", 2);
    }

    String mode = args[0];
    Path chitinKeyPath = Paths.get(args[1]).toAbsolutePath().normalize();
    Path input = Paths.get(args[2]).toAbsolutePath().normalize();
    Path output = Paths.get(args[3]).toAbsolutePath().normalize();

    try {
      if (!Files.isRegularFile(chitinKeyPath)) {
        fail("chitin.key not found: " + chitinKeyPath, 2);
      }
      if (!Files.isRegularFile(input)) {
        fail("Input file not found: " + input, 2);
      }

      initializeProfile(chitinKeyPath);

      String source = new String(Files.readAllBytes(input), StandardCharsets.UTF_8);
      Path outputParent = output.getParent();
      // For an output with no parent directory, the current directory is used.
      Files.createDirectories(outputParent != null ? outputParent : Paths.get("."));

      if ("compile".equalsIgnoreCase(mode)) {
        Compiler compiler = new Compiler(source, ScriptType.BAF);
        compiler.setVerbose(true);
        String compiled = compiler.compileScript();

        compiler.getWarnings().forEach(message -> System.err.println("WARNING: " + message));
        compiler.getErrors().forEach(message -> System.err.println("ERROR: " + message));

        // Every warning and error is printed first, and the output file is not written if any
        // error exists.
        if (!compiler.getErrors().isEmpty()) {
          fail("Compilation stopped because Near Infinity reported errors.", 5);
        }

        Files.write(output, compiled.getBytes(StandardCharsets.UTF_8));
        System.out.println("COMPILED " + output);
      } else if ("decompile".equalsIgnoreCase(mode)) {
        Decompiler decompiler = new Decompiler(source, ScriptType.BCS, true);
        decompiler.setGenerateComments(true);
        String decompiled = decompiler.decompileScript();

        Files.write(output, decompiled.getBytes(StandardCharsets.UTF_8));
        System.out.println("DECOMPILED " + output);
      } else {
        fail("Unknown mode: " + mode, 2);
      }

      System.exit(0);
    } catch (Throwable t) {
      t.printStackTrace(System.err);
      System.exit(10);
    }
  }
}
