/*
 * Runs Cucumber features through the launcher's run command using /usr/bin/cucumber, and checks
 * the report that shows suites and steps scenario by scenario. It also resolves feature steps to
 * the Ruby step definitions that match them. start builds one host on the example project and
 * keeps its base path, which the feature paths are built from. run fixes the custom-runner
 * settings, so every feature run uses that script. launch passes any other command straight to
 * LauncherTests.run.
 */
package standin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Cucumber features run from the start with Debian's cucumber, reported to the test console scenario by scenario. */
class CucumberTest {
  private static Host host;
  /**
   * Absolute base path of the example project; both the feature path and the working directory are
   * built from it.
   */
  private static String projectDir;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
    projectDir = host.project.getBasePath();
  }

  private static String launch(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  /** Debian's cucumber is no gem of the SDK (its gem has no folder), so the configuration names its script. */
  private static String run(int expectedExit, String featurePath, String workingDirectory) {
    // The feature path goes in as an absolute path; the two runner settings make the configuration
    // call the named script.
    return launch(expectedExit, "run", "CucumberRunConfigurationType", "testScriptPath=" + featurePath, "workingDirectory=" + workingDirectory,
                  "shouldUseCustomCucumberRunner=true", "customCucumberRunnerPath=/usr/bin/cucumber");
  }

  @Test
  void featureReportsItsScenarioAndSteps() {
    String out = run(0, projectDir + "/features/greet.feature", projectDir);
    assertTrue(out.contains("[suite] Greet: PASSED\n  [suite] Say hello: PASSED\n    [test] Given a greeter: PASSED\n"
                            + "    [test] When it greets \"Bob\": PASSED\n    [test] Then it says \"Hello, Bob\": PASSED\n"
                            + "Tests: 3, passed: 3, failed: 0, ignored: 0\n"), out);
  }

  @Test
  void failingAndUndefinedStepsFailTheScenarioAndSkipTheRest(@TempDir Path dir) throws IOException {
    Files.createDirectories(dir.resolve("features/step_definitions"));
    // In "Wrong sum" 1 + 1 gives 2, not 3, so the Given step raises "2 is not 3" and the Then step
    // after it is ignored. "Unknown" has a step that no definition matches.
    Files.writeString(dir.resolve("features/sums.feature"), "Feature: Sums\n"
                                                            + "  Scenario: Wrong sum\n    Given 1 and 1 make 3\n    Then nothing else\n"
                                                            + "  Scenario: Unknown\n    Given a step nobody wrote\n");
    // The Given pattern captures three numbers and raises unless the first two add up to the
    // third; the Then step matches "nothing else" and does nothing.
    Files.writeString(dir.resolve("features/step_definitions/sum_steps.rb"),
                      "Given(/^(\\d+) and (\\d+) make (\\d+)$/) { |a, b, c| raise \"#{a.to_i + b.to_i} is not #{c}\" unless a.to_i + b.to_i == c.to_i }\n"
                      + "Then(/^nothing else$/) {}\n");
    // Exit code 1 because scenarios fail. The tally is 3 tests: 0 passed, 2 failed (the raised
    // step and the undefined one) and 1 ignored.
    String out = run(1, dir + "/features/sums.feature", dir.toString());
    assertTrue(out.contains("[suite] Sums: FAILED\n  [suite] Wrong sum: FAILED\n    [test] Given 1 and 1 make 3: FAILED - 2 is not 3\n"
                            + "    [test] Then nothing else: IGNORED\n"), out);
    assertTrue(out.contains("  [suite] Unknown: FAILED\n    [test] Given a step nobody wrote: FAILED - Undefined step\n"
                            + "Tests: 3, passed: 0, failed: 2, ignored: 1\n"), out);
  }

  @Test
  void stepResolvesToItsRubyDefinition() {
    // The position 4:12 falls in the step's text; the target printed is the When call whose
    // regular expression matches it.
    String out = launch(0, "resolve", "features/greet.feature", "4:12");
    assertTrue(out.endsWith("reference: it greets \"Bob\"\ntarget: call 'When(/^it greets \"([^\"]*)\"$/)' in greet_steps.rb at 88\n"), out);
  }

  @Test
  void stepResolvesToADefinitionWrittenAsAPercentString(@TempDir Path dir) throws IOException {
    Files.createDirectories(dir.resolve("features/step_definitions"));
    Files.writeString(dir.resolve("features/wave.feature"), "Feature: Wave\n  Scenario: Wave\n    When it waves\n");
    Files.writeString(dir.resolve("features/step_definitions/wave_steps.rb"), "When %q(it waves) do\nend\n");
    // A second host started on the temporary folder, so that resolve searches this project's step
    // definitions instead of the example's.
    Host other = Host.start(dir);
    Launcher.createAll(other);
    String out = LauncherTests.run(other, 0, "resolve", "features/wave.feature", "3:10");
    // %q(it waves) is a percent string holding the step's text; the call begins at the very start
    // of wave_steps.rb.
    assertTrue(out.endsWith("target: call 'When %q(it waves)' in wave_steps.rb at 0\n"), out);
  }
}
