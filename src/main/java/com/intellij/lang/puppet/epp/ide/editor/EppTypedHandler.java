/*
 * Auto-completes EPP delimiters while typing, in EPP files only. Typing '%' after '<' in template
 * text inserts "%  %>" and puts the caret between the spaces. Typing '|' after the file's first
 * "<% " inserts a matching "| " before its "%>". STOP means the handler has already put the typed
 * character into the document. CONTINUE leaves it to the default typing.
 */
package com.intellij.lang.puppet.epp.ide.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.puppet.epp.EppFileType;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class EppTypedHandler extends TypedHandlerDelegate {

  @NotNull
  @Override
  public Result beforeCharTyped(final char c, @NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file, @NotNull final FileType fileType) {
    if (file.getVirtualFile().getFileType() != EppFileType.INSTANCE) {
      return Result.CONTINUE;
    }

    CaretModel caretModel = editor.getCaretModel();
    int offset = caretModel.getOffset();

    Document document = editor.getDocument();
    CharSequence buffer = document.getCharsSequence();
    // '%' после '<' дополняется закрывающим '%>'
    if (c == '%' && EppSmartKeysUtil.charIs(buffer, offset - 1, '<')) {
      // The '%' is not typed yet, so '<' still lexes as template text. A template-block token here
      // means the caret is not inside an expression.
      EppSmartKeysUtil.TokenInfo openingTagInfo = EppSmartKeysUtil.getTokenInfo(editor, offset-1);
      if (openingTagInfo.tokenType == EppElementTypes.EPP_TEMPLATE_BLOCK) {
        EppSmartKeysUtil.TokenInfo closingTagInfo = EppSmartKeysUtil.getNextEppTokenInfo(editor, offset);
        // If an expression closer already follows, nothing is added, so no second "%>" appears.
        if (closingTagInfo.tokenType != EppElementTypes.EPP_EXPRESSION_CLOSER) {
          // пользователь напечатал '%' после '<': вставляем '%  %>'
          document.insertString(offset, "%  %>");
          // оставить курсор между пробелами
          caretModel.moveToOffset(offset + 2);
          // For "<" at offset 0, the caret is at 1. The text becomes "<%  %>" and the caret moves
          // to 3, between the two spaces.
          return Result.STOP;
        }
        else {
          return Result.CONTINUE;
        }
      }
    }

    // '|' после '<% ' дополняется парным '| ' перед '%>'
    if (c == '|' && EppSmartKeysUtil.charIs(buffer, offset - 1, ' ')) {
      // Offset - 1 holds the space, so offset - 2 is the '%' of the "<%" opener.
      EppSmartKeysUtil.TokenInfo openerInfo = EppSmartKeysUtil.getTokenInfo(editor, offset - 2);
      // The opener must be the first EPP token: either it starts at 0 or no EPP token comes before
      // it.
      if (openerInfo.tokenType == EppElementTypes.EPP_EXPRESSION_OPENER &&
          (openerInfo.startOffset == 0 || EppSmartKeysUtil.getPrevEppTokenInfo(editor, openerInfo.startOffset-1).isEmpty())
        ) {
        EppSmartKeysUtil.TokenInfo closerInfo = EppSmartKeysUtil.getNextEppTokenInfo(editor, offset);
        if (closerInfo.tokenType == EppElementTypes.EPP_EXPRESSION_CLOSER) {
          // If "| " already sits just before the closer, the '|' is typed normally and nothing is
          // paired.
          if(EppSmartKeysUtil.textIs(buffer, closerInfo.startOffset-2, "| "))
            return Result.CONTINUE;
          // The later insertion goes in first, because inserting at offset first would push
          // closerInfo.startOffset two characters to the right.
          document.insertString(closerInfo.startOffset, "| ");
          document.insertString(offset, "| ");
          // The caret lands after the new "| " at the opener.
          caretModel.moveToOffset(offset + 2);
          return Result.STOP;
        }
      }
    }

    return Result.CONTINUE;
  }


}
