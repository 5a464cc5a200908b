/*
 * Describes an attribute symbol declared by a call and exposes an AttributeFakePsiElement for it
 * as its PSI element. A type comes from the first registered type provider that returns one. If
 * none does, it comes from the serializable type, which is computed once and cached. Declarations
 * found in the index are limited to attribute fake elements, and the symbol's own element is used
 * when the index has none.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class AttributeAccessorSymbol extends TypedPsiElementSymbol<RPsiElement> {

  private final SerializableType mySerializableType;
  /**
   * Holds the fallback type, computed at most once from the serializable type and shared across
   * threads.
   */
  private final AtomicNotNullLazyValue<RType> myLazyType;
  private final ArgumentFakePsiElement myElement;

  @Nullable
  private RType getTypeFromTypeProviders() {
    // Providers are tried in extension-list order and the first non-null type wins. checkCanceled
    // lets a cancelled read stop the loop.
    for (RubyTypeProvider typeProvider : RubyTypeProvider.EP_NAME.getExtensionList()) {
      ProgressManager.checkCanceled();

      final RType rType = typeProvider.createTypeBySymbol(this);
      if (rType != null) {
        return rType;
      }
    }

    return null;
  }

  public AttributeAccessorSymbol(@NotNull RCall call,
                                 @NotNull SerializableType serializableType,
                                 @NotNull String name,
                                 @NotNull Type type,
                                 @Nullable Symbol parent) {
    super(call, name, type, parent);

    mySerializableType = serializableType;
    myElement = new AttributeFakePsiElement(myName, call);
    // Uses the project and PSI element fields of the superclass, and it runs only on the first
    // getValue.
    myLazyType = AtomicNotNullLazyValue.createValue(() -> mySerializableType.getType(myProject, myPsiElement));
  }

  @NotNull
  @Override
  public RPsiElement getPsiElement() {
    return myElement;
  }

  @NotNull
  @Override
  public RType getType(@NotNull Context context) {
    // The providers are asked again on every call and their results are not cached. Only the
    // fallback is cached.
    final RType rType = getTypeFromTypeProviders();
    if (rType != null) return rType;
    return myLazyType.getValue();
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement anchor) {
    final Collection<PsiElement> indexditems =
      ContainerUtil.filter(getDeclarationPointsFromIndex(anchor), element -> element instanceof AttributeFakePsiElement);
    return indexditems.isEmpty() ? Collections.singletonList(getPsiElement()) : indexditems;
  }
}
