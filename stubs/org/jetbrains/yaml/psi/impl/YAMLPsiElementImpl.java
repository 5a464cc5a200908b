// Stand-in for the YAML plug-in: the common base of its tree's elements.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * An element over a range [start, end) of its file's text. The file re-reads its text after each
 * change; elements outside the change keep their identity, the others stop being valid.
 */
public abstract class YAMLPsiElementImpl extends PsiElementBase implements YAMLPsiElement {
  YAMLFileImpl myFile;
  PsiElement myParent;
  int myStart;
  int myEnd;
  final List<YAMLPsiElementImpl> myChildren = new ArrayList<>();
  boolean myValid = true;

  YAMLPsiElementImpl(YAMLFileImpl file, int start, int end) {
    myFile = file;
    myStart = start;
    myEnd = end;
  }

  void add(YAMLPsiElementImpl child) {
    child.myParent = this;
    myChildren.add(child);
  }

  /** Takes the place of an element of a newly read tree that stands for the same text. */
  void adopt(YAMLPsiElementImpl fresh) {
    myStart = fresh.myStart;
    myEnd = fresh.myEnd;
    myParent = fresh.myParent;
    myChildren.clear();
    for (YAMLPsiElementImpl child : fresh.myChildren) {
      child.myParent = this;
      myChildren.add(child);
    }
    if (myParent instanceof YAMLPsiElementImpl) {
      List<YAMLPsiElementImpl> siblings = ((YAMLPsiElementImpl)myParent).myChildren;
      siblings.set(siblings.indexOf(fresh), this);
    }
    myValid = true;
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
    if (!(myParent instanceof YAMLPsiElementImpl)) return null;
    List<YAMLPsiElementImpl> siblings = ((YAMLPsiElementImpl)myParent).myChildren;
    int i = siblings.indexOf(this) + step;
    return i >= 0 && i < siblings.size() ? siblings.get(i) : null;
  }

  public PsiFile getContainingFile() {
    return myFile;
  }

  public Project getProject() {
    return myFile.getProject();
  }

  public Language getLanguage() {
    return YAMLLanguage.INSTANCE;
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

  public boolean isValid() {
    return myValid && myFile.myValid;
  }

  /** Removes the element's text from its file; the file's tree is read again. */
  public void delete() {
    myFile.replaceText(myStart, myEnd, "");
  }

  public Icon getIcon(int flags) {
    return null;
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof YamlPsiElementVisitor) {
      accept((YamlPsiElementVisitor)visitor);
    }
    else if (this instanceof PsiFile) {
      visitor.visitFile((PsiFile)this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  abstract void accept(YamlPsiElementVisitor visitor);

  public void acceptChildren(PsiElementVisitor visitor) {
    for (YAMLPsiElementImpl child : new ArrayList<>(myChildren)) {
      child.accept(visitor);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + myStart + "," + myEnd + ")";
  }
}
