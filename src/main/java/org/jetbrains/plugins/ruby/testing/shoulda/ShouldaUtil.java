/*
 * Detects whether a module uses the Shoulda testing library and recognizes its call structure in
 * Ruby code: `should`/`should_not` examples, `context` groups and `setup`/`teardown` hooks.
 * Support detection first checks that the gem or plugin is enabled, then requires a marker module
 * whose name depends on whether the installed shoulda gem is version 3.0 or later. Example names
 * are built by going from a PSI element to its enclosing test class, gathering context arguments
 * and the example name through BddTestsUtil, and joining them as "<groups> should <example>".
 * findValidTestClosure works the other way: it collects the should calls of a class, including
 * those nested in context blocks, and compares each computed name with the one searched for.
 */
package org.jetbrains.plugins.ruby.testing.shoulda;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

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
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.BddTestsUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

/**
 * Only static helpers; the private constructor prevents instances.
 */
public class ShouldaUtil {
  @NonNls public static final String SHOULDA_OLD_GEM_NAME = "thoughtbot-shoulda";
  @NonNls public static final String SHOULDA_GEM_NAME = "shoulda";
  /**
   * Support counts as enabled for either gem name, so projects on the current or the older gem
   * name are both recognized.
   */
  @NonNls public static final String[] SHOULDA_GEM_NAMES = new String[]{SHOULDA_GEM_NAME, SHOULDA_OLD_GEM_NAME};
  @NonNls public static final String[] SHOULDA_PLUGIN_NAMES = new String[]{SHOULDA_GEM_NAME};
  @NonNls private static final String SHOULDA_CONTEXT_CLASS = "Shoulda::Context";
  @NonNls private static final String SHOULDA_CONTEXT_CLASS_3_0 = "Shoulda::Context::Context";


  private static final String[] TEST_CALLS_SHORT_NAMES = { "should", "should_not" };
  public static final String[] GROUP_CALLS_SHORT_NAMES = {  "context" };
  /**
   * Call names are matched by exact membership in these sets, so aliases or differently cased
   * names are not recognized.
   */
  @NonNls private static final Set<String> TEST_CALL_SHORT_NAMES_SET = ContainerUtil.set(TEST_CALLS_SHORT_NAMES);
  @NonNls private static final Set<String> GROUP_CALLS_SHORT_NAMES_SET = ContainerUtil.set(GROUP_CALLS_SHORT_NAMES);
  @NonNls private static final Set<String> SETUP_TEARDOWN_CALLS_SHORT_NAMES_SET =
    ContainerUtil.set("setup", "teardown");

  /**
   * Filled by the static block below, which runs after the two sets above because static
   * initializers execute in textual order.
   */
  public static final Set<String> TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES = new HashSet<String>();

  static {
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.addAll(TEST_CALL_SHORT_NAMES_SET);
    TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES.addAll(SETUP_TEARDOWN_CALLS_SHORT_NAMES_SET);
  }

  public static final String SHOULDA_MACROS_METHOD_PREFIX = "should_";
	
  public static final String SHOULDA_ASSERTIONS_MODULE = "Assertions";

  public static final String SHOULDA_MATCHERS_MODULE = "Matchers";

  /**
   * findValidTestClosure strips this prefix, together with a trailing '.', when the caller
   * searches for a name without them.
   */
  private static final String  SHOULDA_TEST_NAME_PREFIX = "test: ";

  private ShouldaUtil() {}

  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    // Context names are the target set and example/hook names the second set; a match that is not
    // a block call yields null.
    final RPossibleCall possibleCall = RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, GROUP_CALLS_SHORT_NAMES_SET,
                                                                                          TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES);
    if (possibleCall instanceof RBlockCall) {
      return (RBlockCall) possibleCall;
    }
    return null;
  }

  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrSetupTeardownScope(@NotNull PsiElement psiElement) {
    // Same lookup with the sets swapped, and the result may be any call, not only one with a
    // block.
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES,
                                                              GROUP_CALLS_SHORT_NAMES_SET);
  }

  public static boolean isProbablyInCoveringTestScopeRegion(@NotNull PsiElement psiElement) {
    // Only should/should_not count here, and no extra filter set is passed.
    return RubyPsiInterpreter.isInCallScope(psiElement, TEST_CALL_SHORT_NAMES_SET, null);
  }

  public static boolean isShouldaTestFile(@Nullable VirtualFile file, @Nullable Module module) {
    // A file failing the name check returns false without consulting the module at all.
    if (!TestUnitUtil.isFileWithValidTestUnitFileName(file)) {
      return false;
    }
    return isShouldaSupportLoaded(module);
  }

  public static boolean isShouldaSupportLoaded(@Nullable Module module) {
    // A null module or disabled support gives false; otherwise the version-dependent marker module
    // must resolve as a constant in the project.
    if (module != null && isShouldaSupportEnabled(module)) {
      return SymbolUtil.findConstantByFQN(module.getProject(), Type.MODULE, getMarkerClass(module), null) != null;
    }
    return false;
  }

  @NotNull
  private static String getMarkerClass(@NotNull Module module) {
    // For example version "3.1" compares at least "3.0" and selects the newer marker, while "2.11"
    // or a missing gem falls back to "Shoulda::ClassMethods".
    GemInfo gemInfo = GemSearchUtil.findGemEx(module, SHOULDA_GEM_NAME);
    //gem version 3.0 changed markers
    if (gemInfo != null && VersionComparatorUtil.compare(gemInfo.getVersion(), "3.0") >= 0) {
      return "Shoulda::Context::ClassMethods";
    }
    return "Shoulda::ClassMethods";
  }

  @NotNull
  public static String getShouldContextClass(@Nullable Module module) {
    if (module != null) {
      GemInfo gemInfo = GemSearchUtil.findGemEx(module, SHOULDA_GEM_NAME);
      // Same 3.0 threshold as getMarkerClass; a null module or an absent gem keeps the pre-3.0
      // class name.
      if (gemInfo != null && VersionComparatorUtil.compare(gemInfo.getVersion(), "3.0") >= 0) {
        return SHOULDA_CONTEXT_CLASS_3_0;
      }
    }
    return SHOULDA_CONTEXT_CLASS;
  }

  public static boolean isExampleCall(@NotNull RPossibleCall call) {
    // A call with no command name never matches.
    String name = call.getCommand();
    return name != null && TEST_CALL_SHORT_NAMES_SET.contains(name);
  }

  public static boolean isExampleGroupCall(@NotNull RPossibleCall call) {
    String name = call.getCommand();
    return name != null && GROUP_CALLS_SHORT_NAMES_SET.contains(name);
  }

  public static boolean isContextBeforeAfterCall(@NotNull RPossibleCall call) {
    String name = call.getCommand();
    return name != null && SETUP_TEARDOWN_CALLS_SHORT_NAMES_SET.contains(name);
  }

  /**
   * Returns GemUtil.isGemOrRailsPluginSupportEnabled( module, SHOULDA_GEM_NAMES, SHOULDA_PLUGIN_NAMES
   *
   * @param module module to check
   * @return result
   */
  public static boolean isShouldaSupportEnabled(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, SHOULDA_GEM_NAMES, SHOULDA_PLUGIN_NAMES);
   }

  @Nullable
  public static String determineCurrentExampleName(@NotNull PsiElement psiElement) {
    return determineCurrentExampleName(psiElement, false);
  }

  @Nullable
  public static String determineCurrentExampleTUnitName(@NotNull PsiElement psiElement) {
    return determineCurrentExampleName(psiElement, true);
  }

  @Nullable
  private static String determineCurrentExampleName(@NotNull PsiElement psiElement, boolean isForTestUnit) {
    // An element outside any class yields null, as does a class for which no test class name can
    // be determined.
    RContainer containerForElement = RubyPsiUtil.getParentContainerOrSelf(psiElement);
    RClass upperClass = containerForElement != null ? RubyPsiUtil.getContainingUpperRClass(containerForElement) : null;
    if (upperClass == null) {
      return null;
    }
    final String className = RTestUnitUtil.getSimpleTestClassQualifiedName(upperClass);
    if (className == null) {
      return null;
    }
    // With no context parts the group name falls back to the class name with every "Test" removed,
    // e.g. "UserTest" gives "User"; otherwise the parts, stored innermost first, are joined
    // outermost first.
    BddTestsUtil.GroupNameBuilder groupNameBuilder = new BddTestsUtil.GroupNameBuilder(GROUP_CALLS_SHORT_NAMES) {
      @Override
      @NotNull
      public String getFullGroupName() {
        String fullName = "";
        List<? extends RPsiElement> partsInReversedOrder = getPartsInReversedOrder();
        int size = partsInReversedOrder.size();
        if (size == 0) {
          fullName = className.replaceAll("Test", "");
        } else {
          // For reversed parts ["when empty", "a stack"] this builds "a stack when empty"; a null
          // argument text becomes "" and the trim drops the extra space it leaves.
          for (int j = size - 1; j >= 0; j--) {
            String text = getArgText(partsInReversedOrder.get(j));
            fullName = (fullName + ' ' + StringUtil.notNullize(text)).trim();
          }
        }
        return fullName;
      }
    };
    BddTestsUtil.ExampleNameBuilder exampleNameBuilder = new BddTestsUtil.ExampleNameBuilder(TEST_CALLS_SHORT_NAMES);

    // The builders are filled as a side effect; a name is produced only when gathering succeeds
    // and an example name was found.
    final boolean success = BddTestsUtil.gatherGroupsAndExampleNames(psiElement, groupNameBuilder, exampleNameBuilder);
    final String exampleShortName = exampleNameBuilder.getExampleShortName();
    if (success && exampleShortName != null) {
      // The Test::Unit variant keeps surrounding whitespace, the other trims both parts, e.g.
      // group "User" and example "be valid" give "User should be valid".
      if (isForTestUnit) {
        return groupNameBuilder.getFullGroupName() + " should " + exampleShortName;
      } else {
        return groupNameBuilder.getFullGroupName().trim() + " should " + exampleShortName.trim();
      }
    }
    return null;
  }

  /*
   This method doesn't check if test class is shoulda test class. It only checks test should closure names.
  */
  @Nullable
  public static RPsiElement findValidTestClosure(@NotNull String name, @NotNull RClass rClass, final boolean isTUnitNameWithPrefix) {
    // Includes should calls nested in context blocks at any depth, in source order.
    List<RPsiElement> testClosures = collectAllShouldClosuresFrom(rClass);
    for (RPsiElement testClosure : testClosures) {
      // Always uses the Test::Unit form of the name, since that is what the prefix stripping below
      // expects.
      String testName = ShouldaUtil.determineCurrentExampleName(testClosure, true);

      // strip the "test: " prefix and the trailing '.' unless the searched name keeps them
      if (!isTUnitNameWithPrefix && testName != null
          && testName.startsWith(SHOULDA_TEST_NAME_PREFIX) && testName.charAt(testName.length() - 1) == '.') {
        // For example "test: User should be valid." becomes "User should be valid".
        testName = testName.substring(SHOULDA_TEST_NAME_PREFIX.length(), testName.length() - 1);
      }

      // The first match in source order wins; a null computed name never equals the non-null
      // searched name.
      if (name.equals(testName)) {
        return testClosure;
      }
    }
    return null;
  }

  @NotNull
  private static List<RPsiElement> collectAllShouldClosuresFrom(@NotNull RClass rClass) {
    List<RPsiElement> testClosureBlocks = new ArrayList<RPsiElement>();
    ShouldaUtil.collectAllTestShouldFrom(rClass.getCompoundStatement(), testClosureBlocks);
    // An empty result is returned as the shared empty list rather than the fresh one.
    return testClosureBlocks.size() > 0? testClosureBlocks : Collections.<RPsiElement>emptyList();
  }

  private static void collectAllTestShouldFrom(RCompoundStatement compoundStatement,
                                               List<RPsiElement> exampleLikeElements) {
    // A class without a body, or a context block without statements, contributes nothing.
    if (compoundStatement == null) return;
    List<RPsiElement> statements = compoundStatement.getStatements();
    for (RPsiElement statement : statements) {
      if (statement instanceof RPossibleCall) {
        RPossibleCall possibleCall = (RPossibleCall) statement;
        // Should calls are collected whether or not they have a block, but their bodies are not
        // searched; setup/teardown and other statements are skipped.
        if (ShouldaUtil.isExampleCall(possibleCall)) {
          exampleLikeElements.add(statement);
        }
        else if ((possibleCall instanceof RBlockCall) && ShouldaUtil.isExampleGroupCall(possibleCall)) {
          // Only context calls with a block are descended into, so nested contexts are handled by
          // recursion.
          RCompoundStatement contextStatement = ((RBlockCall)possibleCall).getBlock().getCompoundStatement();
          ShouldaUtil.collectAllTestShouldFrom(contextStatement, exampleLikeElements);
        }
      }
    }
  }
}
