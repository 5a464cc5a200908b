// Stand-in for the host platform's com.intellij.psi.impl.source.PostprocessReformattingAspect.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.tree.SharedImplUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Reformats the nodes that changes marked for it, and the white space before them, once the change is over. */
public class PostprocessReformattingAspect {
  private static final Map<Project, PostprocessReformattingAspect> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;
  private final List<SmartPsiElementPointer<PsiElement>> myMarked = new ArrayList<>();
  private int myPostponing;

  protected PostprocessReformattingAspect(Project project) {
    myProject = project;
  }

  public static PostprocessReformattingAspect getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, PostprocessReformattingAspect::new);
  }

  public void postponeFormattingInside(Runnable runnable) {
    myPostponing++;
    try {
      runnable.run();
    }
    finally {
      myPostponing--;
    }
    if (myPostponing == 0) doPostponedFormatting();
  }

  /**
   * Always false in this stub; in the platform it is true while formatting is disabled through
   * disablePostprocessFormattingInside.
   */
  public boolean isDisabled() {
    return false;
  }

  public void markToReformat(PsiElement element) {
    synchronized (myMarked) {
      myMarked.add(SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(element));
    }
  }

  /**
   * Reformats the ranges of what was marked, in each physical file: the ranges are taken before any is
   * formatted, those that overlap or touch are joined, and the last in the file goes first, so that the
   * ones before it keep their offsets.
   */
  public void doPostponedFormatting() {
    List<SmartPsiElementPointer<PsiElement>> marked;
    synchronized (myMarked) {
      marked = new ArrayList<>(myMarked);
      myMarked.clear();
    }
    Map<PsiFile, List<TextRange>> ranges = new LinkedHashMap<>();
    for (SmartPsiElementPointer<PsiElement> pointer : marked) {
      PsiElement element = pointer.getElement();
      PsiFile file = element == null || !element.isValid() ? null : element.getContainingFile();
      if (file == null || !file.isPhysical()) continue;
      // added code is formatted with the white space that leads into it
      int start = element.getTextRange().getStartOffset();
      while (start > 0 && Character.isWhitespace(file.getViewProvider().getContents().charAt(start - 1))) start--;
      ranges.computeIfAbsent(file, f -> new ArrayList<>()).add(new TextRange(start, element.getTextRange().getEndOffset()));
    }
    CodeStyleManager manager = CodeStyleManager.getInstance(myProject);
    for (Map.Entry<PsiFile, List<TextRange>> entry : ranges.entrySet()) {
      List<TextRange> list = entry.getValue();
      list.sort(Comparator.comparingInt(TextRange::getStartOffset));
      List<TextRange> joined = new ArrayList<>();
      for (TextRange range : list) {
        TextRange last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
        if (last != null && range.getStartOffset() <= last.getEndOffset()) joined.set(joined.size() - 1, last.union(range));
        else joined.add(range);
      }
      for (int i = joined.size() - 1; i >= 0; i--) {
        PsiFile file = entry.getKey().isValid() ? entry.getKey() : PsiManager.getInstance(myProject).findFile(entry.getKey().getViewProvider().getVirtualFile());
        if (file != null) manager.reformatText(file, joined.get(i).getStartOffset(), joined.get(i).getEndOffset());
      }
    }
  }

  /** Reformats what was marked in the project, or in every project when none is given. */
  public static void doPostponedFormatting(Project project) {
    List<PostprocessReformattingAspect> aspects;
    synchronized (ourInstances) {
      aspects = project != null ? List.of(getInstance(project)) : new ArrayList<>(ourInstances.values());
    }
    for (PostprocessReformattingAspect aspect : aspects) {
      if (aspect.myPostponing == 0) ApplicationManager.getApplication().runWriteAction((Runnable)aspect::doPostponedFormatting);
    }
  }

  /** A node added to the current tree of a physical file during a command is reformatted when the command ends. */
  public static void nodeAdded(ASTNode node) {
    if (CommandProcessor.getInstance().getCurrentCommand() == null || !SharedImplUtil.isValid(node)) return;
    PsiFile file = SharedImplUtil.getContainingFile(node);
    if (file == null || !file.isPhysical() || file instanceof PsiFileImpl impl && impl.isReparsing()) return;
    PsiElement psi = node.getPsi();
    if (psi != null) getInstance(file.getProject()).markToReformat(psi);
  }
}
