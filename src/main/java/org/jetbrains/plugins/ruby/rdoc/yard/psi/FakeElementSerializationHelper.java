/*
 * Writes and reads fake YARD elements for stub storage, saving only each element's start and end
 * offsets in the document. Subclasses only have to build the concrete element; the shared inner
 * method turns the offsets back into a surrogate tied to the file stub. The nullable variants put
 * a boolean presence flag before the data, so values must be read back with the method that
 * matches the one that wrote them.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for stub-serialization of YARD fake elements
 */
public abstract class FakeElementSerializationHelper<T extends RangeInDocumentFakePsiElement> {
  public void doSerialize(@NotNull PsiElement element, @NotNull StubOutputStream dataStream) throws IOException {
    final TextRange range = element.getTextRange();
    // Start comes before end; doDeSerializeInner reads the two values in this same order.
    dataStream.writeInt(range.getStartOffset());
    dataStream.writeInt(range.getEndOffset());
  }

  @NotNull
  public abstract T doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException;

  /**
   * Helps to deserialize (at stub-level) element's surrogate (see {@link org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement}).
   */
  @NotNull
  static RangeInDocumentFakePsiElement.Surrogate doDeSerializeInner(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream)
      throws IOException {
    // Climbs parent stubs until it reaches the file stub, because the surrogate is tied to the
    // file rather than to the immediate parent.
    StubElement containingFile = parentStub;
    while (!(containingFile instanceof PsiFileStub)) {
      containingFile = containingFile.getParentStub();
    }

    final int startOffset = dataStream.readInt();
    final int endOffset = dataStream.readInt();

    return new RangeInDocumentFakePsiElement.Surrogate((PsiFileStub) containingFile, null, TextRange.create(startOffset, endOffset));
  }

  public final void doSerializeNullable(@Nullable PsiElement element, @NotNull StubOutputStream dataStream) throws IOException {
    if (element == null) {
      dataStream.writeBoolean(false);
    } else {
      dataStream.writeBoolean(true);
      doSerialize(element, dataStream);
    }
  }

  @Nullable
  public final T doDeSerializeNullable(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException {
    // A false flag means nothing else was written for this element, so nothing more is read.
    final boolean dataExists = dataStream.readBoolean();
    if (dataExists) {
      return doDeSerialize(parentStub, dataStream);
    } else {
      return null;
    }
  }
}
