/*
 * Fake PSI element for a method name that appears inside YARD documentation, located by a text
 * range in its parent or file stub. Its serialization helper restores the element from a stored
 * surrogate. That helper saves only the range, so the documentation method set through the setter
 * is null again after deserialization until it is set once more.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;

public class MethodNameFakePsiElement extends RangeInDocumentFakePsiElement {
  /**
   * For use by the stubs framework via {@link #SERIALIZATION_HELPER}. Don't create/use otherwise.
   */
  protected MethodNameFakePsiElement(@NotNull Surrogate s) {
    super(s);
  }

  public MethodNameFakePsiElement(@NotNull PsiElement parent, @NotNull TextRange rangeInParent) {
    super(parent, rangeInParent);
  }

  public MethodNameFakePsiElement(@NotNull PsiFileStub<? extends PsiFile> fileStub, @NotNull TextRange rangeInParent) {
    super(fileStub, rangeInParent);
  }

  /**
   * Gives the inherited helper the one missing step: wrapping the surrogate read by
   * doDeSerializeInner in this element type.
   */
  public static final FakeElementSerializationHelper<MethodNameFakePsiElement> SERIALIZATION_HELPER
      = new FakeElementSerializationHelper<MethodNameFakePsiElement>() {
    @NotNull
    @Override
    public MethodNameFakePsiElement doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException {
      return new MethodNameFakePsiElement(doDeSerializeInner(parentStub, dataStream));
    }
  };

  @Nullable
  private DocumentationMethod myDocumentationMethod;

  public void setDocumentationMethod(@NotNull DocumentationMethod documentationMethod) {
    myDocumentationMethod = documentationMethod;
  }

  @Nullable
  public DocumentationMethod getDocumentationMethod() {
    return myDocumentationMethod;
  }
}
