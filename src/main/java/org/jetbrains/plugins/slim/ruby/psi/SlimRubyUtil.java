/*
 * Inserts Ruby statements into Slim PSI trees as new '-' code lines. New nodes are parsed from
 * small throwaway Slim files and copied into the target tree: one helper pulls out the '-' marker
 * token, and the public methods place a marker, a line break and the statement either before an
 * anchor or after the block holding a compound statement.
 */
package org.jetbrains.plugins.slim.ruby.psi;

import com.intellij.embedding.TemplateMasqueradingLexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiParserFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.slim.SlimFileType;
import org.jetbrains.plugins.slim.SlimLanguage;
import org.jetbrains.plugins.slim.psi.SlimFile;

public final class SlimRubyUtil {
  private SlimRubyUtil() {
  }

  @NotNull
  private static PsiElement getMinusElement(final Project project) {
    final SlimFile newSlimFile = (SlimFile)RubyElementFactory.createPseudoPhysicalFile(project, SlimFileType.SLIM, "- foo()");
    final PsiElement document = newSlimFile.getDocument();
    assert document != null;
    final PsiElement div = document.getFirstChild();
    final PsiElement rubyInSlimCode = div.getFirstChild();
    final PsiElement minus = rubyInSlimCode.getFirstChild();
    assert minus != null && minus.getNode().getElementType() == TemplateMasqueradingLexer.MINUS_TYPE;

    return minus;
  }

  public static PsiElement addRubyStatementBefore(@NotNull PsiFile slimPsiFile,
                                                  @NotNull RCompoundStatement compoundStatement,
                                                  @NotNull PsiElement element,
                                                  @Nullable PsiElement anchor) {
    PsiElement elementAt = slimPsiFile.getViewProvider().findElementAt(compoundStatement.getTextRange().getStartOffset(), SlimLanguage.INSTANCE);
    assert elementAt != null;

    PsiElement parent = compoundStatement;
    // With no previous sibling the anchor is first in the compound statement, so insertion moves
    // up to the statement's parent, before its first child; otherwise the anchor walks back until
    // the sibling before it contains a newline, so the new line starts where the anchor's line
    // starts.
    if (anchor != null) {
      if (anchor.getPrevSibling() == null) {
        parent = parent.getParent();
        anchor = parent.getFirstChild();
      }
      else {
        while (anchor.getPrevSibling() != null) {
          if (anchor.getPrevSibling().getText().contains("\n")) break;
          anchor = anchor.getPrevSibling();
        }
      }
    }

    PsiElement rubyCodeStartMarker = getMinusElement(element.getProject());

    rubyCodeStartMarker = parent.addBefore(rubyCodeStartMarker, anchor);
    PsiElement lineBreak = PsiParserFacade.SERVICE.getInstance(element.getProject()).createWhiteSpaceFromText("\n");
    // After this, the marker's next sibling is the line break, so the statement lands between them
    // and the result reads "- statement", a newline, then the old anchor.
    parent.addAfter(lineBreak, rubyCodeStartMarker);
    anchor = rubyCodeStartMarker.getNextSibling();
    return parent.addBefore(element, anchor);
  }



  public static PsiElement addRubyStatementAfter(@NotNull PsiFile slimPsiFile,
                                                 @NotNull RCompoundStatement compoundStatement,
                                                 @NotNull PsiElement element) {
    PsiElement elementAt = slimPsiFile.getViewProvider().findElementAt(compoundStatement.getTextRange().getStartOffset(), SlimLanguage.INSTANCE);
    assert elementAt != null;

    PsiElement indentationBlock = elementAt.getParent();
    // The throwaway file holds two code lines; its child at index 1 is taken as the line break and
    // index 2 as the line with the copied statement, and they are added after the indentation
    // block in that order.
    PsiFile newSlimFile = RubyElementFactory.createPseudoPhysicalFile(slimPsiFile.getProject(), SlimFileType.SLIM, "- foo();\n- " + element.getText());
    PsiElement parent = indentationBlock.getParent();
    PsiElement newLine = newSlimFile.getChildren()[1];
    PsiElement element2Insert = newSlimFile.getChildren()[2];
    return parent.addAfter(element2Insert, parent.addAfter(newLine, indentationBlock));
  }

}
