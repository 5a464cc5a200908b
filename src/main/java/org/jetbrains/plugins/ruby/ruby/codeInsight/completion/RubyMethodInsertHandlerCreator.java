/*
 * Builds method insert handlers that all share one stored array of lines and a line and column.
 * The stored class decides which handler to build: the two nested classes are built directly, and
 * any other class is built by reflection. The base nested handler passes the stored lines, column
 * and line to SymbolLookupUtil.insertAndMoveCaret. The whitespace variant then adds one space and
 * moves the caret back in front of it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class RubyMethodInsertHandlerCreator implements MethodInsertHandlerCreator {
  public static final Logger LOG = Logger.getInstance(RubyMethodInsertHandlerCreator.class);
  private final String[] myLines;
  private final int myLine;
  private final int myColumn;
  /**
   * Chooses the concrete handler type that createInsertHandler builds.
   */
  private final Class<? extends MyRubyMethodInsertHandler> myClass;

  public RubyMethodInsertHandlerCreator(final String[] lines,
                                        final int line,
                                        final int column,
                                        final Class<? extends MyRubyMethodInsertHandler> aClass) {
    myLines = lines;
    myLine = line;
    myColumn = column;
    myClass = aClass;
  }

  @Override
  @Nullable
  public RubyMethodInsertHandler createInsertHandler(@Nullable RPsiElement declaration) {
    // Checks the exact class by identity, so subclasses of the two nested handlers are not matched
    // here and go through reflection.
    if (myClass == MyRubyMethodInsertHandler.class) {
      return new MyRubyMethodInsertHandler(declaration, myLines, myLine, myColumn);
    }
    if (myClass == MyAdditionalWhiteSpaceInsertHandler.class) {
      return new MyAdditionalWhiteSpaceInsertHandler(declaration, myLines, myLine, myColumn);
    }
    try {
      // getConstructor finds only a public constructor taking exactly (RPsiElement, String[], int,
      // int). A missing constructor or an exception thrown while constructing is logged, and null
      // is returned.
      return myClass.getConstructor(RPsiElement.class, String[].class, int.class, int.class).
        newInstance(declaration, myLines, myLine, myColumn);
    } catch (Exception e) {
      LOG.error("Failed to create insert handler for:" + myClass.getName(), e);
      return null;
    }
  }

  public static class MyRubyMethodInsertHandler extends RubyAbstractMethodInsertHandler {
    @Nullable
    protected final RPsiElement myDeclaration;
    protected final String[] myLines;
    protected final int myLine;
    protected final int myColumn;

    public MyRubyMethodInsertHandler(@Nullable RPsiElement declaration, String[] lines, int line, int column) {
      // The declaration may be null. It is handed to the superclass and also kept in myDeclaration
      // for subclasses.
      super(declaration);
      myDeclaration = declaration;
      myLines = lines;
      myLine = line;
      myColumn = column;
    }

    @Override
    public void handleInsertMethodSignature(final InsertionContext context, @Nullable final RPsiElement declaration, final String name) {
      // The declaration and name arguments are not used. The stored column is passed before the
      // stored line.
      SymbolLookupUtil.insertAndMoveCaret(myLines, myColumn, myLine, context);
    }
  }

  public static class MyAdditionalWhiteSpaceInsertHandler extends MyRubyMethodInsertHandler {
    public MyAdditionalWhiteSpaceInsertHandler(@Nullable RPsiElement declaration, String[] lines, int line, int column) {
      super(declaration, lines, line, column);
    }

    @Override
    public void handleInsertMethodSignature(final InsertionContext context, @Nullable final RPsiElement declaration, final String name) {
      super.handleInsertMethodSignature(context, declaration, name);
      final Editor editor = context.getEditor();

      // Inserts a space at the caret, which leaves the caret after the space. For example, with
      // the caret at offset 10 the space goes at 10 and the caret ends at 11.
      EditorModificationUtil.insertStringAtCaret(editor, " ");
      // Commits the document so the PSI matches the new text before the caret is moved.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
      // Moves the caret one column left, from 11 back to 10 in the example, so typing continues in
      // front of the added space.
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
    }
  }
}
