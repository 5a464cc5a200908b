/*
 * Works out, for Ruby files, which lines a move-statement-up/down action carries and which
 * neighbouring lines they trade places with. checkAvailable takes the caret's line range and
 * widens it to the whole statement found by expandToStatement. For an RContainer statement it also
 * pulls in the comment lines in front of it. It then replaces the provisional one-line target with
 * a fuller one. For a container, that is the adjacent sibling container together with its
 * comments. For a plain statement, it is the neighbouring compound-statement child, or only that
 * child's first or last line when the moved statement sits inside it. Setting toMove2 to null
 * while returning true tells the framework the request is handled but nothing moves.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.move;

import com.intellij.codeInsight.editorActions.moveUpDown.LineMover;
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyStatementUpDownMover extends LineMover {
  private static boolean checkBoundaries(@NotNull final Editor editor, LineRange range, boolean down) {
    final int maxLine = editor.offsetToLogicalPosition(editor.getDocument().getTextLength()).line;
    if (range.startLine == 0 && !down) return false;

    if (range.endLine > maxLine && down) return false;

    return true;
  }

  @Override
  public boolean checkAvailable(@NotNull final Editor editor, @NotNull final PsiFile file, @NotNull MoveInfo info, boolean down) {
    if (!(file instanceof RFile)) {
      return false;
    }

    // With a selection, the superclass swaps plain lines; statement expansion applies only to a
    // bare caret.
    if (editor.getSelectionModel().hasSelection()) {
      return super.checkAvailable(editor, file, info, down);
    }
    LineRange range = StatementUpDownMover.getLineRangeFromSelection(editor);
    if (!checkBoundaries(editor, range, down)) return false;
    // The line just below the range (endLine is exclusive) or just above it; it serves as the
    // one-line target wherever the checks below return early.
    int nearLine = down ? range.endLine : range.startLine - 1;
    info.toMove = range;
    info.toMove2 = new LineRange(nearLine, nearLine + 1);

    Document document = editor.getDocument();

    RPsiElement statement = expandToStatement(file, document, info.toMove);

    // Caret lines that do not begin a whole statement block the move instead of falling back to a
    // line swap.
    if (statement == null) {
      info.toMove2 = null;
      return true;
    }
    if (statement instanceof RContainer) {
      // A container's range starts at the first element of its comment list, so the attached
      // comments travel with it.
      final List<PsiComment> commentAnnotations = RubyCommentsUtil.getPsiComments(statement);
      range = new LineRange(commentAnnotations.isEmpty() ? statement : commentAnnotations.get(0), statement, document);
    } else {
      range = new LineRange(statement, statement, document);
    }

    info.toMove = range;

    final int maxLine = editor.offsetToLogicalPosition(editor.getDocument().getTextLength()).line;

    // The boundary check is repeated because the range may have grown past the caret lines.
    if (range.startLine == 0 && !down) {
      info.toMove2 = null;
      return true;
    }
    if (range.endLine > maxLine && down) {
      info.toMove2 = null;
      return true;
    }

    nearLine = down ? range.endLine : range.startLine - 1;
    info.toMove2 = new LineRange(nearLine, nearLine + 1);

    CharSequence text = document.getCharsSequence();
    String lineText = text.subSequence(
        document.getLineStartOffset(info.toMove2.startLine),
        document.getLineEndOffset(info.toMove2.startLine)
    ).toString();

    if (StringUtil.isEmptyOrSpaces(lineText)) return true;//Just empty line. All ok.

    if (lineText.trim().startsWith("#") && !(statement instanceof RContainer)) return true; //Don't touch comments lines, if statement - not a container.

    if (statement instanceof RContainer) {
      PsiElement leaf;

      // Down takes the first significant leaf from the start of the line below; up takes the last
      // one from the end of the line above, so the leaf is the code nearest the container.
      if (down) {
        leaf = RubyPsiUtil.getSignificantLeafToTheRight(file.findElementAt(document.getLineStartOffset(info.toMove2.startLine)));
      } else {
        leaf = RubyPsiUtil.getSignificantLeafToTheLeft(file.findElementAt(document.getLineEndOffset(info.toMove2.startLine)));
      }

      if (leaf == null) {
        //There is no significant symbols in line.
        return true;
      }

      // Maps the leaf to the direct child of the container's parent compound statement that holds
      // it.
      PsiElement sibling = RubyPsiUtil.getCompoundStatementChild((RCompoundStatement) statement.getParent(), leaf);
      if (sibling == null) {
        //There is no significant symbols in line.
        return true;
      }

      //If sibling is a container, it is next container.
      if (sibling instanceof RContainer) {
        // Only the immediately adjacent container may be jumped over whole; any other container
        // keeps the one-line target.
        if (down) {
          if (PsiTreeUtil.getNextSiblingOfType(statement, RContainer.class) == sibling) {
            //ok
          } else {
            return true;
          }
        } else {
          if (PsiTreeUtil.getPrevSiblingOfType(statement, RContainer.class) == sibling) {
            //ok
          } else {
            return true;
          }
        }
      }

      final List<PsiComment> commentAnnotations = RubyCommentsUtil.getPsiComments(sibling);
      // The target covers the sibling plus its leading comments, so the container swaps past the
      // whole neighbour.
      info.toMove2 = new LineRange(commentAnnotations.isEmpty() ? sibling : commentAnnotations.get(0), sibling, document);
    } else {
      PsiElement leaf;

      // For plain statements the leaf comes from the far side of the neighbouring line: its last
      // leaf when moving down, its first when moving up.
      if (down) {
        leaf = RubyPsiUtil.getSignificantLeafToTheLeft(file.findElementAt(document.getLineEndOffset(info.toMove2.startLine)));
      } else {
        leaf = RubyPsiUtil.getSignificantLeafToTheRight(file.findElementAt(document.getLineStartOffset(info.toMove2.startLine)));
      }

      if (leaf == null) {
        //There is no significant symbols in line.
        return true;
      }
      leaf = RubyPsiUtil.getCoveringRPsiElement(leaf);
      if (leaf == null) {
        //There is no significant symbols in line.
        return true;
      }

      PsiElement parent = leaf.getParent();

      // Leaves belonging to a container header, superclass or name keep the one-line target.
      if (parent instanceof RContainer
          || parent instanceof RSuperClass
          || parent instanceof RName
          || RubyPsiUtil.isRClassName(parent)) {
        return true;
      }

      if (PsiTreeUtil.getParentOfType(parent, RCondition.class, false) != null) {
        return true; //Can't change simpe right part of "if a == 1 then b" condition;
      }

      if (leaf instanceof RIdentifier && parent instanceof RArgument) {
        return true;
      }

      // A covering element that sits directly in a block-level construct keeps the one-line
      // target.
      if (parent instanceof RCompoundStatement
          || parent instanceof RBodyStatement
          || parent instanceof RCodeBlock
          || parent instanceof RCaseStatement
          || parent instanceof RIfStatement
          || parent instanceof RUnlessStatement
          || parent instanceof RWhileStatement
          || parent instanceof RUntilStatement
          || parent instanceof RElseBlock
          || parent instanceof RElsifBlock
          || parent instanceof RRescueBlock
          || parent instanceof RWhenCase
          || parent instanceof RBlockCall) {
        return true;
      }

      // The neighbouring statement is the child of the leaf's enclosing compound statement that
      // contains the leaf.
      PsiElement sibling = RubyPsiUtil.getCompoundStatementChild(RubyPsiUtil.getCompoundStatement(leaf), leaf);

      if (sibling == null) {
        return true;
      }

      PsiElement mostLeft = PsiTreeUtil.getDeepestFirst(sibling);
      PsiElement mostRight = PsiTreeUtil.getDeepestLast(sibling);

      // If the moved statement lies inside the sibling, the target is just the sibling's last line
      // (down) or first line (up), so the statement crosses only that boundary line. Otherwise the
      // target spans the whole sibling.
      if (PsiTreeUtil.isAncestor(sibling, statement, false)) {
        info.toMove2 = down ? new LineRange(mostRight, mostRight, document) : new LineRange(mostLeft, mostLeft, document);
      } else {
        info.toMove2 = new LineRange(mostLeft, mostRight, document);
      }
    }

    return true;
  }

  @Nullable
  private static RPsiElement expandToStatement(PsiFile file, Document document, LineRange lineRange) {
    PsiElement startElement = file.findElementAt(StatementUpDownMover.getLineStartSafeOffset(document, lineRange.startLine));
    PsiElement endElement = file.findElementAt(StatementUpDownMover.getLineStartSafeOffset(document, lineRange.endLine) - 1);
    if (startElement == null || endElement == null) {
      return null;
    }
    PsiElement startLeaf = RubyPsiUtil.getSignificantLeafToTheRight(startElement);
    PsiElement endLeaf = RubyPsiUtil.getSignificantLeafToTheLeft(endElement);
    // Equal leaves mean a one-token range. Reversed leaves mean the two searches crossed over a
    // range with no significant code.
    if (startLeaf == null || endLeaf == null || (startLeaf != endLeaf && !RubyPsiUtil.isBefore(startLeaf, endLeaf))) {
      return null;
    }
    PsiElement commonAncestor = PsiTreeUtil.findCommonParent(startLeaf, endLeaf);
    if (commonAncestor == null) {
      return null;
    }
    RPsiElement statement = RubyPsiUtil.getStatement(commonAncestor);
    if (statement == null) {
      return null;
    }
    final PsiElement leaf = PsiTreeUtil.getDeepestFirst(statement);
    return leaf == startLeaf ? statement : null;
  }
}
