// Stand-in for the host platform's com.intellij.openapi.editor.impl.DocumentImpl.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Arrays;

/** A document over a string builder; line starts are recomputed after each change. Line separators are "\n". */
public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder myText;
  private int[] myLineStarts;
  private boolean myWritable = true;
  private long myModificationStamp;

  public DocumentImpl(CharSequence text) {
    myText = new StringBuilder(text.toString().replace("\r\n", "\n").replace('\r', '\n'));
    computeLines();
  }

  private void computeLines() {
    int[] starts = new int[16];
    int count = 0;
    starts[count++] = 0;
    for (int i = 0; i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') {
        if (count == starts.length) starts = Arrays.copyOf(starts, count * 2);
        starts[count++] = i + 1;
      }
    }
    myLineStarts = Arrays.copyOf(starts, count);
  }

  private void changed() {
    computeLines();
    myModificationStamp++;
  }

  @Override
  public synchronized String getText() {
    return myText.toString();
  }

  @Override
  public synchronized CharSequence getCharsSequence() {
    return myText.toString();
  }

  @Override
  public synchronized int getTextLength() {
    return myText.length();
  }

  @Override
  public synchronized int getLineCount() {
    int count = myLineStarts.length;
    return myText.length() > 0 && myText.charAt(myText.length() - 1) == '\n' ? count - 1 : Math.max(count, myText.length() == 0 ? 0 : 1);
  }

  @Override
  public synchronized int getLineNumber(int offset) {
    if (offset < 0 || offset > myText.length()) throw new IndexOutOfBoundsException("Wrong offset: " + offset + "; length: " + myText.length());
    int index = Arrays.binarySearch(myLineStarts, offset);
    return index >= 0 ? index : -index - 2;
  }

  @Override
  public synchronized int getLineStartOffset(int line) {
    if (line == 0 && myText.length() == 0) return 0;
    if (line < 0 || line >= myLineStarts.length) throw new IndexOutOfBoundsException("Wrong line: " + line);
    return myLineStarts[line];
  }

  @Override
  public synchronized int getLineEndOffset(int line) {
    if (line == 0 && myText.length() == 0) return 0;
    if (line < 0 || line >= myLineStarts.length) throw new IndexOutOfBoundsException("Wrong line: " + line);
    return line + 1 < myLineStarts.length ? myLineStarts[line + 1] - 1 : myText.length();
  }

  /** After a change of the text between the offsets to one of the new length: the carets of the document's editors follow it. */
  private void changed(int startOffset, int endOffset, int newLength) {
    changed();
    for (Editor editor : EditorFactory.getInstance().getEditors(this)) {
      if (editor instanceof EditorImpl impl) impl.textChanged(startOffset, endOffset, newLength);
    }
  }

  /**
   * The edits here ignore the read-only flag and notify no document listeners; the platform's
   * document refuses to change a read-only document and tells its listeners of each change.
   */
  @Override
  public synchronized void insertString(int offset, CharSequence s) {
    myText.insert(offset, s);
    changed(offset, offset, s.length());
  }

  @Override
  public synchronized void deleteString(int startOffset, int endOffset) {
    myText.delete(startOffset, endOffset);
    changed(startOffset, endOffset, 0);
  }

  @Override
  public synchronized void replaceString(int startOffset, int endOffset, CharSequence s) {
    myText.replace(startOffset, endOffset, s.toString());
    changed(startOffset, endOffset, s.length());
  }

  @Override
  public synchronized void setText(CharSequence text) {
    myText.setLength(0);
    myText.append(text);
    changed();
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  @Override
  public void setReadOnly(boolean isReadOnly) {
    myWritable = !isReadOnly;
  }

  @Override
  public synchronized long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public String toString() {
    return "DocumentImpl[" + myText.length() + " chars]";
  }
}
