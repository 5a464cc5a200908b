/*
 * Models the type of a Ruby module or class value whose content type is known. The constructor
 * turns the given type into its singleton form, where one exists, and stores it as the delegated
 * original type. The generic type is derived from that on first use by converting back to the
 * non-singleton form. It is then used to render names such as "Module<Foo>".
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.util.NotNullLazyValue;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AnonymousClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSingletonInstanceConvertableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;

/**
 * Represents module instance.
 */
public class RModuleType extends RDelegatedType {

  /**
   * Computed once on first access. If the content type renders as "Class" or "Module", it gives
   * the empty type, so the generic part is dropped rather than shown as "Module<Module>".
   */
  private final NotNullLazyValue<RType> myGenericTypeLazy = NotNullLazyValue.createValue(() -> {
    RType type = getOriginalType();
    final RType genericType = type instanceof RSingletonInstanceConvertableType
                              ? ((RSingletonInstanceConvertableType)type).convertToNotSingletonType() : type;
    String genericTypePresentableName = genericType.getPresentableName();
    if ("Class".equals(genericTypePresentableName) || "Module".equals(genericTypePresentableName)) {
      return REmptyType.INSTANCE;
    }
    return genericType;
  });

  public RModuleType(@NotNull RType genericType) {
    // A symbol type that has a singleton class is stored as that singleton type; any other type,
    // or one whose conversion yields null, is stored unchanged.
    super(convertToSingletonTypeIfPossible(genericType));
  }

  @Override
  @NotNull
  public String getName() {
    return "Module";
  }

  @Override
  @NotNull
  public RType getOriginalType() {
    return super.getOriginalType();
  }

  @Override
  @NotNull
  public final String getPresentableName() {
    if (!isWithoutGenericType()) {
      final RType genericType = getGenericType();
      // Anonymous class or module symbols have no useful name to show, so they render as plain
      // "Module", the same as when no generic type is present.
      return isAnonymousType(genericType) ? getName() : getName() + "<" + genericType.getPresentableName() + ">";
    }
    return getName();
  }

  public boolean isWithoutGenericType() {
    // True when the lazily derived generic type is null or empty, including the "Class"/"Module"
    // case mapped to the empty type.
    return RTypeUtil.isNullOrEmpty(getGenericType());
  }

  @NotNull
  @Contract(pure = true)
  public RType getGenericType() {
    return myGenericTypeLazy.getValue();
  }

  @Override
  public RType addMember(Symbol member) {
    // The result is a union of this module type and a duck type holding only the new member; this
    // instance is not changed.
    return RTypeUtil.union(this, new RDuckTypeImpl().addMember(member));
  }

  @NotNull
  private static RType convertToSingletonTypeIfPossible(@NotNull RType genericType) {
    if (!(genericType instanceof RSingletonInstanceConvertableType)) return genericType;
    final RType type = ((RSingletonInstanceConvertableType)genericType).convertToSingletonTypeIfPossible();
    if (type == null) return genericType;
    return type;
  }

  private static boolean isAnonymousType(@Nullable RType type) {
    return type instanceof RSymbolType && ((RSymbolType)type).getSymbol() instanceof AnonymousClassModuleSymbol;
  }
}
