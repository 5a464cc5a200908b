// Stand-in for the host platform's com.intellij.psi.stubs.IStubElementType.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

/** The type of an element that has a stub: makes the stub from PSI and puts it into the indexes. */
public abstract class IStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IElementType {
  protected IStubElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public abstract PsiT createPsi(StubT stub);

  public abstract StubT createStub(PsiT psi, StubElement parentStub);

  public String getExternalId() {
    return getLanguage().getID() + "." + this;
  }

  public abstract void serialize(StubT stub, StubOutputStream dataStream) throws IOException;

  public abstract StubT deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException;

  public abstract void indexStub(StubT stub, IndexSink sink);

  public boolean shouldCreateStub(ASTNode node) {
    return true;
  }
}
