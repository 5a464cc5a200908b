// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplate.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/** A template typed after an expression as ".key", which rewrites that expression. */
public abstract class PostfixTemplate {
  private final String myId;
  private final String myPresentableName;
  private final String myKey;
  private final String myExample;
  private final PostfixTemplateProvider myProvider;

  protected PostfixTemplate(String name, String example) {
    this(null, name, "." + name, example, null);
  }

  protected PostfixTemplate(String name, String key, String example) {
    this(null, name, key, example, null);
  }

  protected PostfixTemplate(String id, String name, String key, String example, PostfixTemplateProvider provider) {
    myId = id == null ? key : id;
    myPresentableName = name;
    myKey = key;
    myExample = example;
    myProvider = provider;
  }

  public String getId() {
    return myId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public String getKey() {
    return myKey;
  }

  public PostfixTemplateProvider getProvider() {
    return myProvider;
  }

  /**
   * This stub always returns true; the platform's template checks whether postfix templates, and
   * this template, are enabled in the user's settings.
   */
  public boolean isEnabled(PostfixTemplateProvider provider) {
    return true;
  }

  public abstract boolean isApplicable(PsiElement context, Document copyDocument, int newOffset);

  public abstract void expand(PsiElement context, Editor editor);
}
