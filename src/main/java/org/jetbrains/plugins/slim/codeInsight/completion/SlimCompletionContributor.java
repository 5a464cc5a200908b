/*
 * Offers Slim filter names in basic completion wherever the caret sits on an XML name token inside
 * a Slim file, even while indexes are being built.
 */
package org.jetbrains.plugins.slim.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.plugins.slim.psi.SlimFile;

public class SlimCompletionContributor extends CompletionContributor implements DumbAware {
  public SlimCompletionContributor() {
    // Each basic completion on a matching element asks the filter provider for its fixed list.
    extend(CompletionType.BASIC, onlyOnTagInParent(), new SlimFilterCompletionProvider());
  }

  /**
   * Matches elements of any type in the given set, but only when their containing file is a
   * SlimFile.
   */
  public static PsiElementPattern.Capture<PsiElement> inSlimFile(final TokenSet tokenSet) {
    return PlatformPatterns
      .psiElement()
      .withElementType(tokenSet)
      .inFile(PlatformPatterns.psiElement(SlimFile.class));
  }

  public static PsiElementPattern.Capture<PsiElement> onlyOnTagInParent() {
    // A set holding only XML_NAME restricts completion to tag and attribute names.
    return inSlimFile(TokenSet.create(new IElementType[]{XmlTokenType.XML_NAME}));
  }
}
