// Stand-in for the host platform's com.intellij.psi.search.PsiSearchHelper.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Text search: finds a word (as a whole identifier) in the files or elements of a scope and tells the
 * processor of the leaf at each occurrence and of each of its parents up to the file.
 */
public class PsiSearchHelper {
  private static final Map<Project, PsiSearchHelper> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected PsiSearchHelper(Project project) {
    myProject = project;
  }

  public static PsiSearchHelper getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, PsiSearchHelper::new);
  }

  public SearchScope getUseScope(PsiElement element) {
    return element.getUseScope();
  }

  /**
   * The searchContext bits are never read here, so a word is reported in code, comments, strings
   * and plain text alike; the platform's helper uses them to limit which occurrences it reports.
   */
  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text,
                                         short searchContext, boolean caseSensitively) {
    if (text.isEmpty()) return true;
    if (searchScope instanceof LocalSearchScope local) {
      for (PsiElement element : local.getScope()) {
        PsiFile file = element.getContainingFile();
        if (file == null) continue;
        int start = element.getTextRange().getStartOffset();
        if (!processFile(file, start, start + element.getTextLength(), text, caseSensitively, processor, element)) return false;
      }
      return true;
    }
    PsiManager manager = PsiManager.getInstance(myProject);
    for (VirtualFile virtualFile : FilenameIndex.projectFiles(myProject)) {
      if (!searchScope.contains(virtualFile)) continue;
      PsiFile file = manager.findFile(virtualFile);
      if (file == null) continue;
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        if (!processFile(root, 0, root.getTextLength(), text, caseSensitively, processor, root)) return false;
      }
    }
    return true;
  }

  private static boolean isIdentifierPart(char c) {
    return Character.isJavaIdentifierPart(c);
  }

  private static boolean processFile(PsiFile file, int from, int to, String word, boolean caseSensitively,
                                     TextOccurenceProcessor processor, PsiElement top) {
    String text = file.getText();
    String haystack = caseSensitively ? text : text.toLowerCase();
    String needle = caseSensitively ? word : word.toLowerCase();
    List<Integer> offsets = new ArrayList<>();
    for (int i = haystack.indexOf(needle, from); i >= 0 && i + needle.length() <= to; i = haystack.indexOf(needle, i + 1)) {
      boolean startOk = i == 0 || !isIdentifierPart(text.charAt(i - 1)) || !isIdentifierPart(word.charAt(0));
      int end = i + needle.length();
      boolean endOk = end >= text.length() || !isIdentifierPart(text.charAt(end)) || !isIdentifierPart(word.charAt(word.length() - 1));
      if (startOk && endOk) offsets.add(i);
    }
    for (int offset : offsets) {
      PsiElement leaf = file.findElementAt(offset);
      for (PsiElement e = leaf; e != null; e = e.getParent()) {
        int start = e.getTextRange().getStartOffset();
        if (!processor.execute(e, offset - start)) return false;
        if (e == top || e instanceof PsiFile) break;
      }
    }
    return true;
  }
}
