/*
 * Runs a Ruby configuration under the launcher's coverage command and checks the report of which
 * lines ran and which did not. coverage puts "coverage" in front of the given arguments, runs the
 * launcher into a UTF-8 buffer and asserts the exit code the test expects. The first test copies
 * the example's greeter and its spec into a temporary folder and adds a method that the spec never
 * calls. The second test runs a script that stops before any coverage data can be written.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs with coverage from the start: SimpleCov measures the run, and the plug-in reads which lines ran. */
class CoverageTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  private static String coverage(int expectedExit, String... args) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // One slot longer than args: command[0] is the subcommand and args follow, so ("X", "a=b")
    // becomes ["coverage", "X", "a=b"].
    String[] command = new String[args.length + 1];
    command[0] = "coverage";
    System.arraycopy(args, 0, command, 1, args.length);
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedExit, exit, out);
    return out;
  }

  @Test
  void specRunWithCoverageReportsHitAndMissedLines(@TempDir Path dir) throws IOException {
    // The example project's base path, taken from the host, is where the greeter source and its
    // spec are copied from.
    Path example = Path.of(host.project.getBasePath());
    Files.createDirectories(dir.resolve("lib"));
    Files.createDirectories(dir.resolve("spec"));
    // The appended reopening of Greeter adds shout, which the copied spec never calls, so its body
    // is the one line reported as not hit.
    Files.writeString(dir.resolve("lib/greeter.rb"), Files.readString(example.resolve("lib/greeter.rb"))
                                                     + "\nclass Greeter\n  def shout\n    greet.upcase\n  end\nend\n");
    Files.copy(example.resolve("spec/greeter_spec.rb"), dir.resolve("spec/greeter_spec.rb"));
    // Settings are given as key=value pairs; workingDirectory points the run at the temporary
    // copy, and the report names files under that folder.
    String out = coverage(0, "RSpecRunConfigurationType", "testScriptPath=spec/greeter_spec.rb", "workingDirectory=" + dir);
    assertTrue(out.contains("Tests: 2, passed: 2, failed: 0, ignored: 0\n"), out);
    assertTrue(out.contains(dir.resolve("lib/greeter.rb") + ": hit 2 3 5 6 9 10 14 15; not hit 16\n"), out);
  }

  @Test
  void runThatWritesNoDataHasNoCoverage(@TempDir Path dir) throws IOException {
    // exit! skips the at-exit hooks, so SimpleCov never writes the data file.
    Files.writeString(dir.resolve("quit.rb"), "exit!(0)\n");
    // The command is expected to exit 1 even though the script itself exits 0: it fails because no
    // coverage data appears.
    String out = coverage(1, "RubyRunConfigurationType", "scriptPath=" + dir.resolve("quit.rb"), "workingDirectory=" + dir);
    assertTrue(out.contains("exit code: 0\nno coverage: no data in "), out);
  }
}
