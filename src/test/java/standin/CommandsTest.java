package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The launcher's commands, run from the plug-in's start on the example project. */
class CommandsTest {
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  private static String run(int expectedExit, String... command) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(expectedExit, exit, out);
    return out;
  }

  @Test
  void openParsesYamlAndRunsItsChecks() {
    String out = run(0, "open", "config/locales/en.yml");
    assertTrue(out.startsWith("file type: YAML\n"), out);
    assertTrue(out.contains("PSI (yaml):\n  YAMLFileImpl"), out);
    assertTrue(out.contains("YAMLTokenImpl[28,36) 'farewell'\n              YAMLScalarImpl[38,41) 'Bye'"), out);
    assertTrue(out.endsWith("problems: 0\n"), out);
  }

  @Test
  void openParsesGherkin() {
    String out = run(0, "open", "features/greet.feature");
    assertTrue(out.contains("file type: Cucumber"), out);
    assertTrue(out.contains("GherkinStepImpl[41,56)\n          STEP_KEYWORD 'Given'"), out);
  }

  @Test
  void openFindsTheRubyFileTypeAndSaysWhatItCannotDo() {
    String out = run(1, "open", "lib/greeter.rb");
    assertTrue(out.startsWith("file type: Ruby\n"), out);
    assertFalse(out.contains("failed"), out);
  }

  @Test
  void unknownCommandIsRefused() {
    assertTrue(run(2, "frobnicate").startsWith("unknown command: frobnicate"));
  }
}
