/*
 * Recognises Test::Unit, ActiveSupport `test "..."` closures and minitest spec calls in Ruby PSI,
 * and turns them into runnable test names. Name lookups register a PsiCallable with a fresh
 * RubyPsiInterpreter and walk the call path that covers an element, so the last first argument
 * seen ends up in a Ref. File-name checks decide whether a .rb file looks like a test. The gem and
 * SDK checks decide whether each framework is available for a module. All state is static and
 * final, and the mutable name sets are filled once in static blocks.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class TestUnitUtil {

  @NonNls private static final String UNIT_TEST_METHOD_PREFIX = "test_";

  public static final String ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME = "test";
  public static final String ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME = "setup";
  public static final String ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME = "teardown";
  /**
   * Only "test" is treated as a closure that defines a test. Setup and teardown are kept out of
   * this set so they never yield a test name.
   */
  @NonNls private static final Set<String> TEST_DEF_CALL_SHORT_NAMES = new HashSet<String>(
          Collections.singletonList(ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME));

  public static final Set<String> TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES = new HashSet<String>();
  static {
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.addAll(TEST_DEF_CALL_SHORT_NAMES);
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.add(ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME);
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.add(ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME);
  }

  @NonNls public static final Set<String> MINITEST_GROUP_CALL_SHORT_NAMES = new HashSet<String>(
          Collections.singletonList("describe"));

  @NonNls public static final Set<String> MINITEST_EXAMPLE_CALL_SHORT_NAMES = new HashSet<String>(
          Collections.singletonList("it"));

  @NonNls public static final Set<String> MINITEST_SETUP_TEARDOWN_CALL_SHORT_NAMES =
          ContainerUtil.set("before", "after");

  /**
   * Holds the names whose blocks run in an example's instance context: "it", "before" and "after".
   * Group calls ("describe") are excluded.
   */
  public static final Set<String> MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES = new HashSet<String>();
  static {
    MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES.addAll(MINITEST_EXAMPLE_CALL_SHORT_NAMES);
    MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES.addAll(MINITEST_SETUP_TEARDOWN_CALL_SHORT_NAMES);
  }

  public static final String TUNIT_TEST_FILE_PREFIX = "test_";

  public static final String TEST_UNIT_GEM_NAME = "test-unit";
  public static final String MINITEST_GEM_NAME = "minitest";
  public static final String MINITEST_REPORTERS_GEM_NAME = "minitest-reporters";
  public static final String MINITEST_RAILS_GEM_NAME = "minitest-rails";
  private static final String[] TEST_UNIT_GEM_NAMES = { TEST_UNIT_GEM_NAME };
  private static final String[] MINI_TEST_GEM_NAMES = { MINITEST_GEM_NAME };

  public static final String GENERATORS_R30_PREFIX = "test_unit:";
  public static final String MINITEST_EXAMPLE_REGEXP_PREFIX = "/";

  private TestUnitUtil() {
  }

  public static boolean isInActiveSupportTestClosureBlock(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, TEST_DEF_CALL_SHORT_NAMES, null) != null;
  }

  public static boolean isInActiveSupportTestClosureRegion(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, TEST_DEF_CALL_SHORT_NAMES, null);
  }

  public static boolean isInMiniTestSpecExampleOrGroupRegion(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, MINITEST_EXAMPLE_CALL_SHORT_NAMES, null);
  }

  /**
   * Requires both a test-like file name, with the test_ prefix convention allowed, and a
   * resolvable Test::Unit::TestCase class in the project. A null file fails at the name check.
   */
  public static boolean isTestUnitFile(Project project, @Nullable VirtualFile file) {
    if (!isFileWithValidTestUnitFileName(file)) return false;

    return isTestUnitSupportLoaded(project);
  }

  public static boolean isTestUnitSupportLoaded(Project project) {
    return SymbolUtil.findConstantByFQN(project, Type.CLASS, "Test::Unit::TestCase", null) != null;
  }

  /**
   * Returns the raw first argument of the covering `it` call, unchanged. For example, `it "works"`
   * gives "works", with no test_ prefix and no whitespace rewriting. Returns null when no such
   * call covers the element or its argument cannot be evaluated.
   */
  @Nullable
  public static String determineCurrentTestNameByMiniTestClosure(@NotNull final PsiElement psiElement) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    // Preconditions: the element must belong to a module with Ruby support. Callers must check
    // this first, because with assertions disabled a null module reaches findGemEx.
    assert module != null : "Module must not be null here";
    assert RModuleUtil.getInstance().hasRubySupport(module) : "Current module must has ruby support";
    getAttachedMinitestVersion(module);

    final Ref<String> testNameAndFilteRef = new Ref<String>();
    PsiCallable testNameBuilder;
    testNameBuilder = new PsiCallable() {
      @Override
      public void processCall(RCallArguments arguments) {
        String firstArg = arguments.evaluateArgument(0);
        if (firstArg != null) {
          testNameAndFilteRef.set(firstArg);
        }
      }
    };
    processTestClosuresInPath(psiElement, testNameBuilder, ArrayUtilRt.toStringArray(MINITEST_EXAMPLE_CALL_SHORT_NAMES));
    return testNameAndFilteRef.get();
  }

  @NotNull
  private static String getAttachedMinitestVersion(@NotNull Module module) {
    final GemInfo minitestGemInfo = GemSearchUtil.findGemEx(module, MINITEST_GEM_NAME);
    if (minitestGemInfo != null) {
      return minitestGemInfo.getVersion();
    }

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (RubySdkUtil.isRuby19(sdk)) {
      return "2.5.1";
    }

    return "4.3.2";
  }


  /**
   * Builds the Test::Unit method name that ActiveSupport generates from a `test "..."` closure.
   * For example, `test "creates  a user"` gives "test_creates_a_user", because each run of
   * whitespace becomes one underscore.
   */
  @Nullable
  public static String determineCurrentTestNameByTestClosure(@NotNull PsiElement psiElement) {
    final Ref<String> testNameRef = new Ref<String>();
    PsiCallable testNameBuilder;
    testNameBuilder = new PsiCallable() {
      @Override
      public void processCall(RCallArguments arguments) {
        String firstArg = arguments.evaluateArgument(0);
        if (firstArg != null) {
          // Each matching call the interpreter reports overwrites the Ref, so the value set last
          // is the one returned.
          testNameRef.set("test_" + firstArg.replaceAll("\\s+", "_"));
        }
      }
    };
    processTestClosuresInPath(psiElement, testNameBuilder, ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME);
    return testNameRef.get();
  }

  /**
   * Shared driver for both name lookups. It registers the callable under the given short names and
   * lets the interpreter evaluate the calls along the tree path that covers the element.
   */
  private static void processTestClosuresInPath(@Nullable PsiElement psiElement,
                                                PsiCallable testNameBuilder,
                                                String ... closureShortNames) {
    RPsiElement element = psiElement instanceof RPsiElement ? (RPsiElement)psiElement :
                          PsiTreeUtil.getParentOfType(psiElement, RPsiElement.class);
    // If no Ruby PSI element covers the input, the callable never runs and the caller's Ref stays
    // null.
    if (element == null) return;

    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    interpreter.registerCallable(testNameBuilder, closureShortNames);
    interpreter.interpretCallsTreePath(element, null);
  }

  public static boolean isTestClosureCall(@NotNull RPossibleCall call) {
    final String name = call.getCommand();
    return (name != null && ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME.equals(name));
  }

  public static boolean isMiniTestExampleGroupCall(@NotNull RPossibleCall call) {
    final String name = call.getCommand();
    return (name != null && MINITEST_GROUP_CALL_SHORT_NAMES.contains(name));
  }

  /**
   * Matches any method whose name starts with "test_", including a method named exactly "test_".
   */
  public static boolean isUnitTestMethod(@NotNull RMethod rMethod) {
    return rMethod.getName().startsWith(UNIT_TEST_METHOD_PREFIX);
  }

  public static boolean isTestClosureSetupTeardownCall(@NotNull RPossibleCall call) {
    final String name = call.getCommand();
    return (name != null && (ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME.equals(name) ||
                             ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME.equals(name)));
  }

  /**
   * Compares against the generated name, so the name passed in must carry the test_ prefix and
   * underscores. For example, "test_creates_a_user" matches `test "creates a user"`. Returns the
   * first closure in statement order that matches.
   */
  @Nullable
  public static RPsiElement findValidTestClosure(@NotNull String name, @NotNull RClass rClass) {
    final List<RPsiElement> testClosures = collectAllTestClosuresFrom(rClass);
    for (RPsiElement testClosure : testClosures) {
      final String testName = determineCurrentTestNameByTestClosure(testClosure);
      if (name.equals(testName)) {
        return testClosure;
      }
    }

    return null;
  }

  @NotNull
  public static List<RPsiElement> collectAllTestClosuresFrom(@NotNull final RClass rClass) {
    List<RPsiElement> testClosureBlocks = new ArrayList<RPsiElement>();
    collectAllTestClosuresFrom(rClass, testClosureBlocks);
    // When nothing is found this returns Collections.emptyList(), which is immutable, so callers
    // must not add to the result.
    return (List<RPsiElement>)(testClosureBlocks.size() > 0 ? testClosureBlocks : Collections.emptyList());
  }

  /**
   * Looks only at the class's direct statements. A `test` call nested inside a method or another
   * block is not collected.
   */
  private static void collectAllTestClosuresFrom(RClass rClass, List<RPsiElement> exampleLikeElements) {
    final List<RPsiElement> statements = rClass.getStatements();
    for (RPsiElement statement : statements) {
      if (statement instanceof RPossibleCall && isTestClosureCall((RPossibleCall)statement)) {
        exampleLikeElements.add(statement);
      }
    }
  }

  public static boolean isFileWithValidTestUnitFileName(@NotNull PsiFile psiFile) {
    return isFileWithValidTestUnitFileName(psiFile, null, true);
  }

  public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile file) {
    return isFileWithValidTestUnitFileName(null, file, true);
  }

  public static boolean isFileWithValidMiniTestFileName(@Nullable VirtualFile file) {
    return isFileWithValidTestUnitFileName(file);
  }

  public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile file,
                                                        boolean checkTestPrefixConvention) {
    return isFileWithValidTestUnitFileName(null, file, checkTestPrefixConvention);
  }

  /**
   * Worked cases: "user_test.rb" and "UserTest.rb" pass. "test_user.rb" passes only when
   * checkTestPrefixConvention is true. Directories, null files and non-.rb files fail. When both
   * arguments are given, the explicit VirtualFile wins over the PsiFile's.
   */
  public static boolean isFileWithValidTestUnitFileName(@Nullable PsiFile psiFile,
                                                        @Nullable VirtualFile file,
                                                        boolean checkTestPrefixConvention) {
    if (psiFile != null && file == null) {
      file = psiFile.getVirtualFile();
    }

    if (file != null && !file.isDirectory()) {
      if (!"rb".equals(file.getExtension())) return false;

      String fileNameWithoutExt = file.getNameWithoutExtension();
      if (fileNameWithoutExt.endsWith("_test") || fileNameWithoutExt.endsWith("Test")) {
        return true;
      }

      // The RSpec-style name counts only when a PsiFile was supplied. The VirtualFile-only
      // overloads pass null, so they never accept a file through this branch.
      if (RSpecUtil.isFileWithRSpecTestFileName(file) && psiFile != null) return true;

      return checkTestPrefixConvention && fileNameWithoutExt.startsWith(TUNIT_TEST_FILE_PREFIX);
    }

    return false;
  }

  public static boolean isTestUnitSupportEnabled(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return isTestUnitSupportEnabled(module, sdk);
  }

  /**
   * On a Ruby 1.8 SDK minitest needs the gem attached. Any other SDK, or no SDK found, counts as
   * enabled.
   */
  public static boolean isMiniTestSupportEnabled(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk != null && RubySdkUtil.isRuby18(sdk)) {
      return isMiniTestGemAttached(module);
    }
    else {
      return true;
    }
  }

  /**
   * This is the reverse of the minitest rule: the test-unit gem is required on any known non-1.8
   * SDK. Ruby 1.8 and a null SDK count as enabled.
   */
  public static boolean isTestUnitSupportEnabled(Module module, Sdk sdk) {
    if (sdk != null && !RubySdkUtil.isRuby18(sdk)) {
      return isTestUnitGemAttached(module);
    }
    else {
      return true;
    }
  }

  /**
   * Looks up the test-unit gem by name and passes no Rails plugin names.
   */
  public static boolean isTestUnitGemAttached(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, TEST_UNIT_GEM_NAMES, ArrayUtilRt.EMPTY_STRING_ARRAY);
  }

  public static boolean isMiniTestGemAttached(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, MINI_TEST_GEM_NAMES, ArrayUtilRt.EMPTY_STRING_ARRAY);
  }

  /**
   * Finds the nearest enclosing `it`, `before` or `after` call. The group names are passed as the
   * third argument, opposite to the order used in getSimpleCoveringExampleGroupScope.
   */
  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrBeforeAfterScope(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement,
                                                                             MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES,
                                                                 MINITEST_GROUP_CALL_SHORT_NAMES);
  }

  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    RPossibleCall possibleCall = RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement,
                                                                                    MINITEST_GROUP_CALL_SHORT_NAMES,
                                                                                    MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES);
    // Only block calls are returned, so a covering `describe` written in another call form yields
    // null.
    if (possibleCall instanceof RBlockCall) {
      return (RBlockCall)possibleCall;
    }
    return null;
  }

}
