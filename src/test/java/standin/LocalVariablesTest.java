package standin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Local variables and parameters from the plug-in's start: resolve, the unused-variable inspection, inline (example/lib/locals.rb). */
class LocalVariablesTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /** Inline changes the document, not the file: each test starts from the file's text. */
  @AfterEach
  void reload() {
    LauncherTests.reloadChangedDocuments(host);
  }

  private static String run(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  /**
   * This keeps everything from the first target line to the end. Several targets stay as several
   * lines.
   */
  private static String target(String position) {
    String out = run(0, "resolve", "lib/locals.rb", position);
    return out.substring(out.indexOf("target: "));
  }

  @Test
  void aUseResolvesToItsDeclaration() {
    // "at 88" is the declaration's character offset in the file.
    assertEquals("target: identifier 'label' in locals.rb at 88\n", target("3:6"));
    assertEquals("target: identifier 'start' in locals.rb at 131\n", target("7:11"));
    assertEquals("target: identifier 'item' in locals.rb at 183\n", target("8:32"));
    assertEquals("target: identifier 'start' in locals.rb at 131\n", target("8:59"));
    // an outer local in a block, and after the block that assigns it again: its assignments, the first first
    assertEquals("target: identifier 'total' in locals.rb at 153\ntarget: identifier 'total' in locals.rb at 189\n", target("8:23"));
    assertEquals("target: identifier 'total' in locals.rb at 153\ntarget: identifier 'total' in locals.rb at 189\n", target("10:3"));
    // each variable of a for with several, a splat among them
    assertEquals("target: identifier 'key' in locals.rb at 288\n", target("15:10"));
    assertEquals("target: identifier 'values' in locals.rb at 294\n", target("15:15"));
    // a class method's local and parameter
    assertEquals("target: identifier 'part' in locals.rb at 380\n", target("22:10"));
    assertEquals("target: identifier 'count' in locals.rb at 369\n", target("21:12"));
  }

  @Test
  void aLocalIsSeenOnlyInItsScope() {
    assertEquals("target: none\n", target("9:8"));  // assigned in the block, not seen after it
    assertEquals("target: none\n", target("9:14")); // the file's local, not seen in the method
    // The same use that resolves to nothing cannot be inlined either, and the command exits with
    // 1.
    assertTrue(run(1, "refactor", "inline", "lib/locals.rb", "9:14").contains("nothing to inline here"));
    // a name in use in the method is refused for a new variable
    assertTrue(run(1, "refactor", "introduce-variable", "lib/locals.rb", "10:3-10:12", "unused").contains("changed nothing"));
  }

  @Test
  void openReportsTheUnusedLocals() {
    String out = run(0, "open", "lib/locals.rb");
    // The line numbers are the file's own, starting at 1.
    assertTrue(out.contains("RubyUnusedLocalVariable line 6: Local variable unused is not used"), out);
    assertTrue(out.contains("RubyUnusedLocalVariable line 8: Local variable seen is not used"), out);
    assertFalse(out.contains("Local variable total"), out);
    assertFalse(out.contains("Local variable label"), out);
  }

  @Test
  void inlineReplacesALocalsUsesByItsValue(@TempDir Path dir) throws IOException {
    String out = run(0, "refactor", "inline", "lib/locals.rb", "3:6");
    // The assignment to label is gone, and its use now holds the value "total".
    assertTrue(out.startsWith("# Locals, parameters and blocks for resolve, the unused-variable inspection and inline.\nputs \"total\"\n\ndef sum"), out);
    assertTrue(out.contains("  puts seen, label\n"), out);
    // two uses in one string
    String file = Files.writeString(dir.resolve("twice.rb"), "name = \"bob\"\nputs \"#{name} and #{name}\"\n").toString();
    // replaceAll drops the dialog lines. Both interpolations take the literal, which leaves one
    // plain string.
    assertEquals("puts \"bob and bob\"\n", run(0, "refactor", "inline", file, "1:1").replaceAll("\\[dialog].*\n", ""));
  }
}
