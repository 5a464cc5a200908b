package org.jetbrains.plugins.ruby.testing.testunit;

import java.util.Arrays;
import java.util.List;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

/**
 * Recognizes test/unit and minitest test classes, test methods and minitest spec groups.
 */
public final class RTestUnitUtil {
  private static final String TEST_METHOD_PREFIX = "test";
  private static final List<FQN> UNIT_TEST_CASES = Arrays.asList(
    FQN.of("Test::Unit::TestCase"), FQN.of("ActiveSupport::TestCase"));
  /**
   * Both the Minitest and the MiniTest spellings are listed, because names are matched as written.
   */
  private static final List<FQN> MINITEST_TEST_CASES = Arrays.asList(
    FQN.of("Minitest::Test"), FQN.of("MiniTest::Test"), FQN.of("MiniTest::Unit::TestCase"),
    FQN.of("Minitest::Unit::TestCase"), FQN.of("Minitest::Spec"), FQN.of("MiniTest::Spec"));

  private RTestUnitUtil() {
  }

  private static boolean inheritsOneOf(@NotNull RClass rClass, @NotNull List<FQN> bases) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
    // A class without a symbol is treated as inheriting nothing.
    if (symbol == null) return false;
    for (FQN base : bases) {
      if (SymbolHierarchy.isInheritor(symbol, base, rClass)) return true;
    }
    return false;
  }

  /**
   * @return true for a class inheriting Test::Unit::TestCase (ActiveSupport::TestCase included)
   */
  public static boolean isUnitTestCaseDescendant(@NotNull RClass rClass) {
    return inheritsOneOf(rClass, UNIT_TEST_CASES);
  }

  /**
   * @return true for a class inheriting a minitest test case or spec
   */
  public static boolean isMiniTestCaseDescendant(@NotNull RClass rClass) {
    return inheritsOneOf(rClass, MINITEST_TEST_CASES);
  }

  /**
   * @return true for a test/unit or minitest test class, or for a class whose superclass' name is a test case's
   * ("... < TestCase") when the hierarchy can't be resolved; the file's name isn't checked
   */
  public static boolean isUnitTestCaseLikeClassWithoutFileNameCheck(@NotNull RClass rClass) {
    if (isUnitTestCaseDescendant(rClass) || isMiniTestCaseDescendant(rClass)) return true;
    FQN superClass = rClass.getSuperClassFQN();
    // A class with no superclass is never test-like here.
    if (superClass == null) return false;
    String name = superClass.getShortName();
    // Only the short name counts: "Foo::BaseTestCase" and "Minitest::Test" pass, but "Tests" does
    // not.
    return name.endsWith("TestCase") || name.equals("Test");
  }

  /**
   * @return true for a test class in a file named as tests are ("*_test.rb", "test_*.rb")
   */
  public static boolean isUnitTestCaseLikeClass(@NotNull RClass rClass) {
    PsiFile file = rClass.getContainingFile();
    // A file with no containing file or a non-test name fails before the class hierarchy is
    // consulted.
    return file != null && TestUnitUtil.isFileWithValidTestUnitFileName(file) && isUnitTestCaseLikeClassWithoutFileNameCheck(rClass);
  }

  /**
   * @return the class' qualified name, as the test runner reports it ("Admin::UserTest")
   */
  @Nullable
  public static String getSimpleTestClassQualifiedName(@Nullable RClass rClass) {
    return rClass != null ? rClass.getQualifiedName() : null;
  }

  public static boolean containsTestCaseLikeClasses(@Nullable RFile file) {
    if (file == null) return false;
    // Classes nested at any depth are checked, and the search stops at the first test-like one.
    for (RClass rClass : PsiTreeUtil.findChildrenOfType(file, RClass.class)) {
      if (isUnitTestCaseLikeClassWithoutFileNameCheck(rClass)) return true;
    }
    return false;
  }

  /**
   * @return true if a statement of the file itself is a minitest spec group ("describe Foo do ... end")
   */
  public static boolean containsToplevelMinitestExampleGroups(@Nullable RFile file) {
    if (file == null) return false;
    // Only the file's own statements are looked at, so a describe inside a module or class is not
    // counted.
    for (RPsiElement statement : file.getStatements()) {
      if (statement instanceof RPossibleCall && TestUnitUtil.isMiniTestExampleGroupCall((RPossibleCall)statement)) return true;
    }
    return false;
  }

  /**
   * @return true for an instance method whose name starts with "test"
   */
  public static boolean hasValidTestNameAndNotSingleton(@NotNull RMethod method) {
    String name = method.getName();
    // Singleton methods such as "def self.test_x" are excluded. The prefix is case-sensitive, so
    // "testing_helper" passes and "Test_foo" does not.
    return !(method instanceof RSingletonMethod) && name != null && name.startsWith(TEST_METHOD_PREFIX);
  }
}
