// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The references of a file path written in an element: one a path segment, resolved one after another. */
public class FileReferenceSet {
  /** A customization: the folders the path starts from, for the element's file (in place of the file's folder). */
  public static final Key<Function<PsiFile, Collection<PsiFileSystemItem>>> DEFAULT_PATH_EVALUATOR_OPTION =
    Key.create("DEFAULT_PATH_EVALUATOR_OPTION");

  private final PsiElement myElement;
  private final String myPathString;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;
  private Collection<PsiFileSystemItem> myDefaultContexts;
  private final Map<Key<?>, Object> myOptions = new HashMap<>();

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
    myElement = element;
    myPathString = str.trim();
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  /** The references are made when first asked for, so init only says whether to make them now. */
  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive,
                          boolean endingSlashNotAllowed, com.intellij.openapi.fileTypes.FileType[] suitableFileTypes, boolean init) {
    this(str, element, startInElement, provider, caseSensitive);
    if (init) reparse();
  }

  /** Splits the path into its references again. */
  protected void reparse() {
    myReferences = null;
    getAllReferences();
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

  public <T> void addCustomization(Key<T> key, T value) {
    myOptions.put(key, value);
    myDefaultContexts = null;
  }

  @SuppressWarnings("unchecked")
  public <T> T getCustomization(Key<T> key) {
    return (T)myOptions.get(key);
  }

  /** Which files and folders completion offers. */
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> true;
  }

  public boolean supportsExtendedCompletion() {
    return true;
  }

  /** The folders the path starts from: those of the path evaluator when one is set, else the folder of the element's file. */
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    List<PsiFileSystemItem> result = new ArrayList<>();
    PsiFile file = myElement.getContainingFile();
    if (file == null) return result;
    Function<PsiFile, Collection<PsiFileSystemItem>> evaluator = getCustomization(DEFAULT_PATH_EVALUATOR_OPTION);
    if (evaluator != null) {
      Collection<PsiFileSystemItem> roots = evaluator.fun(file);
      if (roots != null) for (PsiFileSystemItem root : roots) if (root != null) result.add(root);
      return result;
    }
    PsiDirectory directory = file.getOriginalFile().getContainingDirectory();
    if (directory != null) result.add(directory);
    return result;
  }

  public Collection<PsiFileSystemItem> getDefaultContexts() {
    if (myDefaultContexts == null) myDefaultContexts = computeDefaultContexts();
    return myDefaultContexts;
  }
}
