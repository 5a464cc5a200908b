package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;

/**
 * What the dynamic-extension descriptions (read by YamlDynamicExtensionsLoader) register: types of
 * classes whose instances answer any method, return types of methods, types of block variables,
 * and methods that modules get at run time. Types are kept under the short name of what they
 * describe, with its qualified name, so that a lookup resolves only names that have a registration.
 */
public class RubyDynamicExtensionsManager {
  /**
   * Keyed by short name. Each list keeps every registration for that short name, paired with its
   * qualified name in order of adding, so a lookup must still pick the pair whose qualified name
   * fits.
   */
  private final Map<String, List<Pair<String, RSymbolBasedTypeComputable>>> myIdentifierSymbolTypes = new ConcurrentHashMap<>();
  private final Map<String, List<Pair<String, RPsiBasedTypeComputable>>> myIdentifierPsiTypes = new ConcurrentHashMap<>();
  private final Map<String, List<Pair<String, RSymbolBasedTypeComputable>>> myBlockVarSymbolTypes = new ConcurrentHashMap<>();
  private final DynamicMethodsTable myDynamicMethods = new DynamicMethodsTable();

  @NotNull
  public static RubyDynamicExtensionsManager getInstance() {
    return ServiceManager.getService(RubyDynamicExtensionsManager.class);
  }

  /**
   * Instances of the class answer any method; the methods return what the computable gives for
   * the class.
   */
  public void addDynamicClassType(@NonNls @NotNull String classQualifiedName, @NotNull RSymbolBasedTypeComputable membersReturnType) {
    // The class gets a dynamic type whose members all return what membersReturnType computes.
    add(myIdentifierSymbolTypes, classQualifiedName, RTypeUtil.createDynamicTypeComputable(membersReturnType));
  }

  /**
   * Instances of the class answer any method, of unknown result.
   */
  public void addDynamicClassType(@NonNls @NotNull String classQualifiedName) {
    addDynamicClassType(classQualifiedName, RTypeUtil.createEmptyTypeComputable());
  }

  /**
   * Instances of the class answer any method with another such instance (builders).
   */
  public void addRecursiveDynamicClassType(@NonNls @NotNull String classQualifiedName) {
    add(myIdentifierSymbolTypes, classQualifiedName, new RSymbolBasedTypeComputable() {
      @Override
      public RDynamicType getType(@NotNull org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol symbol) {
        RDynamicType type = RTypeUtil.createDynamicType(symbol);
        // The computable installs itself as the members' return type. Each call on the result
        // therefore yields another dynamic type of the same kind, to any depth, built only when
        // asked.
        type.setMembersReturnTypeComputable(this);
        return type;
      }
    });
  }

  /**
   * The return type of a method, given as Module.method.
   */
  public void addImplicitMethodReturnComputableType(@NonNls @NotNull String methodQualifiedName, @NotNull RSymbolBasedTypeComputable type) {
    add(myIdentifierSymbolTypes, methodQualifiedName, type);
  }

  /**
   * The return type of a method, given as Module.method, computed from the call.
   */
  public void addImplicitMethodReturnComputableType(@NonNls @NotNull String methodQualifiedName, @NotNull RPsiBasedTypeComputable type) {
    add(myIdentifierPsiTypes, methodQualifiedName, type);
  }

  /**
   * The block variables of the method's blocks are instances of the named class.
   */
  public void addBlockVariableType(@NonNls @NotNull String methodQualifiedName, @NonNls @NotNull String typeQualifiedName) {
    add(myBlockVarSymbolTypes, methodQualifiedName, RTypeUtil.createTypeByNameComputable(typeQualifiedName));
  }

  public void registerDynamicMethods(@NonNls @NotNull String moduleName,
                                     @NotNull Type methodType,
                                     @Nullable ResolveTargetDescriptor resolveTarget,
                                     @Nullable GemDependency requiredGem,
                                     @NonNls String... methodNames) {
    myDynamicMethods.registerDynamicMethods(moduleName, methodType, resolveTarget, requiredGem, methodNames);
  }

  @Nullable
  public DynamicMethodList getDynamicMethods(@NotNull FQN moduleFQN) {
    return myDynamicMethods.getMethodListsBy(moduleFQN);
  }

  @Nullable
  public List<Pair<String, RSymbolBasedTypeComputable>> getIdentifierSymbolTypes(@Nullable String shortName) {
    // A null name gives null without touching the map, as ConcurrentHashMap rejects null keys.
    return shortName != null ? myIdentifierSymbolTypes.get(shortName) : null;
  }

  @Nullable
  public List<Pair<String, RPsiBasedTypeComputable>> getIdentifierPsiTypes(@Nullable String shortName) {
    return shortName != null ? myIdentifierPsiTypes.get(shortName) : null;
  }

  @Nullable
  public List<Pair<String, RSymbolBasedTypeComputable>> getBlockVarSymbolTypes(@Nullable String methodShortName) {
    return methodShortName != null ? myBlockVarSymbolTypes.get(methodShortName) : null;
  }

  /**
   * Empties every table, the dynamic methods included, so all registrations must be made again
   * afterwards.
   */
  public void clear() {
    myIdentifierSymbolTypes.clear();
    myIdentifierPsiTypes.clear();
    myBlockVarSymbolTypes.clear();
    myDynamicMethods.clear();
  }

  private static <T> void add(@NotNull Map<String, List<Pair<String, T>>> map, @NotNull String qualifiedName, @NotNull T value) {
    // Registrations are not merged: adding the same qualified name twice leaves two pairs in the
    // list.
    map.computeIfAbsent(getShortName(qualifiedName), key -> new ArrayList<>()).add(Pair.create(qualifiedName, value));
  }

  /**
   * The last part of A::B::C or of Module.method.
   */
  @NotNull
  static String getShortName(@NotNull String qualifiedName) {
    // For example, "A::B::C" gives "C", "Mod.meth" gives "meth", "A::B.meth" gives "meth", and a
    // name with neither separator is returned whole.
    int colons = qualifiedName.lastIndexOf("::");
    // Whichever separator comes last wins. A missing "." gives -1 + 1 = 0, so neither term is ever
    // negative.
    int index = Math.max(colons >= 0 ? colons + 2 : 0, qualifiedName.lastIndexOf('.') + 1);
    return qualifiedName.substring(Math.max(index, 0));
  }
}
