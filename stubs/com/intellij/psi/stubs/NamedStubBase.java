// Stand-in for the host platform's com.intellij.psi.stubs.NamedStubBase.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiNamedElement;
import com.intellij.util.io.StringRef;

/** A stub that keeps its element's name. */
public abstract class NamedStubBase<T extends PsiNamedElement> extends StubBase<T> implements NamedStub<T> {
  private final String myName;

  protected NamedStubBase(StubElement parent, IStubElementType elementType, String name) {
    super(parent, elementType);
    myName = name;
  }

  protected NamedStubBase(StubElement parent, IStubElementType elementType, StringRef name) {
    this(parent, elementType, StringRef.toString(name));
  }

  @Override
  public String getName() {
    return myName;
  }
}
