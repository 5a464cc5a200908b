/*
 * Supplies the Ruby postfix templates to the IDE's postfix completion framework. It provides one
 * fixed set of template instances built when the provider is created, the characters that may
 * separate an expression from a template key, and expansion hooks that do nothing. A template is
 * offered by this provider only if it is listed in that set.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RubyPostfixTemplateProvider implements PostfixTemplateProvider {

  /**
   * The set is built once per provider and getTemplates returns it as is, so every completion
   * shares these instances. The not template appears twice, once with no argument and once
   * constructed with "!".
   */
  private final Set<PostfixTemplate> myTemplates = ContainerUtil.newHashSet(new RubyReturnPostfixTemplate(),
                                                              new RubyIfStatementPostfixTemplate(),
                                                              new RubyIfModPostfixTemplate(),
                                                              new RubyUnlessPrefixPostfixTemplate(),
                                                              new RubyWhilePostfixTemplate(),
                                                              new RubyNotPostfixTemplate(),
                                                              new RubyNotPostfixTemplate("!"),
                                                              new RubyVariablePostfixTemplate(),
                                                              new RubyPutsPostfixTemplate(),
                                                              new RubyParenthesizedPostfixTemplate(),
                                                              new RubyRaiseUnlessPostfixTemplate(),
                                                              new RubyDoubleBangPostfixTemplate(),
                                                              new RubyLoopPostfixTemplate(),
                                                              new RubyDefStatementPostfixTemplate(),
                                                              new RubySymbolPostfixTemplate(),
                                                              new RubySelfPostfixTemplate(),
                                                              new RubyCasePostfixTemplate(),
                                                              new RubyAttrAccessorPostfixTemplate(),
                                                              new RubyAttrReaderPostfixTemplate(),
                                                              new RubyAttrWriterPostfixTemplate(),
                                                              new RubyLambdaPostfixTemplate()
  );

  @NotNull
  @Override
  public Set<PostfixTemplate> getTemplates() {
    return myTemplates;
  }

  @Override
  public boolean isTerminalSymbol(char currentChar) {
    // A period or an exclamation mark are the only characters treated as the boundary between the
    // expression and the typed key.
    return currentChar == '.' || currentChar == '!';
  }

  @Override
  public void preExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  @Override
  public void afterExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  @NotNull
  @Override
  public PsiFile preCheck(@NotNull PsiFile copyFile, @NotNull Editor realEditor, int currentOffset) {
    // The copied file is handed back unchanged, so templates work on it without any preparation;
    // the pre- and post-expansion hooks above are likewise empty.
    return copyFile;
  }
}
