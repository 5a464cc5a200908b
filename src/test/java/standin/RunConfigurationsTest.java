/*
 * Runs the plug-in's Ruby, Rake, RSpec and Test::Unit run configurations through the launcher,
 * against the example project or files written to temporary folders, and checks the printed output
 * and exit code. One host is started for the whole class and its launchers are created before any
 * test runs. Each test goes through run, which passes the expected exit code on with the command
 * words. Test frameworks' results are checked as "[suite]" and "[test]" lines followed by a tally
 * line, and a run with a failing test is expected to exit with 1. The console rerun test builds
 * the action itself instead of going through the launcher.
 */
package standin;

import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Run configurations of the plug-in, run from the start with the Ruby found on PATH. */
class RunConfigurationsTest {
  /**
   * Shared by every test, so all of them work on the one started project.
   */
  private static Host host;
  private static String projectDir;

  @BeforeAll
  static void start() {
    // Host.start must come before Launcher.createAll, and both must come before any run call;
    // projectDir is then the project's absolute base path.
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
    projectDir = host.project.getBasePath();
  }

  /**
   * Hands the expected exit code and the command words to LauncherTests.run and returns the
   * captured output.
   */
  private static String run(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  @Test
  void rubyConfigurationRunsTheScript() {
    // The script is given relative to the project, while the working directory is the project's
    // absolute base path.
    String out = run(0, "run", "RubyRunConfigurationType", "scriptPath=lib/app.rb", "workingDirectory=" + projectDir);
    assertTrue(out.startsWith("Hello, world!\n"), out);
    assertTrue(out.endsWith("exit code: 0\n"), out);
  }

  @Test
  void rakeConfigurationRunsTheTask(@TempDir Path dir) throws IOException {
    // The Rakefile lives in a fresh folder that is also the working directory, so rake finds this
    // task rather than anything in the example project.
    Files.writeString(dir.resolve("Rakefile"), "task(:hello) { puts 'Hello from rake' }\n");
    String out = run(0, "run", "RakeRunConfigurationType", "taskName=hello", "workingDirectory=" + dir);
    assertTrue(out.startsWith("Hello from rake\n"), out);
  }

  @Test
  void rspecConfigurationReportsTheSpecsExamples() {
    // The expected report lists the suite, then each example in order, then the tally of 2 passed.
    String out = run(0, "run", "RSpecRunConfigurationType", "testScriptPath=spec/greeter_spec.rb", "workingDirectory=" + projectDir);
    assertTrue(out.contains("[suite] Greeter: PASSED\n  [test] greets by name: PASSED\n  [test] takes another greeting: PASSED\n"
                            + "Tests: 2, passed: 2, failed: 0, ignored: 0\n"), out);
  }

  @Test
  void specsOfAFolderReportFailingAndPendingExamples(@TempDir Path dir) throws IOException {
    // Of the three examples, one fails because 1 + 1 is not 3, one is pending and then raises so
    // that it counts as ignored, and one passes; this gives the tally 3, 1, 1, 1 and the exit code
    // 1.
    Files.writeString(dir.resolve("mixed_spec.rb"), "describe 'Sums' do\n"
                                                    + "  it('adds') { expect(1 + 1).to eq(3) }\n"
                                                    + "  it('waits') { pending('later'); raise 'no' }\n"
                                                    + "  it('counts') { expect([1].size).to eq(1) }\n"
                                                    + "end\n");
    String out = run(1, "run", "RSpecRunConfigurationType", "testType=ALL_IN_FOLDER", "testsFolderPath=" + dir,
                     "testFileMask=**/*_spec.rb", "workingDirectory=" + dir);
    // A failure's message follows "FAILED - " and runs over its own lines, here expected 3 and got
    // 2.
    assertTrue(out.contains("[suite] Sums: FAILED\n  [test] adds: FAILED - \nexpected: 3\n     got: 2\n"), out);
    assertTrue(out.contains("  [test] waits: IGNORED\n  [test] counts: PASSED\nTests: 3, passed: 1, failed: 1, ignored: 1\n"), out);
  }

  @Test
  void testUnitConfigurationReportsMinitestMethods(@TempDir Path dir) throws IOException {
    // A Minitest file with one passing method, one skipped method that is reported as IGNORED, and
    // one failing method.
    Files.writeString(dir.resolve("sum_test.rb"), "require 'minitest/autorun'\n"
                                                  + "class SumTest < Minitest::Test\n"
                                                  + "  def test_adds; assert_equal 2, 1 + 1; end\n"
                                                  + "  def test_skips; skip 'later'; end\n"
                                                  + "  def test_fails; assert_equal 3, 1 + 1; end\n"
                                                  + "end\n");
    String out = run(1, "run", "TestUnitRunConfigurationType", "testScriptPath=sum_test.rb", "workingDirectory=" + dir);
    // Each line is checked on its own because Minitest runs test methods in random order by
    // default.
    assertTrue(out.contains("[suite] SumTest: FAILED\n"), out);
    assertTrue(out.contains("  [test] test_adds: PASSED\n"), out);
    assertTrue(out.contains("  [test] test_skips: IGNORED\n"), out);
    assertTrue(out.contains("  [test] test_fails: FAILED - Expected: 3\n  Actual: 2\n"), out);
    assertTrue(out.contains("Tests: 3, passed: 1, failed: 1, ignored: 1\n"), out);
  }

  @Test
  void testUnitConfigurationRunsTheTestFilesOfAFolder(@TempDir Path dir) throws IOException {
    // The test file sits two levels down, in test/models; helper.rb raises if it is loaded, so
    // exit code 0 shows that only the *_test.rb file was run.
    Files.writeString(Files.createDirectories(dir.resolve("test/models")).resolve("sum_test.rb"),
                      "require 'minitest/autorun'\nclass SumTest < Minitest::Test\n  def test_adds; assert_equal 2, 1 + 1; end\nend\n");
    Files.writeString(dir.resolve("test/helper.rb"), "raise 'not a test file'\n");
    String out = run(0, "run", "TestUnitRunConfigurationType", "testType=ALL_IN_FOLDER", "testsFolderPath=" + dir.resolve("test"),
                     "workingDirectory=" + dir);
    assertTrue(out.contains("[suite] SumTest: PASSED\n  [test] test_adds: PASSED\nTests: 1, passed: 1, failed: 0, ignored: 0\n"), out);
  }

  @Test
  void testUnitConfigurationReportsTestUnitGemTests(@TempDir Path dir) throws IOException {
    // A test-unit gem case in which pend is reported as IGNORED; the expected lines follow method
    // names in alphabetical order: adds, fails, later.
    Files.writeString(dir.resolve("unit_style_test.rb"), "require 'test/unit'\n"
                                                         + "class UnitStyleTest < Test::Unit::TestCase\n"
                                                         + "  def test_adds; assert_equal 2, 1 + 1; end\n"
                                                         + "  def test_later; pend('later'); end\n"
                                                         + "  def test_fails; assert_equal 3, 1 + 1; end\n"
                                                         + "end\n");
    String out = run(1, "run", "TestUnitRunConfigurationType", "testScriptPath=unit_style_test.rb", "workingDirectory=" + dir);
    assertTrue(out.contains("[suite] UnitStyleTest: FAILED\n  [test] test_adds: PASSED\n  [test] test_fails: FAILED - <3> expected but was\n<2>.\n"
                            + "  [test] test_later: IGNORED\nTests: 3, passed: 1, failed: 1, ignored: 1\n"), out);
  }

  /** A --path argument that cannot be written under the working directory runs the script through sudo, with no user home too. */
  @Test
  void anUnwritablePathArgumentRunsTheScriptThroughSudo(@TempDir Path dir) throws IOException {
    // The script prints whether SUDO_UID is set and its current directory, so one line shows both
    // whether sudo was used and that the working directory was kept.
    Files.writeString(dir.resolve("where.rb"), "puts \"#{ENV['SUDO_UID'] ? 'sudo' : 'no sudo'} in #{Dir.pwd}\"\n");
    // user.home is emptied for the run to cover the case of no home, and the finally block
    // restores it so the tests that follow see the real one.
    String home = System.getProperty("user.home");
    System.setProperty("user.home", "");
    try {
      // where.rb is a file, so where.rb/x cannot be created under the working directory.
      String out = run(0, "run", "RubyRunConfigurationType", "scriptPath=" + dir.resolve("where.rb"), "scriptArgs=--path where.rb/x",
                       "workingDirectory=" + dir);
      assertTrue(out.startsWith("sudo in " + dir + "\n"), out);
    }
    finally {
      System.setProperty("user.home", home);
    }
  }

  /** A console command rerun with sudo runs through sudo. */
  @Test
  void aConsoleCommandRerunWithSudoRunsThroughSudo(@TempDir Path dir) throws InterruptedException {
    // Counted down when the process ends; the test waits on it for up to 60 seconds before reading
    // the captured output.
    CountDownLatch ended = new CountDownLatch(1);
    CapturingProcessAdapter output = new CapturingProcessAdapter() {
      @Override public void processTerminated(ProcessEvent event) { super.processTerminated(event); ended.countDown(); }
    };
    // The action is given a function of the sudo flag that launches printenv SUDO_UID in the
    // folder; printenv prints nothing for an unset variable, so a run without sudo would leave
    // stdout empty.
    new ConsoleRunner.RerunAction(sudo -> ConsoleRunner.run(host.project, null, null, output, null, null, ConsoleRunner.ProcessLaunchMode.CURRENT_THREAD,
      "printenv", dir.toString(), new MergingCommandLineArgumentsProvider(new String[]{"printenv", "SUDO_UID"}, null, null, null, null), null, sudo))
      .runWithSudo();
    assertTrue(ended.await(60, TimeUnit.SECONDS));
    // stderr serves as the failure message, so a sudo error shows up in the report.
    assertEquals("0\n", output.getOutput().getStdout(), output.getOutput().getStderr());
  }

  @Test
  void configurationCheckRefusesWhatCannotRun() {
    // Three refusals, each with exit code 1 and its own message: a script that does not exist, a
    // working directory that does not exist, and no script at all.
    assertTrue(run(1, "run", "RubyRunConfigurationType", "scriptPath=lib/missing.rb", "workingDirectory=" + projectDir)
                 .contains("The Ruby script 'lib/missing.rb' does not exist"));
    assertTrue(run(1, "run", "RubyRunConfigurationType", "scriptPath=lib/app.rb", "workingDirectory=" + projectDir + "/none")
                 .contains("The working directory '" + projectDir + "/none' does not exist"));
    assertTrue(run(1, "run", "RubyRunConfigurationType", "workingDirectory=" + projectDir).contains("The Ruby script is not specified"));
  }
}
