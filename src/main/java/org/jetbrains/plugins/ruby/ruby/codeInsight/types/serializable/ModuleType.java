/*
 * Resolves a wrapped type into a module type and prints it as "Module<...>". resolve first
 * resolves the wrapped type with the caller's full context, then passes the result as the argument
 * of the module-or-class type it builds. resolve and getPresentableName are final, so a subclass
 * changes only the label from getName and the kind from getType that both of them use.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ModuleType extends SerializableType {
  @NotNull
  protected SerializableType myOriginalType;

  public ModuleType(@NotNull final SerializableType originalType) {
    myOriginalType = originalType;
  }

  @NotNull
  @Override
  SerializableTypeKind getKind() {
    return SerializableTypeKind.MODULE;
  }

  @NotNull
  public SerializableType getOriginalType() {
    return myOriginalType;
  }

  @NotNull
  @Override
  public final RType resolve(@NotNull Project project,
                             @Nullable RType selfType,
                             @Nullable PsiElement invocationPoint,
                             @Nullable Symbol anchor,
                             @Nullable RPsiElement nestingContext) {
    // The wrapped type is resolved with the same self type, invocation point, anchor and nesting
    // context, so any "self" inside it binds like the outer type.
    return RTypeFactory.createModuleOrClassType(getType(),
                                                project,
                                                myOriginalType.resolve(project, selfType, invocationPoint, anchor, nestingContext));
  }

  @NotNull
  @Override
  public final String getPresentableName() {
    // A wrapped name of exactly "Class" drops the brackets: wrapping "Class" prints "Module",
    // while wrapping "Foo" prints "Module<Foo>".
    if ("Class".equals(myOriginalType.getPresentableName())) {
      return getName();
    } else {
      return getName() + "<" + myOriginalType.getPresentableName() + ">";
    }
  }

  /**
   * Subclasses override this and getType together so the printed label matches the resolved kind.
   */
  @NotNull
  protected String getName() {
    return "Module";
  }

  @NotNull
  protected Type getType() {
    return Type.MODULE;
  }

}
