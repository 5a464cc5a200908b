/*
 * Builds test/unit style run configurations from a caret or selection in a Ruby file, and tells
 * whether an existing configuration matches such a location. setupConfigurationFromContext first
 * checks the file name and the module's Ruby support. It then sorts the position into a class
 * body, a method or top-level code, and fills a display name, a method filter and a TestType
 * through Ref holders. Once a TestType is settled, it writes the name and module, chooses a
 * working directory with load-path arguments, and applies the script path, filter and environment
 * settings. isConfigurationFromContext reruns that setup on a clone and compares the results.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SpecFrameworkDetector;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class TestUnitRunConfigurationProducer extends LazyRunConfigurationProducer<RTestUnitRunConfiguration> {

  /**
   * Load-path argument given to every module with Rails support, in place of probing for lib and
   * test folders.
   */
  public static final String TESTUNIT_FOLDER_LOADPATH_ARG = "-Itest";

  @Override
  @NotNull
  public ConfigurationFactory getConfigurationFactory() {
    // Takes the first factory, which is the single one that TestUnitRunConfigurationType creates.
    return TestUnitRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  /**
   * Returns the virtual file of the Ruby file around the location, but only when the location has
   * its own virtual file and the file name passes the test/unit naming check; in every other case
   * it returns null.
   */
  @Nullable
  private static VirtualFile getTestScriptFile(Location location) {
    PsiElement locationElement = location.getPsiElement();
    final RFile containingFile = RubyPsiUtil.getRFile(locationElement);
    if (containingFile != null && location.getVirtualFile() != null) {
      final VirtualFile file = containingFile.getVirtualFile();
      assert file != null;
      if (!TestUnitUtil.isFileWithValidTestUnitFileName(containingFile)) return null;
      return file;
    }
    return null;
  }

  /**
   * A method runs alone only if its direct parent container is the topmost test class and its name
   * is a valid non-singleton test name; then the method name becomes the test name with
   * TEST_METHOD. Otherwise the whole class runs under the class name with TEST_SCRIPT, so a helper
   * method inside a nested class yields TEST_SCRIPT. The cast relies on the caller passing only
   * RMethod containers.
   */
  private static void determineParamsForLocationsInMethod(@NotNull String className, @NotNull String methodName,
                                                          @NotNull RContainer currentContainer, @NotNull RClass upperClass,
                                                          @NotNull Ref<String> testNameRef, @NotNull Ref<TestType> typeRef) {
    if (upperClass == currentContainer.getParentContainer()
        && RTestUnitUtil.hasValidTestNameAndNotSingleton((RMethod) currentContainer)) {
      typeRef.set(TestType.TEST_METHOD);
      testNameRef.set(methodName);
    }
    else {
      testNameRef.set(className);
      typeRef.set(TestType.TEST_SCRIPT);
    }
  }

  @Nullable
  private static String getLoadPathArgument(String workingDir) {
    // A null working directory, which determineAndSetWorkingDir passes when the module has no
    // content roots, gives no argument.
    if (workingDir == null) return null;
    List<String> folderList = new ArrayList<>();
    if (FileUtil.exists(workingDir + File.separator + "lib")) {
      folderList.add("lib");
    }
    if (FileUtil.exists(workingDir + File.separator + "test")) {
      folderList.add("test");
    }
    if (folderList.isEmpty()) {
      return null;
    }
    // Only folders that exist under the working directory are listed, in a fixed order. With both
    // present this gives "-Ilib -Itest", with only test it gives "-Itest", and with neither it gives
    // null, so nothing is added.
    return "-I" + String.join(" -I", folderList);
  }

  /**
   * Returns false without touching the configuration when the location is not in a valid test
   * file, the module lacks Ruby support, no Ruby element covers the location, or no TestType can
   * be found. Nothing is written to the configuration until all of these checks pass.
   */
  @Override
  protected boolean setupConfigurationFromContext(@NotNull RTestUnitRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context, @NotNull Ref<PsiElement> sourceElement) {

    final Location location = context.getLocation();
    if (location == null) return false;
    final VirtualFile file = getTestScriptFile(location);
    if (file == null) {
      return false;
    }

    PsiElement locationElement = location.getPsiElement();
    final RFile containingFile = RubyPsiUtil.getRFile(locationElement);
    if (containingFile == null) return false;

    final Module module = ModuleUtilCore.findModuleForPsiElement(locationElement);
    if (!RModuleUtil.getInstance().hasRubySupport(module)) return false;

    // Default name is the file name without its extension, for example "user_test" for
    // user_test.rb. It stays the name when top-level code runs the whole file.
    String name = file.getNameWithoutExtension();
    String methodFilterName = null;
    TestType testType = null;

    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(locationElement);
    if (rPsiElement == null) {
      return false; // file contains no syntactic class/method objects
    }
    else {
      // An element that is not a container itself is sorted by its enclosing container, so a caret
      // on a statement inside a method body takes the RMethod branch.
      RContainer currentContainer = rPsiElement instanceof RContainer ? (RContainer)rPsiElement : rPsiElement.getParentContainer();
      if (currentContainer instanceof RClass) {
        RClass upperClass = RubyPsiUtil.getContainingUpperRClass(currentContainer);
        // Empty branch on purpose: a class that is not shaped like a test case leaves testType
        // null, so the check further down returns false.
        if (upperClass == null || !RTestUnitUtil.isUnitTestCaseLikeClass(upperClass)) {
          // if (test/unit or active_support loaded and not inherits from TestCase, TestSuite or ActiveSupport::TestCase) => skip it => return false
          // don't skip in non-test/unit
        }
        else {
          String className = RTestUnitUtil.getSimpleTestClassQualifiedName(upperClass);
          // first determine the params for test objects in class TestCase subclass
          Ref<String> testNameRef = new Ref<>(name);
          Ref<String> methodNameRef = new Ref<>();
          Ref<TestType> typeRef = new Ref<>();
          determineParamsForLocationsInClass(className, rPsiElement, testNameRef, methodNameRef, typeRef);
          name = testNameRef.get();
          methodFilterName = methodNameRef.get();
          testType = typeRef.get();
        }
      }
      else if (currentContainer instanceof RMethod) {
        // do that only if the containing class is TestCase class like
        RClass upperClass = RubyPsiUtil.getContainingUpperRClass(currentContainer);

        // The filter is taken before the class check. If the class is not test-like, testType
        // stays null, the method returns false, and the filter goes unused.
        methodFilterName = currentContainer.getName();

        if (upperClass == null || !RTestUnitUtil.isUnitTestCaseLikeClass(upperClass)) {
          // if (test/unit or active_support loaded and not inherits from TestCase, TestSuite or ActiveSupport::TestCase) => skip it => return false
        }
        else {
          String className = RTestUnitUtil.getSimpleTestClassQualifiedName(upperClass);
          // try to determine the params for test objects in class TestCase subclass
          Ref<String> testNameRef = new Ref<>(name);
          Ref<TestType> typeRef = new Ref<>();
          determineParamsForLocationsInMethod(className, methodFilterName, currentContainer, upperClass, testNameRef, typeRef);
          name = testNameRef.get();
          testType = typeRef.get();
          if (testType == null) return false;
        }
      }
      else {
        // means it's a top-level case => run the whole file

        // In case of using both RSpec gem and minitest-spec gem OR
        // Use only minitest-spec gem as a Spec framework supplement
        //
        // Run the whole current file.
        // Actually in minitest Spec Test execution layer both `minitest-spec` `Describe`, `It`
        // and RSpec layer `describe`, `context`, `it` are treat equally if you need.
        if (!isSpecFile(containingFile) ||
            isMinitestSpecFile(containingFile, module)) {

          // Inside a minitest describe/it closure whose test name resolves, a single example runs
          // under a name such as "adds numbers (calc_test.rb)". An unresolved name runs the whole
          // file. A spec-named file detected as RSpec, or one whose module has no minitest gem,
          // skips this block and ends with no TestType.
          if (TestUnitUtil.isInMiniTestSpecExampleOrGroupRegion(rPsiElement)) {
            String testName = TestUnitUtil.determineCurrentTestNameByMiniTestClosure(rPsiElement);
            if (testName != null) {
              name = testName + " (" + rPsiElement.getContainingFile().getName() + ")";
              methodFilterName = testName;
              testType = TestType.TEST_METHOD;
            }
            else {
              testType = TestType.TEST_SCRIPT;
            }
          } else {
            // if right clicked on a test/unit or active_support custom file that has no TestCase descendants (and so can't be run)
            if (RTestUnitUtil.containsTestCaseLikeClasses(containingFile) || RTestUnitUtil.containsToplevelMinitestExampleGroups(containingFile)) {
              testType = TestType.TEST_SCRIPT;
            }
            else {
              // A file with neither test-case classes nor top-level minitest groups has nothing
              // runnable, so no configuration is produced.
              return false;
            }
          }
        }
      }
    }

    // Catches the class and method branches that left testType unset, and spec files that the
    // minitest block did not handle.
    if (testType == null) return false;
    configuration.setGeneratedName(name);
    configuration.setModule(module);
    // The working directory and its load-path arguments are settled before
    // initUnitTestConfiguration applies the remaining run settings to the same configuration.
    determineAndSetWorkingDir(configuration, module, containingFile.getVirtualFile());
    initUnitTestConfiguration(file, testType, methodFilterName, configuration, module);
    // Extensions receive the configuration only after every field above is filled.
    RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(configuration, location);
    return true;
  }

  /**
   * Checks run in a fixed order: a Shoulda region where both the example name and the test/unit
   * method name resolve, then an ActiveSupport test closure, then a minitest spec closure, and
   * otherwise the whole class as TEST_SCRIPT. A Shoulda region in which either name is null falls
   * through to the later checks. Every path sets testNameRef and typeRef.
   */
  private static void determineParamsForLocationsInClass(@NotNull String className, @NotNull RPsiElement rPsiElement,
                                                         @NotNull Ref<String> testNameRef,
                                                         @NotNull Ref<String> methodNameRef,
                                                         @NotNull Ref<TestType> typeRef) {
    boolean inShouldaTestRegion = ShouldaUtil.isProbablyInCoveringTestScopeRegion(rPsiElement);
    if (inShouldaTestRegion) {
      // test unit in should-do context
      String exampleName = ShouldaUtil.determineCurrentExampleName(rPsiElement);
      String tunitMethodName = ShouldaUtil.determineCurrentExampleTUnitName(rPsiElement);
      if (exampleName != null && tunitMethodName != null) {
        // set test filter only if can get the test_method_name
        methodNameRef.set(tunitMethodName);
        testNameRef.set(exampleName);
        typeRef.set(TestType.TEST_METHOD);
        return;
      }
    }

    if (TestUnitUtil.isInActiveSupportTestClosureRegion(rPsiElement)) {
      methodNameRef.set(TestUnitUtil.determineCurrentTestNameByTestClosure(rPsiElement));
      testNameRef.set(methodNameRef.get());
      typeRef.set(TestType.TEST_METHOD);
    } else if (TestUnitUtil.isInMiniTestSpecExampleOrGroupRegion(rPsiElement)) {
      String testName = TestUnitUtil.determineCurrentTestNameByMiniTestClosure(rPsiElement);
      methodNameRef.set(testName);
      testNameRef.set(testName);
      typeRef.set(TestType.TEST_METHOD);
    }
    else {
      testNameRef.set(className);
      typeRef.set(TestType.TEST_SCRIPT);
    }
  }

  /**
   * Only TEST_METHOD sets a method filter; other types leave the existing filter untouched. The
   * name is escaped to a regular expression so that it matches literally, for example "test_a.b"
   * becomes "test_a\.b".
   */
  private static void initUnitTestConfiguration(VirtualFile file,
                                                TestType testType,
                                                @Nullable String methodFilterName,
                                                AbstractRubyRunConfiguration configuration,
                                                @NotNull final Module module) {
    // Every caller passes an RTestUnitRunConfiguration, so the cast holds.
    RTestUnitRunConfiguration conf = (RTestUnitRunConfiguration)configuration;
    assert testType != null;
    conf.setTestType(testType);
    conf.setTestScriptPath(file.getPath());
    RunConfigurationUtil.setupRubyArgs(conf, "");
    switch (testType) {
      case TEST_METHOD:
        conf.setTestMethodFilter(methodFilterName == null ? null : StringUtil.escapeToRegexp(methodFilterName));
        break;
      default:
    }
    RunConfigurationUtil.setRailsDefaultTestEnvironment(conf, module);
    PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, conf);

    JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(conf);
  }

  /**
   * Sets the working directory (the content root containing the context file) and the load path
   * arguments, unless a working directory is already set.
   */
  static void determineAndSetWorkingDir(@NotNull AbstractRubyRunConfiguration conf, @NotNull Module module, @Nullable VirtualFile contextVirtualFile) {
    // An existing working directory is kept, and no load-path argument is added either. As a
    // result, running setup again on a configuration that already has a directory does not append
    // the -I flags a second time.
    if (!StringUtil.isEmptyOrSpaces(conf.getWorkingDirectory())) return;
    final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();

    String workDirPath;
    if (contentRoots.length == 0) {
      workDirPath = null;
    } else if (contentRoots.length == 1 || contextVirtualFile == null) {
      workDirPath = contentRoots[0].getPath();
    } else {
      VirtualFile matchedRoot = Arrays.stream(contentRoots)
        .filter(root -> VfsUtilCore.isAncestor(root, contextVirtualFile, false))
        .findAny()
        .orElse(contentRoots[0]);
      workDirPath = matchedRoot.getPath();
    }

    String rubyArgs = conf.getRubyArgs();
    String loadPathArg;
    // Rails modules always get "-Itest", whichever folders exist under the working directory.
    if (RailsFacetUtil.hasRailsSupport(module)) {
      loadPathArg = TESTUNIT_FOLDER_LOADPATH_ARG;
    } else {
      loadPathArg = getLoadPathArgument(workDirPath);
    }

    if (loadPathArg != null) {
      // The argument is added after any existing Ruby arguments with a space between them, so "-w"
      // becomes "-w -Ilib -Itest".
      conf.setRubyArgs(StringUtil.isEmpty(rubyArgs) ? loadPathArg : rubyArgs + " " + loadPathArg);
    }

    // Stays null when the module has no content roots.
    conf.setWorkingDirectory(workDirPath);
  }

  /**
   * Setup runs on a clone so the existing configuration is not changed. The clone keeps the
   * original's working directory, so the working-directory step is skipped whenever one is set. A
   * match needs equal type, script path and tests folder path, and for TEST_METHOD also an equal
   * escaped method filter.
   */
  @Override
  public boolean isConfigurationFromContext(@NotNull RTestUnitRunConfiguration configuration, @NotNull ConfigurationContext context) {
    RTestUnitRunConfiguration fromContext = (RTestUnitRunConfiguration)configuration.clone();
    Location location = context.getLocation();
    if (location == null) {
      return false;
    }
    Ref<PsiElement> ref = new Ref<>(location.getPsiElement());
    if (!setupConfigurationFromContext(fromContext, context, ref)) return false;
    if (fromContext.getTestType().equals(configuration.getTestType())
        && StringUtil.equals(fromContext.getTestScriptPath(), configuration.getTestScriptPath())
        && StringUtil.equals(fromContext.getTestsFolderPath(), configuration.getTestsFolderPath())) {
      if (configuration.getTestType() == TestType.TEST_METHOD) {
        String methodName = configuration.getTestMethodFilter();
        String fromContextMethodName = fromContext.getTestMethodFilter();
        return StringUtil.equals(methodName, fromContextMethodName);
      }
      else {
        return true;
      }
    }
    return false;
  }

  /**
   * Counts as a minitest spec file when framework detection does not report RSpec and the module
   * has the minitest gem attached.
   */
  private static boolean isMinitestSpecFile(RFile file, Module module) {
    return SpecFrameworkDetector.detectFrameworkForFile(file) != SpecFrameworkDetector.Result.RSPEC && TestUnitUtil.isMiniTestGemAttached(module);
  }

  /**
   * Decided only by the RSpec test file-name convention, not by the file's contents.
   */
  private static boolean isSpecFile(RFile file) {
    return RSpecUtil.isFileWithRSpecTestFileName(file.getVirtualFile());
  }
}
