// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionInitializationContext.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** The start of a completion: contributors may change the dummy identifier inserted at the caret. */
public class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset");
  public static final OffsetKey SELECTION_END_OFFSET = OffsetKey.create("selectionEnd");
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private final Editor myEditor;
  private final PsiFile myFile;
  private final CompletionType myType;
  private final int myInvocationCount;
  private final OffsetMap myOffsetMap;
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  /**
   * Takes a ready offset map, unlike the host platform's class, which builds the start, selection
   * end and identifier end offsets itself from the editor's caret and selection.
   */
  public CompletionInitializationContext(Editor editor, PsiFile file, CompletionType type, int invocationCount, OffsetMap offsetMap) {
    myEditor = editor;
    myFile = file;
    myType = type;
    myInvocationCount = invocationCount;
    myOffsetMap = offsetMap;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public CompletionType getCompletionType() {
    return myType;
  }

  public int getInvocationCount() {
    return myInvocationCount;
  }

  public OffsetMap getOffsetMap() {
    return myOffsetMap;
  }

  public int getStartOffset() {
    return myOffsetMap.getOffset(START_OFFSET);
  }

  public int getSelectionEndOffset() {
    return myOffsetMap.getOffset(SELECTION_END_OFFSET);
  }

  public void setDummyIdentifier(String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }

  public String getDummyIdentifier() {
    return myDummyIdentifier;
  }
}
