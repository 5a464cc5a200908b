/*
 * Drives the IRB console through the launcher's "console" command and matches the printed results.
 * It also builds the Ruby language console and its text processor in-process. One Host for the
 * example folder is started before all tests and shared by them. The console helper captures the
 * launcher's output as UTF-8 text and fails the test on a non-zero exit, so each test only
 * inspects text.
 */
package standin;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.plugins.ruby.console.RubyConsoleTextProcessor;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The IRB console, opened by its action with the project's Ruby (Debian's irb), and lines typed into it. */
class ConsoleTest {
  /**
   * Shared by every test and set once in start; the in-process tests reach the project through it.
   */
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    // Takes the host that start returned, so it has to come after that call.
    Launcher.createAll(host);
  }

  /**
   * Puts the word "console" in front of the typed lines: console("1 + 2") runs {"console", "1 +
   * 2"}, and with no lines the array holds only "console".
   */
  private static String console(String... lines) {
    String[] command = new String[lines.length + 1];
    command[0] = "console";
    System.arraycopy(lines, 0, command, 1, lines.length);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, so all that the launcher prints is in the buffer once run returns.
    int exit = Launcher.run(host, command, new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    // The output is the failure message, so a non-zero exit shows what the console printed.
    assertEquals(0, exit, out);
    return out;
  }

  @Test
  void linesAreEvaluatedByIrbInTheProjectFolder() {
    // The third line uses a class that only the second one loads, so it passes only if all lines
    // run in order in one session.
    String out = console("1 + 2", "require_relative 'lib/greeter'", "Greeter.new('x').greet");
    assertTrue(out.contains("=> 3\n"), out);
    assertTrue(out.contains("=> \"Hello, x!\"\n"), out);
    // endsWith also requires the exit line to come after every result.
    assertTrue(out.endsWith("exit code: 0\n"), out);
  }

  @Test
  void anErrorIsPrintedAndTheConsoleGoesOn() {
    String out = console("foo.bar", "6 * 7");
    // indexOf gives -1 when the message is absent, which the next assertion rejects.
    int error = out.indexOf("undefined local variable or method `foo' for main:Object (NameError)");
    assertTrue(error >= 0, out);
    // Requiring the later result after the error's position shows that the session went on
    // evaluating after the failure.
    assertTrue(out.indexOf("=> 42\n") > error, out);
  }

  /** The debug console is one of these: its input is a Ruby file of the project's module. */
  @Test
  void theConsolesInputIsARubyFile() {
    assertEquals("Ruby", new RubyLanguageConsole(host.project, "Debug console").getFile().getFileType().getName());
  }

  /** A debug session's controller hears each output line whole, also one with numbers that the console colours. */
  @Test
  void aDebugSessionHearsTheWholeOutputLine() {
    RubyLanguageConsole console = new RubyLanguageConsole(host.project, "Debug console");
    // Gives the history viewer a console view under this key before the processor is built on this
    // console.
    console.getHistoryViewer().putUserData(ConsoleViewImpl.CONSOLE_VIEW_IN_EDITOR_VIEW, new ConsoleViewImpl(host.project, true));
    List<String> heard = new ArrayList<>();
    // A handler whose only behaviour is to record each text passed to notifyDebugSession;
    // setConsole is ignored and getConsole returns the console above.
    RubyConsoleTextProcessor processor = new RubyConsoleTextProcessor(new RubyConsoleProcessHandlerEx() {
      public void setConsole(RubyLanguageConsole c) {}
      public RubyLanguageConsole getConsole() { return console; }
      public void notifyDebugSession(String text, Key key) { heard.add(text); }
    });
    String line = "Fast Debugger (ruby-debug-ide 0.7.0) listens on 127.0.0.1:1234\n";
    processor.textAvailable(line, ProcessOutputTypes.STDOUT);
    // Exactly one entry equal to the input, newline included, so the line reaches the session
    // unsplit.
    assertEquals(List.of(line), heard);
  }
}
