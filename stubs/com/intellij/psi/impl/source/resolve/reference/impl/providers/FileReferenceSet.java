// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The references of a file path written in an element: one a path segment, resolved one after another. */
public class FileReferenceSet {
  private final PsiElement myElement;
  private final String myPathString;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;
  private Collection<PsiFileSystemItem> myDefaultContexts;

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
    myElement = element;
    myPathString = str.trim();
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  public FileReferenceSet(PsiElement element) {
    this(ElementManipulators.getValueText(element), element, ElementManipulators.getValueTextRange(element).getStartOffset(), null, true);
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getPathString() {
    return myPathString;
  }

  public int getStartInElement() {
    return myStartInElement;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public String getSeparatorString() {
    return "/";
  }

  public boolean isAbsolutePathReference() {
    return myPathString.startsWith(getSeparatorString());
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  /** One reference a segment of the path, each over its own range of the element. */
  public FileReference[] getAllReferences() {
    if (myReferences == null) {
      List<FileReference> references = new ArrayList<>();
      String separator = getSeparatorString();
      int start = isAbsolutePathReference() ? separator.length() : 0;
      int index = 0;
      while (start <= myPathString.length()) {
        int end = myPathString.indexOf(separator, start);
        if (end < 0) end = myPathString.length();
        String text = myPathString.substring(start, end);
        TextRange range = new TextRange(myStartInElement + start, myStartInElement + end);
        FileReference reference = createFileReference(range, index++, text);
        if (reference != null) references.add(reference);
        start = end + separator.length();
      }
      myReferences = references.toArray(new FileReference[0]);
    }
    return myReferences;
  }

  public FileReference[] getReferences() {
    return getAllReferences();
  }

  public FileReference getReference(int index) {
    FileReference[] references = getAllReferences();
    return index >= 0 && index < references.length ? references[index] : null;
  }

  public FileReference getLastReference() {
    FileReference[] references = getAllReferences();
    return references.length == 0 ? null : references[references.length - 1];
  }

  /** The folders the path starts from: the folder of the element's file. */
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return Collections.emptyList();
    PsiDirectory directory = file.getOriginalFile().getContainingDirectory();
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  public Collection<PsiFileSystemItem> getDefaultContexts() {
    if (myDefaultContexts == null) myDefaultContexts = computeDefaultContexts();
    return myDefaultContexts;
  }
}
