/*
 * Models a hash type over a base type, with separate key and value types. Indexing returns the
 * value type. Iteration returns an array type that the constructor builds once, using RTypeFactory
 * on the union of the key and value types. Names use a braced key->value form.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import com.intellij.openapi.project.Project;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class RHashType extends RCollectionTypeBase {
  @NotNull
  final RType myKeyType;
  @NotNull
  final RType myValueType;
  /**
   * This is computed once in the constructor. The Project argument is used only there and is not
   * stored on the instance.
   */
  @NotNull
  final RType myEachType;

  public RHashType(
    @NotNull RType baseType,
    @NotNull RType keyType,
    @NotNull RType valueType,
    @NotNull Project project) {
    super(baseType);
    myKeyType = keyType;
    myValueType = valueType;
    myEachType = RTypeFactory.createArrayType(project, RTypeUtil.union(keyType, valueType));
  }

  @Override
  @NotNull
  public RType getIndexType() {
    // In Ruby, h[key] returns a value, so the index type is the value type, not the key type.
    return myValueType;
  }

  @Override
  @NotNull
  public RType getEachType() {
    return myEachType;
  }

  @Override
  @Nullable
  public String getName() {
    // Only an empty key paired with an empty value falls back to the bare base name. Otherwise
    // the braced form is used, e.g. "Hash{Symbol->String}".
    if (myKeyType == REmptyType.INSTANCE && myValueType == REmptyType.INSTANCE) {
      return myOriginalType.getName();
    } else {
      return String.format("%s{%s->%s}", myOriginalType.getName(), myKeyType.getName(), myValueType.getName());
    }
  }

  @Override
  @Nullable
  public String getPresentableName() {
    // Same rule as getName, but all three parts use their presentable names.
    if (myKeyType == REmptyType.INSTANCE && myValueType == REmptyType.INSTANCE) {
      return myOriginalType.getPresentableName();
    } else {
      return String.format("%s{%s->%s}", myOriginalType.getPresentableName(), myKeyType.getPresentableName(), myValueType.getPresentableName());
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RHashType type = (RHashType)o;

    // The same three fields are hashed in hashCode, which keeps it consistent with this equals.
    return Objects.equals(myKeyType, type.myKeyType) &&
           Objects.equals(myValueType, type.myValueType) &&
           Objects.equals(myEachType, type.myEachType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myKeyType, myValueType, myEachType);
  }
}
