/*
 * Helpers for Ruby gutter run markers. getInfo chooses a state icon from the first candidate URL
 * that has recorded test state and attaches the executor actions. getLineBasedLocationURL builds a
 * "fileUrl:line" location string for an element.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.execution.TestStateStorage;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class RubyRunLineMarkerContributor extends RunLineMarkerContributor {

  public static RunLineMarkerContributor.Info getInfo(@NotNull PsiElement element, @NotNull String url, boolean isGroup) {
    // Wraps the single URL so both overloads share one lookup.
    return getInfo(element, ContainerUtil.ar(url), isGroup);
  }

  @NotNull
  public static RunLineMarkerContributor.Info getInfo(@NotNull PsiElement element, @NotNull String[] possibleUrls, boolean isGroup) {
    TestStateStorage testStateStorage = TestStateStorage.getInstance(element.getProject());
    // The first URL with stored state wins; when none has any, the empty string is passed on for
    // the icon lookup.
    final String actualUrl = Arrays.stream(possibleUrls)
      .filter(url -> testStateStorage.getState(url) != null)
      .findFirst()
      .orElse("");

    return RunLineMarkerContributor.withExecutorActions(getTestStateIcon(actualUrl, element.getProject(), isGroup));
  }

  @NotNull
  protected static String getLineBasedLocationURL(@NotNull PsiElement element) {
    final Project project = element.getProject();
    final PsiFile file = element.getContainingFile();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Asserts the element's file has a document, since the line number is read from it.
    assert document != null;

    // Document lines are zero-based, so an element whose text offset falls on the first line
    // yields the file URL followed by ":1".
    return file.getVirtualFile().getUrl() + ":" + (document.getLineNumber(element.getTextOffset()) + 1);
  }
}
