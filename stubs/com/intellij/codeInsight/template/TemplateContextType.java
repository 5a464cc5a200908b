// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateContextType.
package com.intellij.codeInsight.template;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;

/** A kind of place where live templates apply, such as the code of one language. */
public abstract class TemplateContextType {
  public static final ExtensionPointName<TemplateContextType> EP_NAME = ExtensionPointName.create("com.intellij.liveTemplateContext");

  private final String myContextId;
  private final String myPresentableName;
  private final Class<? extends TemplateContextType> myBaseContextType;

  protected TemplateContextType(String id, String presentableName) {
    this(id, presentableName, EverywhereContextType.class);
  }

  protected TemplateContextType(String id, String presentableName, Class<? extends TemplateContextType> baseContextType) {
    myContextId = id;
    myPresentableName = presentableName;
    myBaseContextType = baseContextType;
  }

  public String getContextId() {
    return myContextId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  /** The registered context type that this one is based on, whose setting a template takes when it has none for this one. */
  public TemplateContextType getBaseContextType() {
    for (TemplateContextType type : EP_NAME.getExtensionList()) {
      if (type.getClass() == myBaseContextType) return type;
    }
    return null;
  }

  public abstract boolean isInContext(PsiFile file, int offset);

  public SyntaxHighlighter createHighlighter() {
    return null;
  }
}
