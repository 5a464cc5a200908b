/*
 * Starts a host on the example project once for the class, then runs the launcher's resolve and
 * complete commands and checks what they print. The resolve check reads the plug-in's bundled stub
 * file through the host's class loader to find which definition the reported offset lies in. The
 * completion check writes a probe file into the example's lib folder for the length of the test.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Ruby core stubs that the plug-in ships for the SDK's language level: built-ins resolve and complete. */
class RubyCoreStubsTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /**
   * Fails on a nonzero exit and shows what was printed.
   */
  private static String run(String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void putsResolvesToKernelPutsThroughObjectIncludingKernel() throws Exception {
    String out = run("resolve", "lib/app.rb", "4:1");
    assertTrue(out.contains("target: method 'def puts(*args); end' in builtins.rb at "), out);
    // The offset is the text after the last " at "; trim drops the trailing newline.
    int offset = Integer.parseInt(out.substring(out.lastIndexOf(" at ") + 4).trim());
    String stubs = new String(host.getClass().getClassLoader().getResourceAsStream("rubystubs27/builtins.rb").readAllBytes(), StandardCharsets.UTF_8);
    String before = stubs.substring(0, offset);
    // The offset counts as Kernel's when the last "module Kernel" line before it comes after the
    // last class line before it, so a puts defined inside some class would fail.
    assertTrue(before.lastIndexOf("\nmodule Kernel\n") > before.lastIndexOf("\nclass "), "not Kernel's: " + offset);
  }

  @Test
  void completionOnAStringLiteralOffersStringMethods() throws Exception {
    Path file = Path.of("example/lib/core_stubs_probe.rb");
    // Offset 6 falls just after the dot and before "up", so bytesize, which does not start with
    // "up", is expected among the items too.
    Files.writeString(file, "\"abc\".up\n");
    try {
      List<String> items = List.of(run("complete", "lib/core_stubs_probe.rb", "6").split("\n"));
      assertTrue(items.contains("upcase") && items.contains("bytesize"), items.toString());
    }
    finally {
      // Deleted even when an assertion fails, so the example project keeps no probe file.
      Files.delete(file);
    }
  }
}
