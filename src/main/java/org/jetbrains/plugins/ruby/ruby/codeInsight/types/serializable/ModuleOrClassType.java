/*
 * Wraps another serializable type and, when resolved, yields a module-or-class type for it, or the
 * empty type when that is impossible. resolve first resolves the wrapped type, then keeps only an
 * RSymbolType whose symbol type belongs to Types.MODULE_OR_CLASS, and passes that symbol type and
 * the resolved type to RTypeFactory.createModuleOrClassType.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ModuleOrClassType extends SerializableType {
  @NotNull
  private final SerializableType myOriginalType;

  public ModuleOrClassType (@NotNull final SerializableType originalType) {
    myOriginalType = originalType;
  }

  @NotNull
  public SerializableType getOriginalType() {
    return myOriginalType;
  }

  @NotNull
  @Override
  SerializableTypeKind getKind() {
    return SerializableTypeKind.MODULE_OR_CLASS;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull final Project project,
                       @Nullable final RType selfType,
                       @Nullable final PsiElement invocationPoint,
                       @Nullable final Symbol anchor,
                       @Nullable final RPsiElement nestingContext) {
    // The wrapped type is resolved with the full context, so its result may depend on selfType and
    // the invocation point.
    final RType originalTypeResolved = myOriginalType.resolve(project, selfType, invocationPoint, anchor, nestingContext);
    // Anything that is not symbol-backed, such as a collection or hash result, has no symbol type
    // to test and resolves to REmptyType.
    if (!(originalTypeResolved instanceof RSymbolType)) {
      return REmptyType.INSTANCE;
    }
    final Type symbolType = ((RSymbolType)originalTypeResolved).getSymbol().getType();
    // A symbol whose type is outside the module-or-class set is likewise turned into REmptyType
    // instead of being forwarded to the factory.
    if (!Types.MODULE_OR_CLASS.contains(symbolType)) {
      return REmptyType.INSTANCE;
    }
    return RTypeFactory.createModuleOrClassType(symbolType, project, originalTypeResolved);
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // Uses the wrapped type's presentable name, so a fully qualified "Foo" shows as
    // "ModuleOrClass<Foo>" with no "::" prefix.
    return "ModuleOrClass<" + myOriginalType.getPresentableName() + ">";
  }

}
