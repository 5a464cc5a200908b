// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinPsiElementBase.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.plugins.cucumber.psi.GherkinLanguage;
import org.jetbrains.plugins.cucumber.psi.GherkinPsiElement;

import java.util.ArrayList;
import java.util.List;

/** An element over a range [start, end) of its .feature file's text. */
public abstract class GherkinPsiElementBase extends PsiElementBase implements GherkinPsiElement {
  final GherkinFileImpl myFile;
  GherkinPsiElementBase myParent;
  final int myStart;
  int myEnd;
  final List<GherkinPsiElementBase> myChildren = new ArrayList<>();

  GherkinPsiElementBase(GherkinFileImpl file, int start, int end) {
    myFile = file;
    myStart = start;
    myEnd = end;
  }

  /** Adds a child and stretches this element and its parents over it. */
  void add(GherkinPsiElementBase child) {
    child.myParent = this;
    myChildren.add(child);
    stretch(child.myEnd);
  }

  void stretch(int end) {
    for (GherkinPsiElementBase e = this; e != null; e = e.myParent) {
      e.myEnd = Math.max(e.myEnd, end);
    }
  }

  <T> List<T> childrenOf(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (GherkinPsiElementBase child : myChildren) {
      if (type.isInstance(child)) result.add(type.cast(child));
    }
    return result;
  }

  <T> T childOf(Class<T> type) {
    List<T> all = childrenOf(type);
    return all.isEmpty() ? null : all.get(0);
  }

  public PsiElement getParent() {
    return myParent;
  }

  public PsiElement[] getChildren() {
    return myChildren.toArray(new PsiElement[0]);
  }

  public PsiElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  public PsiElement getLastChild() {
    return myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
  }

  public PsiElement getNextSibling() {
    return sibling(1);
  }

  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  private PsiElement sibling(int step) {
    if (myParent == null) return null;
    int i = myParent.myChildren.indexOf(this) + step;
    return i >= 0 && i < myParent.myChildren.size() ? myParent.myChildren.get(i) : null;
  }

  public PsiFile getContainingFile() {
    return myFile;
  }

  public Project getProject() {
    return myFile.getProject();
  }

  public Language getLanguage() {
    return GherkinLanguage.INSTANCE;
  }

  public String getText() {
    return myFile.getText().substring(myStart, myEnd);
  }

  public int getTextOffset() {
    return myStart;
  }

  public int getTextLength() {
    return myEnd - myStart;
  }

  /**
   * Always true in this stub, whereas platform PSI elements become invalid once their file is
   * reparsed or deleted.
   */
  public boolean isValid() {
    return true;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + myStart + "," + myEnd + ")";
  }

  public com.intellij.openapi.util.TextRange getTextRange() {
    return new com.intellij.openapi.util.TextRange(myStart, myEnd);
  }

  /** The deepest element over the offset, counted from this element's start. */
  public PsiElement findElementAt(int offset) {
    int at = myStart + offset;
    for (GherkinPsiElementBase child : myChildren) {
      if (child.myStart <= at && at < child.myEnd) {
        PsiElement deeper = child.findElementAt(at - child.myStart);
        return deeper != null ? deeper : child;
      }
    }
    return null;
  }
}
