// Stand-in for the host platform's com.intellij.ide.structureView.StructureViewModelBase.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** A structure model over a given root node. */
public class StructureViewModelBase extends TextEditorBasedStructureViewModel {
  private final StructureViewTreeElement myRoot;
  private Sorter[] mySorters = Sorter.EMPTY_ARRAY;
  private Class[] mySuitableClasses = new Class[0];

  public StructureViewModelBase(PsiFile psiFile, Editor editor, StructureViewTreeElement root) {
    super(editor, psiFile);
    myRoot = root;
  }

  public StructureViewModelBase(PsiFile psiFile, StructureViewTreeElement root) {
    this(psiFile, null, root);
  }

  @Override
  public StructureViewTreeElement getRoot() {
    return myRoot;
  }

  @Override
  public Sorter[] getSorters() {
    // Always empty in this stub, since nothing here sets mySorters; the platform class takes
    // sorters through withSorters.
    return mySorters;
  }

  @Override
  protected Class[] getSuitableClasses() {
    return mySuitableClasses;
  }
}
