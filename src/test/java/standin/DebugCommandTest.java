/*
 * Exercises the launcher's debug command in four cases: a local script, a Minitest run, a remote
 * debug configuration and a remote attach with no listener. Breakpoints are given as path:line
 * arguments after the configuration settings. removeBreakpoints empties the project's breakpoint
 * manager before each test, so breakpoints left by an earlier test cannot pause a later run. In
 * the remote test a thread plays the debugger on a loopback socket: it answers each command with
 * one line of XML and records the commands so their order can be checked. The no-listener test
 * shortens the debugger settings' timeout and restores it in a finally block.
 */
package standin;

import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The debug command on a Ruby script, under the stand-in debugger gems that .ci/run installs (stubs/gems/install), and on
 * a Ruby remote debug configuration, attached to a fake debugger on the loopback address.
 */
class DebugCommandTest {
  /**
   * Absolute form of the example folder, used for workingDirectory, for the remote roots and for
   * the file paths the fake debugger reports; the output then shows them relative, as
   * lib/greeter.rb:10.
   */
  private static final String ROOT = Path.of("example").toAbsolutePath().toString();
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
  }

  /** Each test sets its own breakpoints. */
  @BeforeEach
  void removeBreakpoints() {
    final XBreakpointManager breakpoints = XDebuggerManager.getInstance(host.project).getBreakpointManager();
    // Clears every breakpoint the manager holds, including ones set by a previous test's
    // arguments.
    for (XBreakpoint<?> breakpoint : breakpoints.getAllBreakpoints()) breakpoints.removeBreakpoint(breakpoint);
  }

  @Test
  void debugRunsAScriptFromBreakpointToBreakpointToItsEnd() {
    final String out = LauncherTests.run(host, 0, "debug", "RubyRunConfigurationType", "scriptPath=lib/app.rb", "workingDirectory=" + ROOT,
                                         "lib/app.rb:4", "lib/greeter.rb:10");
    // matches has to cover the whole output. Pids and object addresses change from run to run, so
    // they are matched by \d+ and hex digits. (?s).* takes whatever program and debugger output
    // comes before the closing exit lines.
    assertTrue(out.matches("paused at lib/app.rb:4\nThread 1 \\[sleep\\] \\(pid \\d+\\)\n  lib/app.rb:4\n"
                           + "  greeter = #<Greeter:0x[0-9a-f]+ @name=\"world\">\n  Global variables\n"
                           + "paused at lib/greeter.rb:10\nThread 1 \\[sleep\\] \\(pid \\d+\\)\n  lib/greeter.rb:10\n  lib/app.rb:4\n"
                           + "  greeting = Hello\n  Global variables\n"
                           + "(?s).*\nProcess finished with exit code 0\nexit code: 0\n"), out);
    // the debugger's greeting (its error output) and the script's output come on two streams, in either order
    assertTrue(out.contains("Fast Debugger (ruby-debug-ide") && out.contains("Hello, world!\n"), out);
    // A breakpoint past the end of the file makes the command fail with exit 1; the message gives
    // the file's actual length, 4 lines.
    assertEquals("app.rb has no line 5000: it has 4 lines\n", LauncherTests.run(host, 1, "debug", "RubyRunConfigurationType", "lib/app.rb:5000"));
  }

  @Test
  void debugPausesInATestThatRunsAtExitAndPrintsItsResults(@TempDir Path dir) throws IOException {
    final Path test = Files.writeString(dir.resolve("greeter_test.rb"), "require 'minitest/autorun'\nrequire '" + ROOT + "/lib/greeter'\n\n"
      + "class GreeterTest < Minitest::Test\n  def test_greet\n    assert_equal 'Hello, world!', Greeter.new('world').greet\n  end\nend\n");
    final String out = LauncherTests.run(host, 0, "debug", "TestUnitRunConfigurationType", "testScriptPath=" + test,
                                         "workingDirectory=" + dir, "lib/greeter.rb:10");
    // Minitest's autorun runs the test at exit, yet both the pause at the breakpoint and the test
    // summary appear in the output.
    assertTrue(out.startsWith("paused at lib/greeter.rb:10\n") && out.contains("\n  " + test + ":6\n")
               && out.contains("\n  greeting = Hello\n  Global variables\n"), out);
    assertTrue(out.contains("\nTests: 1, passed: 1, failed: 0, ignored: 0\nexit code: 0\n"), out);
  }

  @Test
  void debugStopsAtTheBreakpointAndShowsTheStackAndVariables() throws Exception {
    final String file = ROOT + "/lib/greeter.rb";
    final List<String> commands = new CopyOnWriteArrayList<>();
    // Port 0 asks for a free port; the server binds only the loopback address and takes a single
    // connection.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      final Thread debugger = new Thread(() -> {
        try (Socket socket = server.accept()) {
          final PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
          final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
          String command;
          // The loop ends when the stream closes or "kill" arrives; every other command is
          // recorded, whether or not it gets a reply.
          while ((command = in.readLine()) != null && !command.equals("kill")) {
            commands.add(command);
            if (command.startsWith("break ")) out.println("<breakpointAdded no=\"1\" location=\"" + file + ":10\"/>");
            if (command.equals("start")) out.println("<breakpoint file=\"" + file + "\" line=\"10\" threadId=\"1\"/>");
            if (command.equals("thread list")) out.println("<threads><thread id=\"1\" status=\"run\" pid=\"42\"/></threads>");
            if (command.equals("th 1 ; frame 1 ; var local")) {
              out.println("<variables><variable name=\"greeting\" kind=\"local\" value=\"Hello\" type=\"String\" hasChildren=\"false\" objectId=\"+0x10\"/></variables>");
            }
            if (command.equals("th 1 ; where")) {
              out.println("<frames><frame no=\"1\" file=\"" + file + "\" line=\"10\"/><frame no=\"2\" file=\"" + ROOT + "/spec/greeter_spec.rb\" line=\"5\"/></frames>");
            }
          }
        }
        catch (IOException ignored) {
        }
      }, "fake debugger");
      debugger.start();
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The local and remote roots are the same, so the reported paths map onto the project
      // unchanged and print relative to it.
      final int exit = Launcher.run(host, new String[]{"debug", "RubyRemoteDebugConfigurationType", "remoteHost=127.0.0.1",
        "port=" + server.getLocalPort(), "dispatcherPort=0", "localRoot=" + ROOT, "remoteRoot=" + ROOT, "lib/greeter.rb:10"}, new PrintStream(bytes, true));
      // The wait is bounded at ten seconds, so a debugger thread that never gets "kill" cannot
      // hang the test.
      debugger.join(10_000);
      // Two frames from "where" print as two stack lines; the single variable from "var local"
      // prints as greeting = Hello.
      assertEquals("paused at lib/greeter.rb:10\nThread 1 [run] (pid 42)\n  lib/greeter.rb:10\n  spec/greeter_spec.rb:5\n"
                   + "  greeting = Hello\n  Global variables\n", bytes.toString());
      assertEquals(0, exit);
      // The expected order is: the breakpoint is set before start, then the thread list, the stack
      // and the frame's variables are asked for. "kill" is not in the list because the loop stops
      // before recording it.
      assertEquals(List.of("break " + file + ":10", "start", "thread list", "th 1 ; where", "th 1 ; frame 1 ; var local"), commands);
    }
  }

  @Test
  void debugEndsTheSessionWhenNoDebuggerListens() throws Exception {
    final int port;
    // Opening and then closing a server yields a free port that has no listener left on it.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = server.getLocalPort();
    }
    final RubyDebuggerSettings.RubyDebuggerSettingsState settings = RubyDebuggerSettings.getInstance().getState();
    final int timeout = settings.getTimeout();
    // The shortest timeout, so the failed attach gives up quickly.
    settings.setTimeout(1);
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final int exit;
    try {
      exit = Launcher.run(host, new String[]{"debug", "RubyRemoteDebugConfigurationType", "remoteHost=127.0.0.1", "port=" + port,
        "dispatcherPort=0", "localRoot=" + ROOT, "remoteRoot=" + ROOT}, new PrintStream(bytes, true));
    }
    finally {
      // Restored in finally, so later tests get the original timeout even if Launcher.run throws.
      settings.setTimeout(timeout);
    }
    assertTrue(bytes.toString().contains("the debug session ended before the program paused\n"), bytes.toString());
    // Exit 1 when the session ends before the program pauses.
    assertEquals(1, exit);
  }
}
