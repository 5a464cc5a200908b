// Stand-in for the host platform's com.intellij.codeInsight.navigation.GotoTargetHandler.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Base of the "go to" actions that offer several targets for a source element. */
public abstract class GotoTargetHandler {
  /** The source element and the targets found for it. */
  public static class GotoData {
    public final PsiElement source;
    public PsiElement[] targets;
    public final List<Object> additionalActions = new ArrayList<>();

    public GotoData(PsiElement source, PsiElement[] targets, List<?> additionalActions) {
      this.source = source;
      this.targets = targets;
      this.additionalActions.addAll(additionalActions);
    }

    public List<PsiElement> getTargets() {
      return Arrays.asList(targets);
    }
  }
}
