/*
 * Turns a YamlKeyFakePsiElement into a usage target backed by its navigation element, so that
 * find-usages acts on the element behind it. Other elements get null, which leaves them to other
 * providers.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter;
import com.intellij.psi.PsiElement;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageTargetProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.YamlKeyFakePsiElement;

public class YamlFakeUsageTargetProvider implements UsageTargetProvider {

  @Override
  public UsageTarget[] getTargets(@NotNull PsiElement psiElement) {
    if (psiElement instanceof YamlKeyFakePsiElement) {
      return new UsageTarget[]{new PsiElement2UsageTargetAdapter(psiElement.getNavigationElement())};
    }
    return null;
  }

}
