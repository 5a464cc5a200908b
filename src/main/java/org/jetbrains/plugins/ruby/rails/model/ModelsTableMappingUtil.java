/*
 * Works out the database table name of a Rails model class from the Ruby PSI and symbol model. A
 * table-name call inside the class wins. Otherwise the name comes from tableizing the class's
 * nested FQN through the module's inflector service. Separately, it can search outer FQNs for a
 * table_name_prefix class method with a known string result, and it can read an abstract-class
 * declaration. Every method is static and keeps no state.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsTableNameCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.StringValueAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodBase;

public class ModelsTableMappingUtil {
  private static final String TABLE_NAME_PREFIX = "table_name_prefix";

  private ModelsTableMappingUtil() {
  }

  /**
   * Returns the explicit name when there is one, else the implicit one; the result is null when
   * neither exists, for example when no inflector is available.
   */
  @Nullable
  public static String getTableNameIgnoringInheritance(RClass rRailsModelClass, Module module) {
    String explicitTableName = getExplicitTableName(rRailsModelClass);
    return explicitTableName != null ?
           explicitTableName :
           getImplicitTableName(rRailsModelClass.getFQNWithNesting(), module);
  }

  @Nullable
  static String getExplicitTableName(RClass model) {
    // Takes the call found whose type is RailsTableNameCallType, so the cast below cannot fail.
    RPossibleCall rPossibleCall = model.findCall(RailsTableNameCallType.class::isInstance);
    if (rPossibleCall != null) {
      RailsTableNameCallType callType = (RailsTableNameCallType)rPossibleCall.getCallType();
      List<String> args = rPossibleCall.getData(callType);
      // Only a single-argument call counts; a call with no arguments or with several falls through
      // to null.
      if (args.size() == 1) {
        return args.get(0);
      }
    }
    return null;
  }

  @Nullable
  static String getExplicitTableNamePrefix(RClass model) {
    FQN currentFQN = model.getFQNWithNesting();
    FQN callerFQN = currentFQN.getCallerFQN();
    // Each pass moves to the caller FQN of the previous one and stops at the FQN.INVALID sentinel,
    // which is compared by identity.
    while (callerFQN != FQN.INVALID) {

      Symbol moduleSymbol = SymbolUtil.findConstantByFQN(model.getProject(), Type.MODULE.asSet(), callerFQN, model);
      // Switches to the symbol for the class context so that the lookup below can find a
      // CLASS_METHOD defined on the module.
      moduleSymbol = SymbolUtil.getSymbolRepresentingContext(moduleSymbol, Context.CLASS);
      if (moduleSymbol != null) {
        Symbol tableNamePrefix = SymbolUtil.lookupMethod(moduleSymbol, FQN.of(TABLE_NAME_PREFIX), Type.CLASS_METHOD.asSet(), model);
        // The first module that defines the method ends the search, even when its value cannot be
        // worked out and null is returned; modules further out are not tried.
        if (tableNamePrefix != null) {
          PsiElement tableNamePrefixElement = tableNamePrefix.getPsiElement();
          // Each link can fail, and any failure gives null: the element must be an RMethodBase
          // with a summary, and its symbolic return value must carry a string attribute.
          return Optional.ofNullable(tableNamePrefixElement)
                                                .map(el -> ObjectUtils.tryCast(el, RMethodBase.class))
                                                .map(RMethodBase::getSummary)
                                                .map(Summary::getReturnValue)
                                                .map(symbolicExpr -> symbolicExpr.getAttributeValue(StringValueAttribute.INSTANCE))
                                                .orElse(null);
        }
      }
      callerFQN = callerFQN.getCallerFQN();
    }
    return null;
  }

  @Nullable
  static String getImplicitTableName(@NotNull FQN modelFqn, @NotNull Module module) {
    // An absent or unavailable inflector gives null; slashes in the tableized path are flattened,
    // so admin/users becomes admin_users.
    return Optional
      .ofNullable(InflectorService.getInstance(module))
      .filter(InflectorService::isInflectorAvailable)
      .map(inflectorService -> inflectorService.tableize(modelFqn.getFullPath()))
      .map(tableName -> tableName.replace('/', '_'))
      .orElse(null);
  }

  /**
   * True only for an ABSTRACT_CLASS_CALL with exactly one argument equal to the string "true"; any
   * other value or argument count gives false.
   */
  static boolean isAbstract(RClass model) {
    RPossibleCall rPossibleCall = model.findCall(RailsCallTypeProvider.ABSTRACT_CLASS_CALL::equals);
    if (rPossibleCall != null) {
      List<String> args = rPossibleCall.getData(RailsCallTypeProvider.ABSTRACT_CLASS_CALL);
      if (args.size() == 1) {
        return args.get(0).equals("true");
      }
    }
    return false;
  }
}
