// Stand-in for the host platform's com.intellij.openapi.editor.impl.EditorImpl.
package com.intellij.openapi.editor.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.vfs.VirtualFile;
import standin.Host;
import standin.PluginXml;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** An editor open in the person's window: a document, one caret and its selection. */
public class EditorImpl extends UserDataHolderBase implements EditorEx {
  private final Document myDocument;
  private final Project myProject;
  private final boolean myViewer;
  private final EditorSettings mySettings = new EditorSettings();
  private final CaretImpl myCaret = new CaretImpl();
  private final CaretModel myCaretModel = new CaretModel() {
    @Override
    public Caret getCurrentCaret() {
      return myCaret;
    }

    @Override
    public Caret getPrimaryCaret() {
      return myCaret;
    }
  };
  private final SelectionModel mySelectionModel = () -> this;
  /**
   * Scrolling does nothing here, so moveCaretRelatively ignores its scrollToCaret argument, unlike
   * the platform's editor.
   */
  private final ScrollingModel myScrollingModel = new ScrollingModel() {
  };
  private JComponent myComponent;
  private EditorHighlighter myHighlighter;
  private boolean myDisposed;

  public EditorImpl(Document document, Project project, boolean viewer) {
    myDocument = document;
    myProject = project;
    myViewer = viewer;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public CaretModel getCaretModel() {
    return myCaretModel;
  }

  @Override
  public SelectionModel getSelectionModel() {
    return mySelectionModel;
  }

  @Override
  public ScrollingModel getScrollingModel() {
    return myScrollingModel;
  }

  @Override
  public EditorSettings getSettings() {
    return mySettings;
  }

  /** The editor stands open in the person's window until it is released: its component shows, as a window's does. */
  @Override
  public synchronized JComponent getComponent() {
    if (myComponent == null) {
      myComponent = new JPanel() {
        @Override
        public boolean isShowing() {
          return !myDisposed;
        }
      };
      // the editor's component gives the editor to a data context made from it
      myComponent.putClientProperty(DataManager.CLIENT_PROPERTY_DATA_PROVIDER, (DataProvider)id -> CommonDataKeys.EDITOR.is(id) ? this : null);
    }
    return myComponent;
  }

  @Override
  public JComponent getContentComponent() {
    return getComponent();
  }

  @Override
  public boolean isViewer() {
    return myViewer;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return FileDocumentManager.getInstance().getFile(myDocument);
  }

  /** The highlighter set, else one made for the file's type: by its registered provider, or from its syntax highlighter. */
  @Override
  public synchronized EditorHighlighter getHighlighter() {
    if (myHighlighter == null) {
      VirtualFile file = getVirtualFile();
      if (file == null) return null;
      FileType type = file.getFileType();
      for (PluginXml.Entry entry : Host.get().entries("com.intellij.editorHighlighterProvider")) {
        if (type.getName().equals(entry.get("filetype"))) {
          myHighlighter = ((EditorHighlighterProvider)Host.get().instance(entry))
            .getEditorHighlighter(myProject, type, file, EditorColorsManager.getInstance().getGlobalScheme());
        }
      }
      if (myHighlighter == null) {
        SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(type, myProject, file);
        // With no syntax highlighter for the file's type this returns null, and it tries again on
        // the next call; the platform's editor always has a highlighter, an empty one at least.
        if (highlighter == null) return null;
        myHighlighter = new LexerEditorHighlighter(highlighter, EditorColorsManager.getInstance().getGlobalScheme());
      }
      myHighlighter.setDocument(myDocument);
    }
    return myHighlighter;
  }

  @Override
  public synchronized void setHighlighter(EditorHighlighter highlighter) {
    myHighlighter = highlighter;
    highlighter.setDocument(myDocument);
  }

  public void release() {
    myDisposed = true;
  }

  /**
   * The document's text between the offsets became one of the new length: the caret stays on the same text, as the
   * host's does. One after the changed text moves with it (one where text is only inserted stays before it); one inside
   * it goes to its start.
   */
  void textChanged(int startOffset, int endOffset, int newLength) {
    int offset = myCaret.myOffset;
    if (offset > endOffset || offset == endOffset && endOffset > startOffset) {
      myCaret.myOffset = offset + newLength - (endOffset - startOffset);
    }
    else if (offset > startOffset) {
      myCaret.myOffset = startOffset;
    }
  }

  private final class CaretImpl implements Caret {
    private int myOffset;
    /**
     * This editor has only the one caret. After an edit the selection offsets stay where they
     * were, unlike the platform's selection, which follows the edited text; hasSelection only
     * drops a selection that now runs past the end of the text.
     */
    private int mySelectionStart = -1;
    private int mySelectionEnd = -1;

    private int clamp(int offset) {
      return Math.max(0, Math.min(offset, myDocument.getTextLength()));
    }

    @Override
    public Editor getEditor() {
      return EditorImpl.this;
    }

    @Override
    public CaretModel getCaretModel() {
      return myCaretModel;
    }

    @Override
    public int getOffset() {
      return clamp(myOffset);
    }

    @Override
    public void moveToOffset(int offset) {
      myOffset = clamp(offset);
    }

    @Override
    public void moveToOffset(int offset, boolean locateBeforeSoftWrap) {
      moveToOffset(offset);
    }

    @Override
    public void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean scrollToCaret) {
      int old = getOffset();
      LogicalPosition position = offsetToLogicalPosition(old);
      int line = Math.max(0, position.line + lineShift);
      int column = Math.max(0, position.column + columnShift);
      int offset = lineShift == 0 ? clamp(old + columnShift) : logicalPositionToOffset(new LogicalPosition(line, column));
      if (withSelection) {
        int anchor = hasSelection() ? (mySelectionStart == old ? mySelectionEnd : mySelectionStart) : old;
        setSelection(Math.min(anchor, offset), Math.max(anchor, offset));
      }
      myOffset = offset;
    }

    @Override
    public LogicalPosition getLogicalPosition() {
      return offsetToLogicalPosition(getOffset());
    }

    @Override
    public VisualPosition getVisualPosition() {
      return offsetToVisualPosition(getOffset());
    }

    @Override
    public boolean hasSelection() {
      return mySelectionStart >= 0 && mySelectionEnd > mySelectionStart && mySelectionEnd <= myDocument.getTextLength();
    }

    @Override
    public int getSelectionStart() {
      return hasSelection() ? mySelectionStart : getOffset();
    }

    @Override
    public int getSelectionEnd() {
      return hasSelection() ? mySelectionEnd : getOffset();
    }

    @Override
    public String getSelectedText() {
      return hasSelection() ? myDocument.getText().substring(mySelectionStart, mySelectionEnd) : null;
    }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      mySelectionStart = clamp(Math.min(startOffset, endOffset));
      mySelectionEnd = clamp(Math.max(startOffset, endOffset));
    }

    @Override
    public void removeSelection() {
      mySelectionStart = -1;
      mySelectionEnd = -1;
    }

    @Override
    public boolean isValid() {
      return !myDisposed;
    }
  }
}
