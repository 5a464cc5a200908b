// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodHelper.
package com.intellij.refactoring.extractMethod;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Consumer;

/**
 * Replaces copies of extracted code with calls of the new method. The stand-in host asks no one:
 * every copy found is replaced.
 */
public class ExtractMethodHelper {
  public static List<SimpleMatch> collectDuplicates(SimpleDuplicatesFinder finder, List<PsiElement> searchScopes,
                                                    PsiElement generatedMethod) {
    return finder.findDuplicates(searchScopes, generatedMethod);
  }

  public static void processDuplicates(PsiElement callElement, PsiElement generatedMethod, List<PsiElement> scope,
                                       SimpleDuplicatesFinder finder, Editor editor, Consumer<Pair<SimpleMatch, PsiElement>> replacer) {
    finder.setReplacement(callElement);
    replaceDuplicates(callElement, editor, replacer, collectDuplicates(finder, scope, generatedMethod));
  }

  public static void replaceDuplicates(PsiElement callElement, Editor editor, Consumer<Pair<SimpleMatch, PsiElement>> replacer,
                                       List<SimpleMatch> duplicates) {
    for (SimpleMatch match : duplicates) {
      replacer.accept(Pair.create(match, callElement));
    }
  }
}
