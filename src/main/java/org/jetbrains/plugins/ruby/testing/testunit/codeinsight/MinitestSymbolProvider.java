/*
 * Supplies Minitest-specific context to Ruby symbol resolution. It applies only to elements in
 * files with a valid Minitest file name, and only when Minitest support is enabled for their
 * module or no module is found. Example and before/after blocks get instance-private access,
 * example-group blocks get class-private access, and Rails 4.0+ ActiveSupport closure blocks
 * inside a Minitest test case class get instance-private access. Inside example or group blocks
 * that are not in a user-written class, the self scope is the spec base class, found by FQN. Under
 * the Rails unit tests root, MiniTest::Spec::Rails is preferred; otherwise Minitest::Spec is
 * tried, then MiniTest::Spec.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public final class MinitestSymbolProvider extends RubySymbolProviderBase {

  /**
   * MiniTest::Spec FQN.
   */
  private static final String DEFAULT_EXAMPLE_GROUP_CLASS_FQN = "MiniTest::Spec";

  /**
   * Tried before the older MiniTest spelling in createDefaultExampleGroupContext.
   */
  private static final String DEFAULT_5_0_EXAMPLE_GROUP_CLASS_FQN = "Minitest::Spec";

  /**
   * Example group class preferred for files under the Rails unit tests root.
   */
  private static final String DEFAULT_RAILS_EXAMPLE_GROUP_CLASS_FQN = "MiniTest::Spec::Rails";

  /**
   * 1) MiniTest::Spec example and before/after blocks give instance context, example group blocks give class context.
   * 2) In Rails 4.0+ ActiveSupport closure blocks inside a MiniTest test case class, the context is instance context.
   */
  @Override
  public Context getAccessContext(@NotNull final PsiElement element) {
    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    // Returns null, meaning no context from this provider, for non-Ruby elements and for elements
    // outside Minitest files.
    if (rPsiElement == null || !shouldUseMiniTestSupportFor(rPsiElement)) {
      return null;
    }

    // Checked before the example-group test so that an example nested inside a describe block gets
    // instance context rather than class context.
    if (TestUnitUtil.getSimpleCoveringExampleOrBeforeAfterScope(element) != null) {
      return Context.INSTANCE_PRIVATE;
    }
    if (TestUnitUtil.getSimpleCoveringExampleGroupScope(element) != null) {
      return Context.CLASS_PRIVATE;
    }

    // Let us check for a potential ActiveSupport closure block situation:
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (RailsUtil.isRails40OrHigher(module) && TestUnitUtil.isInActiveSupportTestClosureBlock(element)) {
      final RClass rClass = RubyPsiUtil.getContainingRClass(element);
      // A closure block that sits outside any class gives no context.
      if (rClass == null) {
        return null;
      }
      if (RTestUnitUtil.isMiniTestCaseDescendant(rClass)) {
        return Context.INSTANCE_PRIVATE;
      }
    }

    return null;
  }

  @Override
  public Symbol getSymbolScope(@NotNull final PsiElement element) {
    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    if (rPsiElement == null || !shouldUseMiniTestSupportFor(rPsiElement)) {
      return null;
    }

    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rPsiElement);
    // Holds because shouldUseMiniTestSupportFor returns true only when the virtual file is
    // non-null.
    assert file != null;

    // See whether we're within an example or a before/after block.
    RPossibleCall simpleCallBlockScope = TestUnitUtil.getSimpleCoveringExampleOrBeforeAfterScope(element);
    // Both block kinds lead to the same example-group scope; the checks only decide whether this
    // provider applies at all.
    if(simpleCallBlockScope != null) {
      return findCorrespondingExampleGroup(file, rPsiElement);
    }

    // See whether we're within an example group block.
    RBlockCall simpleBlockScope = TestUnitUtil.getSimpleCoveringExampleGroupScope(element);
    if(simpleBlockScope != null) {
      return findCorrespondingExampleGroup(file, rPsiElement);
    }

    return null;
  }

  /**
   * Returns null inside a class the user wrote, since that class is then the scope. For files
   * under the Rails unit tests root it prefers MiniTest::Spec::Rails and falls back to the default
   * spec class when that is not found.
   */
  @Nullable
  private static Symbol findCorrespondingExampleGroup(@NotNull final VirtualFile file, @NotNull final RPsiElement rPsiElement) {
    final Project project = rPsiElement.getProject();

    // No results if we act within an explicitly-defined class by the user.
    RClass rClass = RubyPsiUtil.getContainingRClass(rPsiElement);
    if(rClass != null) {
      return null;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(rPsiElement);
    // With no module, or a module that is not a Rails app, utestRoot stays null and the default
    // spec class is used.
    final RailsApp railsApp = module != null ? RailsApp.fromModule(module) : null;
    VirtualFile utestRoot = railsApp != null ? railsApp.getUTestsRoot() : null;
    if (utestRoot != null && VfsUtilCore.isAncestor(utestRoot, file, false)) {
      // That's a file belonging to the unit tests root of the Rails project.
      final Symbol symbol = createRailsDefaultExampleGroupContext(project, rPsiElement);
      return symbol != null ? symbol : createDefaultExampleGroupContext(project, rPsiElement);
    }

    return createDefaultExampleGroupContext(project, rPsiElement);
  }

  /**
   * An element with no module is not blocked by the support setting; only the file-name test
   * decides in that case. A null virtual file always gives false.
   */
  public static boolean shouldUseMiniTestSupportFor(@NotNull final RPsiElement rPsiElement) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(rPsiElement);
    if (module != null && !TestUnitUtil.isMiniTestSupportEnabled(module)) {
      return false;
    }

    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rPsiElement);
    if (file != null && TestUnitUtil.isFileWithValidMiniTestFileName(file)) {
      return true;
    }
    return false;
  }

  /**
   * Looks up the Rails example group class.
   */
  @Nullable
  public static Symbol createRailsDefaultExampleGroupContext(@NotNull final Project project, @Nullable final PsiElement invocationPoint) {
    // Returns null when MiniTest::Spec::Rails does not resolve in the project.
    return SymbolUtil.findConstantByFQN(project, Type.CLASS, FQN.of(DEFAULT_RAILS_EXAMPLE_GROUP_CLASS_FQN), invocationPoint);
  }

  /**
   * Tries Minitest::Spec first and then MiniTest::Spec, returning null when neither resolves.
   */
  @Nullable
  public static Symbol createDefaultExampleGroupContext(@NotNull final Project project, @Nullable final PsiElement invocationPoint) {
    Symbol symbol = SymbolUtil.findConstantByFQN(project, Type.CLASS, FQN.of(DEFAULT_5_0_EXAMPLE_GROUP_CLASS_FQN), invocationPoint);
    if (symbol != null) {
      return symbol;
    }
    return SymbolUtil.findConstantByFQN(project, Type.CLASS, FQN.of(DEFAULT_EXAMPLE_GROUP_CLASS_FQN), invocationPoint);
  }
}
