/*
 * Renders PSI elements in a chooser list, showing each element's name as the main text. For Ruby
 * do-block calls, the container text is the presentation's location string plus a 1-based line
 * number. Every other element gets no container text, and no extra icon flags are requested.
 */
package org.jetbrains.plugins.ruby.cucumber.actions;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;

public class CucumberStepDefinitionListCellRenderer extends PsiElementListCellRenderer {
  @Override
  public String getElementText(PsiElement element) {
    // Elements that are not PsiNamedElement, and named ones whose getName returns null, both
    // render as an empty string rather than null.
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement) element).getName() : null;
    return name != null ? name : "";
  }

  @Override
  protected String getContainerText(PsiElement element, String name) {
    // Only RDoBlockCall elements get a location; every other branch, including a missing file,
    // virtual file or presentation, falls through to null.
    if (element instanceof RDoBlockCall) {
      final PsiFile psiFile = element.getContainingFile();
      if (element.getContainingFile() != null) {
        final VirtualFile virtualFile = psiFile.getVirtualFile();
        if (virtualFile != null) {
          final Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
          final ItemPresentation presentation = ((RDoBlockCall) element).getPresentation();
          if (presentation != null) {
            // Document.getLineNumber is zero-based, so one is added to match the editor's
            // numbering; a block starting on the document's first line shows as "location:1".
            return presentation.getLocationString() +
                    ":" + (document.getLineNumber(element.getTextRange().getStartOffset()) + 1);
          }
        }
      }
    }
    return null;
  }

  @Override
  protected int getIconFlags() {
    // Zero means no extra icon flags are passed to the base renderer.
    return 0;
  }

}
