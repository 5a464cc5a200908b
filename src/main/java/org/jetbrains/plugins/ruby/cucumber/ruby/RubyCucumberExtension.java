/*
 * Plugs Ruby into the Cucumber support by telling it which files hold step definitions, how to
 * name a step and which Ruby calls define steps. getAllStepDefinitions reads step definition calls
 * from RubyCucumberCallIndex and wraps each one according to the call data attached to it.
 * loadStepsFor and getStepDefinitionContainers are built on that list, and
 * getStepDefinitionContainers then keeps only the files that isWritableStepLikeFile accepts.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.cucumber.ruby.steps.RubyStep3Definition;
import org.jetbrains.plugins.ruby.cucumber.ruby.steps.RubyStepDefinition;
import org.jetbrains.plugins.ruby.cucumber.ruby.steps.RubyStepDefinitionCreator;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyCucumberExtension extends AbstractCucumberExtension {


  /**
   * Accepts any Ruby file whose parent is a directory, whatever its name or folder.
   */
  public boolean isStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent) {
    return parent instanceof PsiDirectory && (child instanceof RFile);
  }

  /**
   * Narrows isStepLikeFile to files inside some module of the project, counting both its sources
   * and tests and its content roots. A Ruby file that is reached only through a library, such as
   * an installed gem, matches no module and gives false.
   */
  @Override
  public boolean isWritableStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent) {
    if (!isStepLikeFile(child, parent)) return false;
    final Module[] modules = ModuleManager.getInstance(child.getProject()).getModules();
    for (Module m : modules) {
      GlobalSearchScope scope = m.getModuleScope(true).uniteWith(m.getModuleContentScope());
      if (scope.accept(child.getContainingFile().getVirtualFile())) return true;
    }
    return false;
  }

  @NotNull
  public BDDFrameworkType getStepFileType() {
    return new BDDFrameworkType(RubyFileType.RUBY);
  }

  @NotNull
  public StepDefinitionCreator getStepDefinitionCreator() {
    return new RubyStepDefinitionCreator();
  }

  @Override
  @Nullable
  public String getStepName(@NotNull PsiElement step) {
    // For a Ruby argument list, the enclosing step call is found and its first argument, the step
    // pattern, is turned into the name. If no step call encloses the list, the result is null.
    if (step instanceof RListOfExpressions) {
      final RCall stepCall = CucumberUtil.getStepInvocation(step);
      if (stepCall == null) return null;
      final PsiElement parameter = stepCall.getArguments().get(0);
      return CucumberUtil.getStepNameFromStepCall(parameter);
    } else {
      return super.getStepName(step);
    }
  }

  /**
   * Searches the module together with its dependencies and libraries, tests included, plus the
   * content of those modules. Calls with no RubyCucumberCallData are skipped. A call whose pattern
   * is a regex becomes a RubyStepDefinition and any other call becomes a RubyStep3Definition. The
   * list follows index order, and every call runs a fresh index search.
   */
  public static List<AbstractStepDefinition> getAllStepDefinitions(@NotNull final Module module) {
    final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, true).uniteWith(
      module.getModuleContentWithDependenciesScope());

    final List<RCall> stepDefinitionList = new ArrayList<>(RubyCucumberCallIndex.findAll(module.getProject(), scope));

    final ArrayList<AbstractStepDefinition> result = new ArrayList<>();
    for (RCall call : stepDefinitionList) {
      final Object callData = call.getData();
      if (!(callData instanceof RubyCucumberCallData)) {
        continue;
      }
      RubyStepDefinition stepDefinition;
      if (((RubyCucumberCallData)callData).isRegex()) {
         stepDefinition = new RubyStepDefinition(call);
      } else {
        stepDefinition = new RubyStep3Definition(call);
      }
      result.add(stepDefinition);
    }
    return result;
  }

  @Override
  public List<AbstractStepDefinition> loadStepsFor(@Nullable PsiFile featureFile, @NotNull Module module) {
    return getAllStepDefinitions(module);
  }

  @Override
  public Collection<? extends PsiFile> getStepDefinitionContainers(@NotNull GherkinFile file) {

    // A feature file that belongs to no module has no step containers.
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) {
      return Collections.emptySet();
    }
    final List<AbstractStepDefinition> stepDefs = loadStepsFor(file, module);

    // A set, so a file that holds several step definitions is listed only once.
    final Set<PsiFile> result = new HashSet<>();
    for (AbstractStepDefinition stepDef : stepDefs) {
      final PsiElement stepDefElement = stepDef.getElement();
      if (stepDefElement != null) {
        final PsiFile psiFile = stepDefElement.getContainingFile();
        // Library files are dropped here, so the result holds only files inside the project's
        // modules.
        if (isWritableStepLikeFile(psiFile, psiFile.getParent())) {
          result.add(psiFile);
        }
      }
    }
    return result;
  }

  @Override
  public boolean isGherkin6Supported(@NotNull final Module module) {
    // With no cucumber gem in the module, Gherkin 6 is reported as unsupported.
    final GemInfo cucumberGemInfo = GemManager.findGem(module, "cucumber");
    if (cucumberGemInfo != null) {
      // The threshold comes first, so a result of zero or less means the gem version is at or
      // above "4.0.0.a". For example, gem version "5.1.0" gives a negative value and returns true,
      // while "3.1.2" gives a positive value and returns false.
      final int result = VersionComparatorUtil.compare("4.0.0.a", cucumberGemInfo.getVersion());
      return result <= 0;
    }
    return false;
  }
}
