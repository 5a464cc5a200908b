// Stand-in for the host platform's com.intellij.psi.PsiParserFacade.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;

/** Makes small PSI elements from text. */
public class PsiParserFacade {
  /** The facade of a project. */
  public static final class SERVICE {
    private SERVICE() {
    }

    /**
     * A new facade each call here; the platform returns the project's service.
     */
    public static PsiParserFacade getInstance(Project project) {
      return new PsiParserFacade(project);
    }
  }

  private final Project myProject;

  protected PsiParserFacade(Project project) {
    myProject = project;
  }

  /** A whitespace element with the text, held by a holder file. */
  public PsiElement createWhiteSpaceFromText(String text) {
    PsiWhiteSpaceImpl whiteSpace = new PsiWhiteSpaceImpl(text);
    DummyHolder holder = new DummyHolder(PsiManager.getInstance(myProject), null, com.intellij.lang.Language.ANY);
    holder.getTreeElement().rawAddChildren(whiteSpace);
    return whiteSpace;
  }
}
