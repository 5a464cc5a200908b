/*
 * Describes a hash type built from three serializable parts: the hash type itself, the key type
 * and the value type. resolve resolves all three with the same context arguments, in that order,
 * and combines them with the project into an RHashType. The type has two text forms that differ
 * only in punctuation; both print the parts through their toString, not their presentable names.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RHashType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class HashType extends SerializableType {

  @NotNull
  private final SerializableType myHashType;
  @NotNull private final SerializableType myKeyType;
  @NotNull private final SerializableType myValueType;

  HashType(@NotNull final SerializableType hashType,
           @NotNull final SerializableType keyType,
           @NotNull final SerializableType valueType) {
    myHashType = hashType;
    myKeyType = keyType;
    myValueType = valueType;
  }

  @NotNull
  @Override
  public String toString() {
    // With fully qualified Hash, Symbol and Integer parts this gives "::Hash{::Symbol =>
    // ::Integer}".
    return String.format("%s{%s => %s}", myHashType.toString(), myKeyType.toString(), myValueType.toString());
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // The same parts give "::Hash<::Symbol, ::Integer>", keeping the "::" prefixes because the
    // parts' toString is used.
    return String.format("%s<%s, %s>", myHashType.toString(), myKeyType.toString(), myValueType.toString());
  }

  @NotNull
  public SerializableType getHashType() {
    return myHashType;
  }

  @NotNull
  public SerializableType getKeyType() {
    return myKeyType;
  }

  @NotNull
  public SerializableType getValueType() {
    return myValueType;
  }

  @NotNull
  @Override
  public SerializableTypeKind getKind() {
    return SerializableTypeKind.HASH;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull final Project project,
                       @Nullable final RType selfType,
                       @Nullable final PsiElement invocationPoint,
                       @Nullable final Symbol anchor,
                       @Nullable final RPsiElement nestingContext) {
    return new RHashType(myHashType.resolve(project, selfType, invocationPoint, anchor, nestingContext),
                         myKeyType.resolve(project, selfType, invocationPoint, anchor, nestingContext),
                         myValueType.resolve(project, selfType, invocationPoint, anchor, nestingContext), project);
  }
}
