/*
 * Lets the IDE's Find Usages action accept a Ruby PSI element only when the navigator resolves it
 * to a model call through that call's name or alias argument. It then labels the element with that
 * call's command text.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.RubyWordsScanner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotFindUsagesProvider implements FindUsagesProvider {

  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement element) {
    // The element must be a Ruby PSI element and also the name or alias argument of a model call;
    // every other element is rejected.
    return element instanceof RPsiElement && RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element) != null;
  }

  @NotNull
  @Override
  public String getHelpId(@NotNull PsiElement element) {
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    if (canFindUsagesFor(element)) {
      final RCall call = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element);
      // canFindUsagesFor has already shown this lookup is non-null, so notNull only asserts it.
      return ObjectUtils.notNull(call).getCommand();
    }
    // Elements that are not a model's name or alias get an empty type string.
    return "";
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    // No descriptive name or node text is supplied; both this method and getNodeText return empty
    // strings.
    return "";
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return "";
  }

  @Override
  public @NotNull WordsScanner getWordsScanner() {
    // Builds the word index for usage search with the Ruby scanner, so identifiers are split as in
    // Ruby files.
    return new RubyWordsScanner();
  }
}
