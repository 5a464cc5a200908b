/*
 * Represents a piece of text inside a document as a PSI element without a tree node of its own. It
 * is built either from a known parent element plus a range relative to that parent, or from a file
 * stub plus absolute file offsets. In the stub case, getParent lazily finds the common parent of
 * the tokens at both ends of the range. It caches that parent in a volatile field and rebases the
 * range to be relative to it. Text, offsets and renaming are all read through the parent, and
 * renaming inside a comment rewrites the whole comment.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RangeInDocumentFakePsiElement extends FakePsiElement implements RPsiElement {
  // null when the element was created with an explicit parent instead of a file stub
  @Nullable private final PsiFileStub<? extends PsiFile> myFileStub;
  /**
   * Null for stub-based elements until computeParent finds one; a null result is not cached, so
   * later calls retry.
   */
  @Nullable private volatile PsiElement myParent;
  /**
   * Holds absolute file offsets while myParent is null, and offsets relative to myParent
   * afterwards; for example, 120..125 becomes 20..25 once a parent starting at 100 is found.
   */
  @NotNull private volatile TextRange myRangeInParent;

  /**
   * Bundles the three field values so the protected constructor can take them as one argument
   * during deserialization.
   */
  static class Surrogate {
    @Nullable
    PsiFileStub<? extends PsiFile> myFileStub;
    @Nullable PsiElement myParent;
    @NotNull TextRange myRangeInParent;

    Surrogate(@Nullable PsiFileStub<? extends PsiFile> fileStub, @Nullable PsiElement parent, @NotNull TextRange rangeInParent) {
      myFileStub = fileStub;
      myParent = parent;
      myRangeInParent = rangeInParent;
    }
  }

  /**
   * Rebuilds an element from stub data by wrapping the surrogate returned by doDeSerializeInner.
   */
  public static final FakeElementSerializationHelper<RangeInDocumentFakePsiElement> SERIALIZATION_HELPER =
          new FakeElementSerializationHelper<RangeInDocumentFakePsiElement>() {
            @NotNull
            @Override
            public RangeInDocumentFakePsiElement doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream)
                    throws IOException {
              return new RangeInDocumentFakePsiElement(doDeSerializeInner(parentStub, dataStream));
            }
          };

  protected RangeInDocumentFakePsiElement(@NotNull Surrogate surrogate) {
    myFileStub = surrogate.myFileStub;
    myParent = surrogate.myParent;
    myRangeInParent = surrogate.myRangeInParent;
  }

  public RangeInDocumentFakePsiElement(@NotNull PsiElement parent, @NotNull TextRange rangeInParent) {
    myFileStub = null;
    myParent = parent;
    myRangeInParent = rangeInParent;
  }

  public RangeInDocumentFakePsiElement(@NotNull PsiFileStub<? extends PsiFile> fileStub, @NotNull TextRange rangeInParent) {
    myFileStub = fileStub;
    myParent = null;
    myRangeInParent = rangeInParent;
  }

  @Override
  public PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file != null ? file.getManager() : super.getManager();
  }

  @Override
  public PsiFile getContainingFile() {
    // Stub-based elements take the file from the stub; otherwise the inherited lookup is used.
    return myFileStub != null ? myFileStub.getPsi() : super.getContainingFile();
  }

  @Override
  public final PsiElement getParent() {
    // Reads the volatile field once, so the check and the return use the same value.
    PsiElement parent = myParent;
    if (parent != null) return parent;
    return myParent = computeParent();
  }

  @Override
  public boolean isValid() {
    // Does not force computing the parent; with no parent yet, the element can only be stub-based,
    // so validity falls back to the stub's file.
    PsiElement parent = myParent;
    if (parent != null) {
      return parent.isValid();
    }
    assert myFileStub != null;
    final PsiFile filePsi = myFileStub.getPsi();
    return filePsi != null && filePsi.isValid();
  }

  @Override
  public int getTextLength() {
    return myRangeInParent.getLength();
  }

  @NotNull
  @Override
  public String getText() {
    return myRangeInParent.substring(getParent().getText());
  }

  @NotNull
  @Override
  public String getName() {
    return getText();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    PsiElement parent = getParent();
    if (!(parent instanceof PsiComment)) {
      return super.setName(name);
    }
    // Splices the new name into the comment text at the range; for example, "# @param foo x" with
    // range 9..12 and name "bar" gives "# @param bar x".
    String newContent = myRangeInParent.replace(parent.getText(), name);
    PsiComment comment = RubyElementFactory.createPsiComment(parent.getProject(), newContent);
    parent.replace(comment);
    // The old parent has been replaced in the tree, so later text and range reads must go through
    // the new comment.
    myParent = comment;
    return comment;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    // Without a computed parent, the range already holds file offsets and is returned unchanged,
    // without triggering a lookup.
    if (myParent == null) {
      return myRangeInParent;
    }
    // A computed parent makes the range relative, so it is shifted by the parent's file offset.
    return myRangeInParent.shiftRight(getParent().getTextRange().getStartOffset());
  }

  @Override
  public int getTextOffset() {
    if (myParent == null) {
      return myRangeInParent.getStartOffset();
    }
    return getParent().getTextRange().getStartOffset() + myRangeInParent.getStartOffset();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    if (!(another instanceof RangeInDocumentFakePsiElement)) {
      return false;
    }
    // Two elements match when they share an equivalent file and the same absolute range.
    return another.getContainingFile().isEquivalentTo(getContainingFile()) && getTextRange().equals(another.getTextRange());
  }

  @Override
  public int getStartOffsetInParent() {
    // Computing the parent rebases myRangeInParent, so the start offset is only relative after
    // this call.
    getParent(); // make sure it's computed
    return myRangeInParent.getStartOffset();
  }

  @Override
  @Nullable
  public RContainer getParentContainer() {
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  @Nullable
  @Override
  public LanguageLevel getLanguageLevel() {
    RPsiElement rPsiElement = PsiTreeUtil.getParentOfType(this, RPsiElement.class, true);
    return rPsiElement == null ? null : rPsiElement.getLanguageLevel();
  }

  @Nullable
  @Override
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
    return null;
  }

  @Override
  public String toString() {
    // Prints from the fields directly, so printing never triggers a parent lookup.
    if (myParent == null) {
      return "FakePsi:(stub." + myFileStub + ";" + myRangeInParent + ")";
    }
    return "FakePsi:(parent." + myParent + ";" + myRangeInParent + ";" + myRangeInParent.substring(myParent.getText()) + ")";
  }

  @Nullable
  private synchronized PsiElement computeParent() {
    // Rechecks under the lock because another thread may have set the parent since the
    // unsynchronized read in getParent.
    if (myParent != null) return myParent;

    assert myFileStub != null;
    PsiFile file = myFileStub.getPsi();
    if (file == null) {
      return null;
    }
    // The range end is exclusive, so the last character sits at endOffset - 1.
    PsiElement c1 = file.findElementAt(myRangeInParent.getStartOffset());
    PsiElement c2 = file.findElementAt(myRangeInParent.getEndOffset() - 1);
    if (c1 != null && c2 != null) {
      PsiElement parent = PsiTreeUtil.findCommonParent(c1, c2);
      if (parent != null) {
        myParent = parent;
        // Converts the absolute range into one relative to the new parent, matching what
        // getTextRange and getText expect.
        myRangeInParent = myRangeInParent.shiftRight(-parent.getTextRange().getStartOffset());
        return myParent;
      }
    }
    return null;
  }
}
