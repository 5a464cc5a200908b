/*
 * Registers reference providers for gemset and option nodes. They apply only inside files named
 * .rbenv-gemsets or .ruby-gemset whose module uses an rbenv Ruby SDK. The file pattern is shared
 * by both element patterns, so the SDK check runs for each match.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.PsiFilePattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RbenvGemsetReferenceContributor extends PsiReferenceContributor {

  /**
   * Matches an element by looking up its module, then that module's Ruby SDK, and accepts it only
   * when the SDK is an rbenv one.
   */
  private static final PatternCondition<PsiElement> RBENV_SDK_PATTERN_CONDITION = new PatternCondition<PsiElement>("Sdk match") {

    @Override
    public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
      Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
      Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      return RbenvGemsetManager.isRbenvSdk(sdk);
    }
  };

  /** Filter for rbenv gemsets config file(s) */
  public static final PsiFilePattern.Capture<PsiFile> CONFIG_FILE =
      PlatformPatterns.psiFile().withName(".rbenv-gemsets", ".ruby-gemset").with(RBENV_SDK_PATTERN_CONDITION);

  /**
   * Gemset and local gemset nodes share one provider.
   */
  private static final PsiElementPattern.Capture<PsiElement> RBENV_GEMSET_PATTERN =
      PlatformPatterns.psiElement().andOr(
          PlatformPatterns.psiElement(RbenvGemsetTokenTypes.LOCAL_GEMSET),
          PlatformPatterns.psiElement(RbenvGemsetTokenTypes.GEMSET)
      ).inFile(CONFIG_FILE);

  /**
   * Option nodes get a separate provider.
   */
  private static final PsiElementPattern.Capture<PsiElement> RBENV_OPTION_PATTERN =
      PlatformPatterns.psiElement(RbenvGemsetTokenTypes.OPTION).inFile(CONFIG_FILE);

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Two providers are registered with non-overlapping patterns, so each node gets references
    // from only one of them.
    registrar.registerReferenceProvider(RBENV_GEMSET_PATTERN, RbenvGemsetReferenceProvider.getInstance());
    registrar.registerReferenceProvider(RBENV_OPTION_PATTERN, RbenvOptionReferenceProvider.getInstance());
  }
}
