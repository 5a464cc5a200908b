/*
 * Reports the name or alias argument of a FactoryBot model call as a declaration target when the
 * caret is on it. It does so only when that call sits inside a FactoryBot define block. This lets
 * the platform treat such arguments as declarations for rename and find usages.
 */
package org.jetbrains.plugins.ruby.factoryBot.pom;

import com.intellij.pom.PomDeclarationSearcher;
import com.intellij.pom.PomTarget;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotCallTypeProvider;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;

public final class RubyFactoryBotPomDeclarationSearcher extends PomDeclarationSearcher {
  @Override
  public void findDeclarationsAt(@NotNull PsiElement element, int offsetInElement, Consumer<PomTarget> consumer) {
    RPsiElement target = RubyPsiUtil.getCoveringRPsiElement(element);
    if (target == null) {
      return;
    }
    // An RFName is swapped for its parent, because the navigator expects the argument element
    // rather than its inner name node.
    if (target instanceof RFName && target.getParent() instanceof RPsiElement parent) {
      target = parent;
    }
    RCall call = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(target);
    // Model calls outside a define block are ignored, so similar-looking calls elsewhere produce
    // no target.
    if (call != null && RubyFactoryBotCallTypeProvider.isInFactoryBotDefineBlockCall(call)) {
      consumer.consume(target);
    }
  }
}
