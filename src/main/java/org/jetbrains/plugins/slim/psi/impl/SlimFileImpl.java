/*
 * Slim file element built on the XML file implementation with the Slim parser's file element type.
 * accept sends every visitor to visitFile only. getDocument skips one leading comment, then
 * descends through elements that have exactly one child. It then scans siblings for the first
 * XmlDocument and returns null if none is found.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.html.HtmlLikeFile;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.xml.XmlDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimFileType;
import org.jetbrains.plugins.slim.SlimParserDefinition;
import org.jetbrains.plugins.slim.psi.SlimFile;

public final class SlimFileImpl extends XmlFileImpl implements SlimFile, HtmlLikeFile {
  public SlimFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, SlimParserDefinition.getFileElementType());
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return SlimFileType.SLIM;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return "Slim File:" + getName();
  }

  @Override
  public XmlDocument getDocument() {
    PsiElement child = getFirstChild();
    if (child instanceof PsiComment) {
      // Only one leading comment is skipped; a second comment is treated like any other element.
      child = child.getNextSibling();  // skip a leading comment
    }
    // Descent stops at an XmlDocument or at an element with zero or several children, and the
    // sibling scan below continues from there.
    while (!(child instanceof XmlDocument) && child.getChildren().length == 1) {
      child = child.getFirstChild(); // descend through single-child wrappers
    }
    if (child != null) {
      while (child != null) {
        if (child instanceof XmlDocument) {
          return (XmlDocument) child;
        }
        child.getNextSibling();
        child = child.getNextSibling();
      }
    }
    return null;
  }

}
