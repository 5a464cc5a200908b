package com.intellij.lang.puppet.epp.ide.editor;

import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.lang.puppet.epp.EppFileType;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/**
 * Keeps EPP delimiters paired when a character is deleted: removing half of '<% %>' or of a '|'
 * parameter pair also removes its partner.
 */
public class EppBackSpaceHandler extends BackspaceHandlerDelegate {
  @Override
  public void beforeCharDeleted(final char c, final PsiFile file, final Editor editor) {
    // Reset on every call so a result from an earlier backspace never leaks into charDeleted.
    isCharDeleted = false;
    if (file.getVirtualFile().getFileType() != EppFileType.INSTANCE) {
      return;
    }

    final Document document = editor.getDocument();
    final CaretModel caretModel = editor.getCaretModel();
    final int offset = caretModel.getOffset();

    if (c == '|') {
      // deleting the opening '|' also removes the closing one
      if (EppSmartKeysUtil.getTokenInfo(editor, offset - 1).tokenType == EppElementTypes.EPP_PARAMETER_OPENER) {
        EppSmartKeysUtil.TokenInfo nextTokenInfo = EppSmartKeysUtil.getNextEppTokenInfo(editor, offset);
        if (nextTokenInfo.tokenType == EppElementTypes.EPP_PARAMETER_CLOSER) {
          // Removes the '|' at the closer's start, together with the blank after it that typing the
          // pair put there, but not the '%' of a "|%>" closer.
          int end = nextTokenInfo.startOffset + (EppSmartKeysUtil.charIs(document.getCharsSequence(), nextTokenInfo.startOffset + 1, ' ') ? 2 : 1);
          document.deleteString(nextTokenInfo.startOffset, end);
        }
        isCharDeleted = true;
      } else if(EppSmartKeysUtil.getTokenInfo(editor, offset).tokenType == EppElementTypes.EPP_PARAMETER_CLOSER) {// deleting at closing '|'
        // offset - 2 steps back past the '|' being deleted and the character before it to find the
        // opener.
        EppSmartKeysUtil.TokenInfo prevTokenInfo = EppSmartKeysUtil.getPrevEppTokenInfo(editor, offset - 2);
        if (prevTokenInfo.tokenType == EppElementTypes.EPP_PARAMETER_OPENER) {
          // Only the last character of the opener is removed, the '|' that pairs with the closing
          // one.
          document.deleteString(prevTokenInfo.endOffset - 1, prevTokenInfo.endOffset);
        }
        isCharDeleted = true;
      }
    }

    //deleting '%' of opening <%
    if (c == '%') {
      EppSmartKeysUtil.TokenInfo tokenInfo = EppSmartKeysUtil.getTokenInfo(editor, offset - 1);
      if (tokenInfo.tokenType == EppElementTypes.EPP_EXPRESSION_OPENER) {
        EppSmartKeysUtil.TokenInfo nextTokenInfo = EppSmartKeysUtil.getNextEppTokenInfo(editor, offset);
        // delete the matching %>
        if (nextTokenInfo.tokenType == EppElementTypes.EPP_EXPRESSION_CLOSER) {
          nextTokenInfo.deleteFrom(document);
        }

        // The editor's backspace deletes the '%' itself; this handler reports it through charDeleted.
        isCharDeleted = true;
      }
    }

  }

  /**
   * Set in beforeCharDeleted and read in charDeleted for the same backspace.
   */
  private boolean isCharDeleted;

  @Override
  public boolean charDeleted(final char c, final PsiFile file, final Editor editor) {
    return isCharDeleted;
  }

}
