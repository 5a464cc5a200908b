/*
 * Keeps a registry from fully qualified method names to parameter-definition expressions. On
 * construction it has every ParamDefProvider extension fill the registry through
 * registerParamDefExpression and registerParamDefCopy; lookups then go through
 * getParamDefExpression. Alongside the map it keeps the set of short method names and the subset
 * to highlight, which callers can query before looking up a full name. Both sets hold short names
 * only, so two methods with the same short name share one entry.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefOr;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

public class ParamDefManager {
  /**
   * Names that may be registered more than once; in unit-test mode any other repeat is logged and
   * replaces the earlier definition instead of being merged.
   */
  private static final Set<FQN> KNOWN_DUPLICATES = new HashSet<>();
  static {
    KNOWN_DUPLICATES.add(FQN.Builder.fromString("ActiveModel::Validations::ClassMethods.validates"));
  }

  /**
   * Fetched as a platform service, so one shared registry is used.
   */
  public static ParamDefManager getInstance() {
    return ServiceManager.getService(ParamDefManager.class);
  }


  //storage
  private final Map<FQN, ParamDefExpression> myFullPath2ParamDefExprTable = new HashMap<>();
  private final Set<String> myMethodNames = new HashSet<>();
  private final Set<String> myHighlightedMethodNames = new HashSet<>();
  /**
   * Set only after every provider has run, so providers are asked at most once per instance.
   */
  private boolean myParamdefsAreLoaded = false;

  public ParamDefManager() {
    initParamdefs();
  }

  private void initParamdefs() {
    if (!myParamdefsAreLoaded) {
      for (ParamDefProvider provider : ParamDefProvider.EP_NAME.getExtensionList()) {
        provider.registerParamDefs(this);
      }
      myParamdefsAreLoaded = true;
    }
  }

  public @NotNull Set<String> getMethodNames() {
    return myMethodNames;
  }

  public @NotNull Set<String> getHighlightedMethodNames() {
    return myHighlightedMethodNames;
  }

  public void registerParamDefExpression(FQN methodFullPath,
                                         ParamDefExpression expression) {
    registerParamDefExpression(methodFullPath, expression, true);
  }

  public void registerParamDefExpression(@NotNull FQN methodFqn,
                                         @NotNull ParamDefExpression expression,
                                         boolean highlight) {
    // The short name is recorded whether or not it is highlighted.
    myMethodNames.add(methodFqn.getShortName());
    if (highlight) {
      myHighlightedMethodNames.add(methodFqn.getShortName());
    }
    ParamDefExpression definedParamDef = myFullPath2ParamDefExprTable.get(methodFqn);
    // Outside unit-test mode, or for a known duplicate, a second registration of the same name is
    // merged with the first into a ParamDefOr so either definition can match; in tests other
    // repeats drop the old one.
    if (definedParamDef != null && (ApplicationManager.getApplication().isUnitTestMode()) && !KNOWN_DUPLICATES.contains(methodFqn)) {
      Logger.getInstance(ParamDefManager.class).warn("Redefining paramdef " + methodFqn);
      definedParamDef = null;
    }
    myFullPath2ParamDefExprTable.put(methodFqn, (definedParamDef != null) ? new ParamDefOr(definedParamDef, expression) : expression);
  }

  /**
   * The new name shares the original's expression object and inherits highlighting by the
   * original's short name.
   */
  public void registerParamDefCopy(FQN originalMethodFullPath, FQN newMethodFullPath) {
    myMethodNames.add(newMethodFullPath.getShortName());
    if (myHighlightedMethodNames.contains(originalMethodFullPath.getShortName())) {
      myHighlightedMethodNames.add(newMethodFullPath.getShortName());
    }
    // Must run after the original is registered; otherwise get yields null and the new name maps
    // to null.
    myFullPath2ParamDefExprTable.put(newMethodFullPath, myFullPath2ParamDefExprTable.get(originalMethodFullPath));
  }

  public ParamDefExpression getParamDefExpression(@NotNull FQN methodFullPath) {
    if (RObjectClass.isSingletonFQN(methodFullPath)) {
      // Definitions are stored under the S.method form, so singleton-style names must be rewritten
      // before the lookup can find them.
      methodFullPath = FQN.Builder.concat(methodFullPath.getCallerFQN().getCallerFQN(), methodFullPath.getShortName()); //convert from SS#method/S#method to S.method, skip singleton
    }
    return myFullPath2ParamDefExprTable.get(methodFullPath);
  }

  public void unregisterParamDef(@NotNull FQN fqn) {
    // Removing the short name also affects any other registered method with the same short name.
    myFullPath2ParamDefExprTable.remove(fqn);
    myMethodNames.remove(fqn.getShortName());
    myHighlightedMethodNames.remove(fqn.getShortName());
  }
}
