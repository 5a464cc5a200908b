// Stand-in for the host platform's com.intellij.codeInsight.TargetElementUtil.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

/** Finds the element that an action at the caret works on: the one referenced, or the one named there. */
public class TargetElementUtil {
  public static final int REFERENCED_ELEMENT_ACCEPTED = 0x01;
  public static final int ELEMENT_NAME_ACCEPTED = 0x02;
  public static final int LOOKUP_ITEM_ACCEPTED = 0x08;

  private static final ExtensionPointName<Object> EVALUATORS = ExtensionPointName.create("com.intellij.targetElementEvaluator");

  public static TargetElementUtil getInstance() {
    return ApplicationManager.getApplication().getService(TargetElementUtil.class);
  }

  public int getAllAccepted() {
    return REFERENCED_ELEMENT_ACCEPTED | ELEMENT_NAME_ACCEPTED | LOOKUP_ITEM_ACCEPTED;
  }

  /** The reference at the editor's caret (or just before it), or null. */
  public static PsiReference findReference(Editor editor) {
    return findReference(editor, HostCalls.caretOffset(editor));
  }

  public static PsiReference findReference(Editor editor, int offset) {
    Object file = HostCalls.psiFile(editor);
    if (file == null) return null;
    Object reference = HostCalls.call(file, "findReferenceAt", offset);
    if (reference == null && offset > 0) reference = HostCalls.call(file, "findReferenceAt", offset - 1);
    return (PsiReference)reference;
  }

  /** The named element whose name the element is: asked of the registered evaluators, else its named parent. */
  public PsiElement getNamedElement(PsiElement element, int offsetInElement) {
    if (element == null) return null;
    for (Object evaluator : EVALUATORS.getExtensionList()) {
      if (evaluator instanceof TargetElementEvaluatorEx2) {
        PsiElement named = ((TargetElementEvaluatorEx2)evaluator).getNamedElement(element);
        if (named != null) return named;
      }
    }
    Object parent = HostCalls.call(element, "getParent");
    if (parent != null && hasMethod(parent, "getNameIdentifier") && HostCalls.call(parent, "getNameIdentifier") == element) {
      return (PsiElement)parent;
    }
    return null;
  }

  /** The element at the caret: the target of the reference there, else the element named there. */
  public PsiElement findTargetElement(Editor editor, int flags) {
    int offset = HostCalls.caretOffset(editor);
    if ((flags & REFERENCED_ELEMENT_ACCEPTED) != 0) {
      PsiReference reference = findReference(editor, offset);
      if (reference != null) {
        Object resolved = HostCalls.call(reference, "resolve");
        if (resolved != null) return (PsiElement)resolved;
      }
    }
    if ((flags & ELEMENT_NAME_ACCEPTED) != 0) {
      Object file = HostCalls.psiFile(editor);
      Object leaf = file == null ? null : HostCalls.call(file, "findElementAt", offset);
      if (leaf instanceof PsiElement) return getNamedElement((PsiElement)leaf, 0);
    }
    return null;
  }

  private static boolean hasMethod(Object target, String name) {
    for (java.lang.reflect.Method method : target.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == 0) return true;
    }
    return false;
  }
}
