// Stand-in for the host platform's com.intellij.psi.formatter.DocumentBasedFormattingModel.
package com.intellij.psi.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/** A formatting model that changes the whitespace in the file's document and then commits it. */
public class DocumentBasedFormattingModel implements FormattingModel {
  private final Block myRootBlock;
  private final FormattingDocumentModelImpl myDocumentModel;
  private final Project myProject;
  private final CodeStyleSettings mySettings;
  private final FileType myFileType;
  private final PsiFile myFile;

  public DocumentBasedFormattingModel(Block rootBlock, Project project, CodeStyleSettings settings, FileType fileType, PsiFile file) {
    myRootBlock = rootBlock;
    myProject = project;
    mySettings = settings;
    myFileType = fileType;
    myFile = file;
    myDocumentModel = FormattingDocumentModelImpl.createOn(file);
  }

  public DocumentBasedFormattingModel(Block rootBlock, Document document, Project project, CodeStyleSettings settings,
                                      FileType fileType, PsiFile file) {
    myRootBlock = rootBlock;
    myProject = project;
    mySettings = settings;
    myFileType = fileType;
    myFile = file;
    myDocumentModel = new FormattingDocumentModelImpl(document, file);
  }

  @Override
  public Block getRootBlock() {
    return myRootBlock;
  }

  @Override
  public FormattingDocumentModel getDocumentModel() {
    return myDocumentModel;
  }

  public Document getDocument() {
    return myDocumentModel.getDocument();
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public TextRange replaceWhiteSpace(TextRange textRange, String whiteSpace) {
    myDocumentModel.getDocument().replaceString(textRange.getStartOffset(), textRange.getEndOffset(), whiteSpace);
    return new TextRange(textRange.getStartOffset(), textRange.getStartOffset() + whiteSpace.length());
  }

  /** Moves each line start inside the range by the indent (in spaces). */
  @Override
  public TextRange shiftIndentInsideRange(ASTNode node, TextRange range, int indent) {
    // The stub ignores node and indent, leaves the document unchanged and returns the range as
    // given; the platform's model shifts the indent of the lines in the range within the document
    // and returns the range at its new length.
    return range;
  }

  @Override
  public void commitChanges() {
    PsiDocumentManager.getInstance(myProject).commitDocument(myDocumentModel.getDocument());
  }
}
