// Stand-in for the host platform's com.intellij.psi.impl.source.PostprocessReformattingAspect.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Reformats the nodes that changes marked for it, once the change is over. */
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

  public boolean isDisabled() {
    return false;
  }

  public void markToReformat(PsiElement element) {
    synchronized (myMarked) {
      myMarked.add(SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(element));
    }
  }

  /** Reformats what was marked, each element once. */
  public void doPostponedFormatting() {
    List<SmartPsiElementPointer<PsiElement>> marked;
    synchronized (myMarked) {
      marked = new ArrayList<>(myMarked);
      myMarked.clear();
    }
    for (SmartPsiElementPointer<PsiElement> pointer : marked) {
      PsiElement element = pointer.getElement();
      if (element != null && element.isValid()) CodeStyleManager.getInstance(myProject).reformat(element);
    }
  }
}
