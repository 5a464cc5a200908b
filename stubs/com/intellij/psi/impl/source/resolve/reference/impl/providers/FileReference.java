// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One segment of a file path: a file or folder found in the folders the segments before it resolved to. */
public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  public int getIndex() {
    return myIndex;
  }

  public String getText() {
    return myText;
  }

  @Override
  public PsiElement getElement() {
    return myFileReferenceSet.getElement();
  }

  @Override
  public TextRange getRangeInElement() {
    return myRange;
  }

  @Override
  public String getCanonicalText() {
    return myText;
  }

  /** The folders this segment is looked up in: the defaults for the first, else what the one before resolved to. */
  protected Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.getDefaultContexts();
    FileReference previous = myFileReferenceSet.getReference(myIndex - 1);
    List<PsiFileSystemItem> result = new ArrayList<>();
    if (previous == null) return result;
    for (ResolveResult resolveResult : previous.multiResolve(false)) {
      if (resolveResult.getElement() instanceof PsiFileSystemItem item) result.add(item);
    }
    return result;
  }

  protected ResolveResult[] innerResolve(boolean caseSensitive, PsiFile containingFile) {
    return innerResolve(caseSensitive, myText).toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The files and folders of the given name in the contexts ("." the context itself, ".." its parent). */
  protected Collection<ResolveResult> innerResolve(boolean caseSensitive, String name) {
    Set<PsiElement> result = new LinkedHashSet<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (!(context instanceof PsiDirectory directory)) continue;
      if (name.isEmpty() || ".".equals(name)) {
        result.add(directory);
      }
      else if ("..".equals(name)) {
        if (directory.getParentDirectory() != null) result.add(directory.getParentDirectory());
      }
      else {
        for (PsiElement child : directory.getChildren()) {
          if (child instanceof PsiFileSystemItem item) {
            String itemName = item.getName();
            if (caseSensitive ? name.equals(itemName) : name.equalsIgnoreCase(itemName)) result.add(item);
          }
        }
      }
    }
    return new ArrayList<>(List.of(PsiElementResolveResult.createResults(result)));
  }

  public boolean isLast() {
    return myIndex == myFileReferenceSet.getAllReferences().length - 1;
  }

  /** The name of the file to create when the segment resolves to nothing. */
  public String getFileNameToCreate() {
    return getCanonicalText();
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // Each call resolves the path again, while the platform keeps the results in ResolveCache
    // until the PSI changes.
    return innerResolve(myFileReferenceSet.isCaseSensitive(), getElement().getContainingFile());
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  /** The names of the files and folders in the contexts. */
  @Override
  public Object[] getVariants() {
    // Completion gets plain name strings here, while the platform builds lookup elements for the
    // files and folders.
    List<Object> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (context instanceof PsiDirectory directory) {
        for (PsiElement child : directory.getChildren()) {
          if (child instanceof PsiFileSystemItem item && myFileReferenceSet.getReferenceCompletionFilter().value(item)) result.add(item.getName());
        }
      }
    }
    return result.toArray();
  }

  protected PsiElement rename(String newName) throws IncorrectOperationException {
    return ElementManipulators.handleContentChange(getElement(), myRange, newName);
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return rename(newElementName);
  }

  @Override
  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    // Only this segment's text is replaced, by the bare name of the target. The platform instead
    // rewrites the path so that it leads to the target's location.
    if (element instanceof PsiFileSystemItem item) return rename(item.getName());
    throw new IncorrectOperationException("Cannot bind a file reference to " + element);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (getElement().getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "FileReference(" + myText + ")";
  }
}
