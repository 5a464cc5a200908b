// Stand-in for the host platform's com.intellij.ide.structureView.TextEditorBasedStructureViewModel.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A structure model of a file shown in an editor: its nodes are the file's elements of the suitable classes. */
public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final Editor myEditor;
  private final PsiFile myPsiFile;

  protected TextEditorBasedStructureViewModel(PsiFile psiFile) {
    this(null, psiFile);
  }

  protected TextEditorBasedStructureViewModel(Editor editor, PsiFile psiFile) {
    myEditor = editor;
    myPsiFile = psiFile;
  }

  protected PsiFile getPsiFile() {
    return myPsiFile;
  }

  public final Editor getEditor() {
    return myEditor;
  }

  /** The classes of the elements that make nodes of this tree. */
  protected Class[] getSuitableClasses() {
    return new Class[0];
  }

  protected boolean isSuitable(PsiElement element) {
    if (element == null) return false;
    for (Class suitable : getSuitableClasses()) {
      if (suitable.isInstance(element)) return true;
    }
    return false;
  }

  /** The element under the caret; the stand-in editor tells no caret position, so it is the file's root element. */
  @Override
  public Object getCurrentEditorElement() {
    StructureViewTreeElement root = getRoot();
    return root == null ? null : root.getValue();
  }
}
