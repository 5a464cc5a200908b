// Stand-in for the host platform's com.intellij.codeInsight.TargetElementUtil.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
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

  private static PsiFile file(Editor editor) {
    return editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
  }

  /** The reference at the editor's caret (or just before it), or null. */
  public static PsiReference findReference(Editor editor) {
    return findReference(editor, editor.getCaretModel().getOffset());
  }

  /** The reference at the offset (or just before it) in the file's trees: a template's code has a tree of its own. */
  public static PsiReference findReference(Editor editor, int offset) {
    PsiFile file = file(editor);
    if (file == null) return null;
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      PsiReference reference = referenceAt(root, offset);
      if (reference == null && offset > 0) reference = referenceAt(root, offset - 1);
      if (reference != null) return reference;
    }
    return null;
  }

  /** The reference of the leaf at the offset, or of its nearest parent that has one, whose range holds the offset. */
  private static PsiReference referenceAt(PsiFile file, int offset) {
    for (PsiElement element = file.findElementAt(offset); element != null && element != file; element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference != null && holds(reference, offset)) return reference;
      for (PsiReference each : element.getReferences()) {
        if (holds(each, offset)) return each;
      }
    }
    return null;
  }

  private static boolean holds(PsiReference reference, int offset) {
    return reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset()).containsOffset(offset);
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
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      PsiElement identifier = parent instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)parent).getNameIdentifier() : null;
      if (identifier != null && identifier.getTextRange().contains(element.getTextRange())) return parent;
    }
    return null;
  }

  /** The element at the caret: the target of the reference there, else the element named there. */
  public PsiElement findTargetElement(Editor editor, int flags) {
    // The LOOKUP_ITEM_ACCEPTED flag is ignored here; the platform's version also takes the
    // selected lookup item's element when it is set.
    int offset = editor.getCaretModel().getOffset();
    if ((flags & REFERENCED_ELEMENT_ACCEPTED) != 0) {
      PsiReference reference = findReference(editor, offset);
      if (reference != null) {
        PsiElement resolved = reference.resolve();
        if (resolved != null) return resolved;
      }
    }
    if ((flags & ELEMENT_NAME_ACCEPTED) != 0) {
      PsiFile file = file(editor);
      PsiElement leaf = file == null ? null : file.findElementAt(offset);
      if (leaf != null) return getNamedElement(leaf, 0);
    }
    return null;
  }
}
