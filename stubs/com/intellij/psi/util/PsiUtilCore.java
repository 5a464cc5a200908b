// Stand-in for the host platform's com.intellij.psi.util.PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;

import java.util.Collection;

/** Small helpers over PSI elements. */
public class PsiUtilCore {
  /** Stands for "no element" where null means something else. */
  public static final PsiElement NULL_PSI_ELEMENT = new PsiElementBase() {
    @Override
    public PsiElement getParent() {
      return null;
    }

    @Override
    public PsiElement[] getChildren() {
      return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public String toString() {
      return "NULL_PSI_ELEMENT";
    }
  };

  public static IElementType getElementType(ASTNode node) {
    return node == null ? null : node.getElementType();
  }

  public static IElementType getElementType(PsiElement element) {
    if (element == null) return null;
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null || !element.isValid()) return null;
    if (element instanceof com.intellij.psi.PsiFileSystemItem item) return item.getVirtualFile();
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null ? virtualFile : file.getOriginalFile().getVirtualFile();
  }

  public static PsiElement getElementAtOffset(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return element != null ? element : file;
  }

  /** The language of the innermost tree at the offset among the file's roots. */
  public static Language getLanguageAtOffset(PsiFile file, int offset) {
    // Unlike the platform, which steps back from whitespace at the offset to the token before it,
    // this stub takes whatever element sits at the offset.
    PsiElement element = file.getViewProvider().findElementAt(offset);
    if (element == null) return file.getLanguage();
    return findLanguageFromElement(element);
  }

  public static Language findLanguageFromElement(PsiElement element) {
    if (!(element instanceof PsiFile) && element.getFirstChild() == null) {
      PsiElement parent = element.getParent();
      if (parent != null) return parent.getLanguage();
    }
    return element.getLanguage();
  }

  /** The file of the template language when the element's file is one of a template's roots. */
  public static PsiFile getTemplateLanguageFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    if (file.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      return file.getViewProvider().getPsi(file.getViewProvider().getBaseLanguage());
    }
    return file;
  }

  /** The element in the original file at the same place as the element of a copy. */
  public static <T extends PsiElement> T getOriginalElement(T element, Class<? extends T> elementClass) {
    PsiFile file = element.getContainingFile();
    PsiFile original = file == null ? null : file.getOriginalFile();
    if (original == null || original == file) return element;
    PsiElement leaf = original.findElementAt(element.getTextRange().getStartOffset());
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (elementClass.isInstance(e) && e.getTextRange().getStartOffset() == element.getTextRange().getStartOffset() &&
          e.getTextLength() == element.getTextLength()) {
        return elementClass.cast(e);
      }
    }
    return element;
  }

  public static boolean hasErrorElementChild(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiErrorElement) return true;
    }
    return false;
  }

  public static PsiElement[] toPsiElementArray(Collection<? extends PsiElement> collection) {
    return collection.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** Orders elements by their file (by path) and then by their offset in it. */
  public static int compareElementsByPosition(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return 0;
    if (element1 == null) return -1;
    if (element2 == null) return 1;
    PsiFile file1 = element1.getContainingFile();
    PsiFile file2 = element2.getContainingFile();
    if (file1 != file2) {
      VirtualFile vFile1 = file1 == null ? null : file1.getVirtualFile();
      VirtualFile vFile2 = file2 == null ? null : file2.getVirtualFile();
      String path1 = vFile1 != null ? vFile1.getPath() : file1 != null ? file1.getName() : "";
      String path2 = vFile2 != null ? vFile2.getPath() : file2 != null ? file2.getName() : "";
      int byPath = path1.compareTo(path2);
      if (byPath != 0) return byPath;
    }
    return Integer.compare(element1.getTextRange().getStartOffset(), element2.getTextRange().getStartOffset());
  }
}
