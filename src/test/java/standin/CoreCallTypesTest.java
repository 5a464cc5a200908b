/*
 * Checks that the plug-in understands the core Ruby calls require_relative, attr_accessor and
 * private in the example project from startup. A require_relative must resolve to the required
 * file, and an attr_accessor's writer must resolve to the attr call itself. Completion from
 * outside the class must offer the accessors but not the private method. run captures the
 * launcher's output as UTF-8 and fails the test unless the exit code is 0.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Ruby's core calls (require_relative, attr_accessor, private) are known by their call types from the start. */
class CoreCallTypesTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  private static String run(String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stream autoflushes and writes UTF-8, the same charset used to decode the bytes on the
    // next line.
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void requireRelativeResolvesToTheFile() {
    String out = run("resolve", "lib/app.rb", "1:20");
    assertTrue(out.endsWith("target: file lib/greeter.rb\n"), out);
  }

  @Test
  void anAttrAccessorsWriterResolvesToTheAttrCall() {
    // The position 19:10 is a writer call; it resolves to the attr call that defines the writer,
    // not to a def.
    String out = run("resolve", "lib/account.rb", "19:10");
    assertTrue(out.endsWith("target: symbol ':owner' in account.rb at 90\n"), out);
  }

  @Test
  void completionFromOutsideOffersTheAccessorsAndNotThePrivateMethod() {
    // Completion prints one item per line, so splitting on newlines gives the names it offered.
    List<String> items = List.of(run("complete", "lib/account.rb", "20:14").split("\n"));
    assertTrue(items.contains("owner=") && items.contains("balance"), items.toString());
    assertFalse(items.contains("secret"), items.toString());
  }
}
