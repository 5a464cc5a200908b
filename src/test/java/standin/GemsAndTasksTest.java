/*
 * Checks the Ruby plug-in's gem, Bundler, Rake and i18n support on the example project. Some
 * checks match the printed output of launcher commands; others call plug-in services directly on
 * the project's first module. start sets the static host and module and runs the startup
 * activities. Tests that open another folder call start again in a finally block, so the tests
 * after them see the example again. run delegates to LauncherTests.run with an expected exit code,
 * and runShowingDialogs also appends what the command wrote to System.out.
 */
package standin;

import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.i18n.indexes.I18nYAMLTranslationIndex;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.statistic.NotEmptyGemsetsUsageCollector;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmVersionManagerHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Gems and Bundler, Rake tasks and i18n of the example project, from the plug-in's start. */
class GemsAndTasksTest {
  private static Host host;
  /**
   * The first module of the example project; the requirement, SDK and Rake cache checks all query
   * it.
   */
  private static Module module;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example"));
    Launcher.createAll(host);
    Launcher.runStartupActivities(host, System.out);
    // Indexing [0] throws if the project has no module, so a folder that yields none fails here
    // rather than in a test.
    module = ModuleManager.getInstance(host.project).getModules()[0];
  }

  private static String run(int expectedExit, String... command) {
    return LauncherTests.run(host, expectedExit, command);
  }

  /** The command's output with what its dialogs print. */
  private static String runShowingDialogs(String... command) {
    // System.setOut is global to the JVM, so the previous stream is kept and put back in finally;
    // without that, later output would go into this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream dialogs = new ByteArrayOutputStream();
    System.setOut(new PrintStream(dialogs, true, StandardCharsets.UTF_8));
    try {
      // The command's own output comes first, then the captured dialog text. That text is read
      // after run returns, so it holds everything printed during the command.
      return run(0, command) + dialogs.toString(StandardCharsets.UTF_8);
    }
    finally {
      System.setOut(out);
    }
  }

  @Test
  void theGemfilesRequirementsAreKnownToTheModuleAndMetByTheSdksInstalledGems() {
    String out = runShowingDialogs("action", "org.jetbrains.plugins.ruby.gem.util.ShowGemEnvironmentAction");
    // Cuts the output at the heading; if the heading is missing, indexOf gives -1 and substring
    // throws, which fails the test.
    String used = out.substring(out.indexOf("Gems used for 'example':"));
    // (?s) lets "." cross newlines so matches can test the whole text; it requires an rspec line
    // indented by five spaces with a 3.x version.
    assertTrue(used.matches("(?s).*\\n     rspec \\(3\\.[0-9.]+\\)\\n.*"), out);
    assertTrue(used.contains("\n     rspec-core (3."), out);
    Set<GemDependency> requirements = GemRequirementsHolder.getInstance(module).getRequirements();
    // Compares names as a set, so versions and order don't matter.
    assertEquals(Set.of("rspec", "bundler"), requirements.stream().map(GemDependency::getName).collect(Collectors.toSet()));
    // An empty result means each requirement is met by a gem of the module's SDK.
    assertEquals(Set.of(), GemUtil.getMissingDependencies(sdk(), module, requirements));
  }

  /** A gem in a platforms block of another platform is no requirement of the SDK's module, nor one in a group that the bundle config leaves out. */
  @Test
  void gemsInAnotherPlatformsBlockOrALeftOutGroupAreNoRequirements(@TempDir Path dir) throws IOException {
    // rspec is top-level, jruby-openssl sits in a jruby platforms block and pry in the development
    // group.
    Files.writeString(dir.resolve("Gemfile"), "source 'https://rubygems.org'\n\ngem 'rspec'\nplatforms :jruby do\n  gem 'jruby-openssl'\nend\n"
                                              + "group :development do\n  gem 'pry'\nend\n");
    // The bundle config's BUNDLE_WITHOUT names the development group, which holds pry.
    Files.writeString(Files.createDirectory(dir.resolve(".bundle")).resolve("config"), "---\nBUNDLE_WITHOUT: \"development\"\n");
    try {
      // A local host for the temporary folder; the static host and module stay on the example
      // until start runs in finally.
      Host started = Host.start(dir);
      Launcher.createAll(started);
      Launcher.runStartupActivities(started, System.out);
      Module gemfileModule = ModuleManager.getInstance(started.project).getModules()[0];
      Set<GemDependency> requirements = GemRequirementsHolder.getInstance(gemfileModule).getRequirements();
      // The same two names as for the example: neither jruby-openssl nor pry is counted.
      assertEquals(Set.of("rspec", "bundler"), requirements.stream().map(GemDependency::getName).collect(Collectors.toSet()));
    }
    finally {
      // start reassigns module as well as host.
      start();  // the example's host again, for the other tests
    }
  }

  @Test
  void aRequirementThatNoInstalledGemMeetsIsMissing() {
    // One requirement with a version constraint and one allowing any version of a name that has no
    // installed gem.
    Set<GemDependency> unmet = Set.of(GemDependency.create("rspec", "~> 2.0"), GemDependency.any("no-such-gem"));
    // Both are unmet, so the whole input set comes back.
    assertEquals(unmet, GemUtil.getMissingDependencies(sdk(), module, unmet));
    // findGem gives null when no installed gem meets the dependency.
    assertNull(GemSearchUtil.findGem(module, sdk(), GemDependency.create("rspec", "~> 2.0")));
  }

  @Test
  void bundleInstallShowsWhatBundlerPrintsInItsConsole() {
    String out = runShowingDialogs("action", "org.jetbrains.plugins.ruby.gem.bundler.actions.RunBundlerInstallAction", "Gemfile");
    // Both the console header naming the module and Bundler's own closing line must appear.
    assertTrue(out.contains("== example: bundler\n") && out.contains("Bundle complete!"), out);
  }

  @Test
  void theGemsSettingsPageShowsTheSdksGemsAndApplies() {
    String out = run(0, "settings", "Ruby SDK and Gems");
    assertTrue(out.startsWith("settings page: Ruby SDK and Gems\n") && out.contains("\n    node: rspec 3.") && out.endsWith("\napplied\n"), out);
    List<String> gems = out.lines().filter(line -> line.startsWith("    node: ")).toList();
    // If the distinct count equals the list size, no node line is repeated.
    assertEquals(gems.size(), gems.stream().distinct().count(), out);  // each gem is listed once
  }

  /** Each RVM gemset SDK with gems counts toward the average of its home, whatever SDK of that home comes after it. */
  @Test
  void aGemsetSdkWithoutGemsKeepsTheCountOfAnEarlierOneOfItsHome() {
    // The first gemset carries the RbConfig of the module's SDK; the second carries none.
    List<Sdk> gemsets = List.of(rvmGemsetSdk("with-gems", RbConfig.notNullFrom(sdk())), rvmGemsetSdk("without", null));
    // The SDKs are added to the global JDK table and removed in finally so that they don't reach
    // the other tests.
    gemsets.forEach(ProjectJdkTable.getInstance()::addJdk);
    try {
      // The collector's metrics are matched through their string form.
      String metrics = new NotEmptyGemsetsUsageCollector().getMetrics(host.project).toString();
      assertTrue(metrics.contains("{type=rvm, average=1.0}"), metrics);
    }
    finally {
      gemsets.forEach(ProjectJdkTable.getInstance()::removeJdk);
    }
  }

  /**
   * Builds an RVM gemset SDK with distribution ids "ruby" and "set". It sets the RbConfig only
   * when config is non-null, so passing null leaves the data without one.
   */
  private static Sdk rvmGemsetSdk(String name, RbConfig config) {
    RubySdkAdditionalData data = new RubySdkAdditionalData()
      .withVersionManagerSdkAdditionalData(RvmVersionManagerHandler.getInstance().createAdditionalData().withDistributionId("ruby", "set"));
    if (config != null) data.setRbConfig(config);
    ProjectJdkImpl gemset = new ProjectJdkImpl(name, RubySdkType.getInstance());
    // Both gemsets take the home path of the module's SDK, so they share one home.
    gemset.setHomePath(sdk().getHomePath());
    gemset.setSdkAdditionalData(data);
    return gemset;
  }

  private static Sdk sdk() {
    // The SDK is looked up again on each call rather than kept in a field.
    return RModuleUtil.getInstance().findRubySdkForModule(module);
  }

  @Test
  void reloadingRakeTasksRunsRakeAndTheRakeMenuListsTheDocumentedTasks() {
    // The reload runs before the menu is read so the menu is built from the tasks read just now.
    run(0, "action", "org.jetbrains.plugins.ruby.tasks.rake.ReloadRakeTasksAction");
    String menu = run(0, "action", "RAKE_GROUP");
    // An exact match: only greet and the reload entry, each followed by "  # " and its
    // description.
    assertEquals("greet  # Print a greeting\nReload Rake Tasks  # Read the rake tasks of the module again\n", menu);
    // the task without a desc is read, but only documented tasks are offered
    RakeTask undocumented = RakeTaskModuleCache.getInstance(module).getTaskBy("default");
    assertFalse(undocumented.isDescriptionProvided());
    assertNull(undocumented.getDescription());
    // The documented task has an action of its own.
    assertTrue(RakeTaskModuleCache.getInstance(module).getActionForTask("greet") != null);
  }

  /** A rake run configuration's test options reach its test task for real: only the named test runs. */
  @Test
  void aRakeRunsTestOptionsReachItsTestTask(@TempDir Path dir) throws IOException {
    // The test task runs sum_test.rb, where test_adds passes and test_fails calls flunk.
    Files.writeString(dir.resolve("Rakefile"), "require 'rake/testtask'\nRake::TestTask.new(:test) { |t| t.test_files = ['sum_test.rb'] }\n");
    Files.writeString(dir.resolve("sum_test.rb"), "require 'minitest/autorun'\n\nclass SumTest < Minitest::Test\n  def test_adds\n"
                                                  + "    assert_equal 2, 1 + 1\n  end\n\n  def test_fails\n    flunk\n  end\nend\n");
    // The run configuration's settings are passed as key=value pairs; testopts asks for test_adds
    // by name.
    String out = run(0, "run", "RakeRunConfigurationType", "taskName=test", "workingDirectory=" + dir, "testopts=--name=test_adds");
    // One run with no failures shows that test_fails, which would fail, was not run.
    assertTrue(out.contains("\n1 runs, 1 assertions, 0 failures, 0 errors"), out);
  }

  @Test
  void aGemResolvesToItsFolderPrintedByItsPath() {
    // (?s) lets the pattern span the whole output; the target must be a folder whose name is
    // rspec- followed by a version.
    assertTrue(run(0, "resolve", "Gemfile", "3:7").matches("(?s).*\ntarget: folder /.*/rspec-[0-9.]+\n"));
  }

  @Test
  void theRakeTasksPopupListsTheTasks() {
    String out = runShowingDialogs("action", "org.jetbrains.plugins.ruby.tasks.rake.actions.RakeTasksPopupAction");
    // The popup has an empty filter '' and lists greet, then the reload entry.
    assertTrue(out.contains("[go to] Task: '' [greet, Reload tasks]"), out);
  }

  /** The tasks that a start saved are read again at the next start when the Rakefile (or a rakelib file) has changed since: a task added is listed. */
  @Test
  void aRakefileChangedSinceItsTasksWereSavedHasThemReadAgainAtStart(@TempDir Path dir) throws IOException {
    // The Rakefile has a single documented task.
    Path rakefile = Files.writeString(dir.resolve("Rakefile"), "desc 'One'\ntask :one\n");
    try {
      String out = rakeTasksPopupAtStart(dir);
      assertTrue(out.contains("[go to] Task: '' [one, Reload tasks]"), out);
      Files.writeString(rakefile, "desc 'One'\ntask :one\ndesc 'Two'\ntask :two\n");
      // Moves the modification time ahead of now so the Rakefile is later than the tasks saved at
      // the previous start.
      Files.setLastModifiedTime(rakefile, FileTime.fromMillis(System.currentTimeMillis() + 2000));
      out = rakeTasksPopupAtStart(dir);
      assertTrue(out.contains("[go to] Task: '' [one, two, Reload tasks]"), out);
      Files.setLastModifiedTime(rakefile, FileTime.fromMillis(0));  // the Rakefile is older than the saved tasks: only a rakelib file is new
      // rakelib/mop.rake is created and its time is moved ahead, leaving it the only newer file.
      Path mop = Files.writeString(Files.createDirectory(dir.resolve("rakelib")).resolve("mop.rake"), "desc 'Mop'\ntask :mop\n");
      Files.setLastModifiedTime(mop, FileTime.fromMillis(System.currentTimeMillis() + 2000));
      out = rakeTasksPopupAtStart(dir);
      // The expected list is alphabetical, with the reload entry last.
      assertTrue(out.contains("[go to] Task: '' [mop, one, two, Reload tasks]"), out);
    }
    finally {
      start();  // the example's host again, for the other tests
    }
  }

  /**
   * Replaces the static host on each call, so runShowingDialogs, which goes through host, acts on
   * the new folder; module is left unchanged.
   */
  private static String rakeTasksPopupAtStart(Path dir) {
    host = Host.start(dir);
    Launcher.createAll(host);
    Launcher.runStartupActivities(host, System.out);
    return runShowingDialogs("action", "org.jetbrains.plugins.ruby.tasks.rake.actions.RakeTasksPopupAction");
  }

  @Test
  void aSpecsExampleResolvesIntoTheRSpecGemAndTheSpecIsAnRSpecFile() {
    String out = run(0, "resolve", "spec/greeter_spec.rb", "4:3");
    assertTrue(out.contains("target: call 'define_example_method :it' in example_group.rb"), out);
    // The spec file is looked up from the project's base folder.
    assertTrue(RSpecUtil.isRSpecTestFile(host.project, host.project.getBaseDir().findFileByRelativePath("spec/greeter_spec.rb")));
  }

  @Test
  void aTranslateCallsKeyResolvesToTheYamlLocaleFilesKeyAndCompletesFromIt() {
    String resolved = run(0, "resolve", "lib/welcome.rb", "3:15");
    // The target is the key in en.yml, shown with its full dotted path and the line's text.
    assertTrue(resolved.contains("reference: greeting\ntarget: ") && resolved.contains("en.greeting 'greeting:   \"Hello\"' in en.yml"), resolved);
    // Some completion line must be exactly "greeting".
    assertTrue(run(0, "complete", "lib/welcome.rb", "3:15").lines().anyMatch("greeting"::equals));
  }

  @Test
  void aKeyThatNoLocaleFileHoldsResolvesToNothingAndTheIndexHoldsEachTranslationByItsFullPath() {
    String out = run(0, "resolve", "lib/welcome.rb", "4:16");
    // A key that no locale file holds ends the output with target none.
    assertTrue(out.endsWith("reference: missing\ntarget: none\n"), out);
    FileBasedIndex index = FileBasedIndex.getInstance();
    // The index key joins the locale and the key path, as in "en.greeting", and its value is the
    // translated text.
    assertEquals(List.of("Hello"), index.getValues(I18nYAMLTranslationIndex.KEY, "en.greeting", GlobalSearchScope.projectScope(host.project)));
    // containsAll allows the index to hold keys beyond these two.
    assertTrue(index.getAllKeys(I18nYAMLTranslationIndex.KEY, host.project).containsAll(List.of("en.greeting", "en.farewell")));
  }
}
