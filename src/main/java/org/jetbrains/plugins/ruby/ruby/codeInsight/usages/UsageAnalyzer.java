/*
 * Classifies Ruby PSI elements for usage analysis and wraps each usage in an Access object. A
 * group of static predicates decides whether an element is a declaration, the first declaration in
 * its scope, or some kind of parameter (method, block, lambda, for-loop, rescue, block-local,
 * numbered or pattern-matching). getParameterScope maps a parameter to the construct that bounds
 * it. createUsageAccess tries a fixed sequence of syntactic contexts and returns the first
 * matching Access, falling back to a plain AccessImpl. The class holds no state and cannot be
 * instantiated.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.BlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.CallAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ConstantAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.FieldWriteAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ForBlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.MethodParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.NumberedBlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ObjectClassAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.PredefinedAssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.RClassAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.RModuleAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.RescueBlockParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.SelfAssignAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.SingletonMethodAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl.BlockCallLocalVariableAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl.LambdaParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RGuardedPatternBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassObjectNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RArgumentListNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;

/**
 * Contains methods to analyze usages
 */
public class UsageAnalyzer {
  /**
   * Private constructor: the class is only a holder for static methods.
   */
  private UsageAnalyzer() {
  }

  public static boolean isDeclaration(@NotNull PsiElement element) {
    return RubyPsiUtil.isDeclaration(element);
  }

  /**
   * Answers true only for a named declaration that its scope records as the variable's first
   * declaration, compared by identity, so a later reassignment of the same name gives false; a
   * missing scope or scope variable also gives false.
   */
  public static boolean isFirstDeclaration(@NotNull RPsiElement element) {
    if (isDeclaration(element) && element.getName() != null) {
      Scope scope = ScopeUtil.getScope(element);
      if (scope == null) return false;
      ScopeVariable scopeVariable = scope.getDeclaredVariable(element, element.getName());
      if (scopeVariable == null) return false;
      return scopeVariable.getFirstDeclaration() == element;
    }
    return false;
  }

  /**
   * The broad notion of parameter: scope-bound parameters plus for-loop variables, rescue
   * variables and pattern-matching bindings; numbered parameters are tested separately by
   * isNumberedParameter.
   */
  public static boolean isParameter(@NotNull RPsiElement element) {
    return isParameterInScope(element) || isForParameter(element) || isRescueParameter(element) || isPatternMatchingParameter(element);
  }

  /**
   * Parameters declared in the argument or block-local variable lists of a method, block or
   * lambda.
   */
  public static boolean isParameterInScope(@NotNull RPsiElement element) {
    return isMethodParameter(element) || isBlockParameter(element) || isLambdaParameter(element) || isBlockCallLocalDeclaration(
      element);
  }

  /**
   * Checks run in this order and the first match decides the scope, so an element accepted by
   * several predicates gets the earliest one's construct; an element matching none throws
   * IllegalStateException, so callers must first make sure it is some kind of parameter.
   */
  public static RPsiElement getParameterScope(@NotNull RPsiElement element) {
    if (isMethodParameter(element)) return PsiTreeUtil.getParentOfType(element, RMethod.class);
    if (isRescueParameter(element)) return RRescueBlockNavigator.getByRPsiElement(element);

    // A block parameter is scoped to the call that owns the block rather than to the code block;
    // with no enclosing RCodeBlock the element falls through to the later checks.
    if (isBlockParameter(element)) {
      RCodeBlock codeBlock = PsiTreeUtil.getParentOfType(element, RCodeBlock.class);
      if (codeBlock != null) {
        return codeBlock.getBlockCall();
      }
    }

    if (isForParameter(element)) return PsiTreeUtil.getParentOfType(element, RForStatement.class);
    if (isLambdaParameter(element)) return PsiTreeUtil.getParentOfType(element, RLambda.class);
    if (isBlockCallLocalDeclaration(element)) return PsiTreeUtil.getParentOfType(element, RCodeBlock.class);
    if (isPatternMatchingParameter(element)) return PsiTreeUtil.getParentOfType(element, RWhenCase.class);
    if (isNumberedParameter(element)) return PsiTreeUtil.getParentOfType(element, RCodeBlock.class);
    throw new IllegalStateException("Cannot be called for not parameter: " + element);
  }

  /**
   * Any element for which the navigator finds a rescue block counts as that block's exception
   * variable.
   */
  public static boolean isRescueParameter(RPsiElement element) {
    return RRescueBlockNavigator.getByRPsiElement(element) != null;
  }

  /**
   * True when the element is exactly the for statement's variable, or, for identifiers, when the
   * identifier itself reports being a for-loop variable.
   */
  public static boolean isForParameter(RPsiElement element) {
    final PsiElement parent = element.getParent();
    return parent instanceof RForStatement && ((RForStatement)parent).getVariable() == element ||
           element instanceof RIdentifier && ((RIdentifier)element).isForLoopVariable();
  }

  /**
   * Only elements whose containing argument list is a block argument list count; method and lambda
   * argument lists do not.
   */
  public static boolean isBlockParameter(RPsiElement element) {
    return RArgumentListNavigator.getByArgumentContents(element) instanceof RBlockArgumentList;
  }

  /**
   * Looks for the nearest enclosing method, lambda, block argument list or block-local list; the
   * argument is a method parameter only when that nearest container is the method, so a block
   * argument inside a method body is not taken as the method's parameter.
   */
  public static boolean isMethodParameter(final RPsiElement element) {
    final RArgument arg = RArgumentNavigator.getByRPsiElement(element);
    return arg != null && PsiTreeUtil.getParentOfType(arg, RMethod.class, RLambda.class, RBlockArgumentList.class,
                                                      RBlockLocalVariables.class) instanceof RMethod;
  }

  /**
   * Decided purely by the RArgument subtype found for the element.
   */
  public static boolean isNamedParameter(@NotNull RPsiElement element) {
    RArgument arg = RArgumentNavigator.getByRPsiElement(element);
    return arg instanceof RNamedArgument;
  }

  /**
   * Same nearest-container search as isMethodParameter, but accepting only an RLambda.
   */
  public static boolean isLambdaParameter(final RPsiElement element) {
    final RArgument arg = RArgumentNavigator.getByRPsiElement(element);
    return arg != null && PsiTreeUtil.getParentOfType(arg, RMethod.class, RLambda.class, RBlockArgumentList.class,
                                                      RBlockLocalVariables.class) instanceof RLambda;
  }

  /**
   * Only the direct parent is checked, so the element must sit immediately inside an
   * RBlockLocalVariables node.
   */
  public static boolean isBlockCallLocalDeclaration(RPsiElement element) {
    final PsiElement parent = element.getParent();
    return parent instanceof RBlockLocalVariables;
  }

  public static boolean isNumberedParameter(RPsiElement element) {
    return element instanceof RNumberedParameter;
  }

  public static boolean isPatternMatchingParameter(final RPsiElement element) {
    // A compound statement stops the climb, so elements inside the body of a branch are not
    // treated as pattern bindings.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, new Class[]{RWhenCase.class, RCompoundStatement.class, RGuardedPatternBase.class, RAssoc.class});
    // In a hash pattern such as `in {name: n}`, n lies in the pair's value, so the climb continues
    // outward; the key name gives false. A pair without a value, as in `{name:}`, makes its key
    // the binding and also keeps climbing.
    while (parent instanceof RAssoc) {
      if (((RAssoc)parent).getValue() == null || PsiTreeUtil.isAncestor(((RAssoc)parent).getValue(), element, false)) {
        parent = PsiTreeUtil.getParentOfType(parent, new Class[]{RWhenCase.class, RCompoundStatement.class, RGuardedPatternBase.class, RAssoc.class});
        continue;
      }
      return false;
    }
    // With a guarded pattern, only elements inside the pattern itself count, not those in the
    // guard condition.
    if (parent instanceof RGuardedPatternBase) {
      return PsiTreeUtil.isAncestor(((RGuardedPatternBase)parent).getPattern(), element, false);
    }
    else {
      // Otherwise the element must belong to a when clause of a pattern-matching case; reaching a
      // compound statement or nothing gives false.
      return parent instanceof RWhenCase && ((RWhenCase)parent).isPatternMatching();
    }
  }

  /**
   * The checks are ordered and the first match wins: identifier declaration kinds, then numbered
   * parameters, assignments, self-assignments, qualified references, class objects, and finally
   * the enclosing class or module name.
   */
  public static Access createUsageAccess(final @NotNull RPsiElement usage) {
    if (usage instanceof RIdentifier) {
      final RIdentifier identifier = (RIdentifier)usage;
      if (identifier.isRescueParameterDeclaration()) {
        final RRescueBlock rescueBlock = RRescueBlockNavigator.getByRPsiElement(identifier);
        return new RescueBlockParameterAccessImpl(usage, rescueBlock);
      }

      if (identifier.isBlockParameterDeclaration()) {
        final RArgumentList argumentList =
          Objects.requireNonNull(RArgumentListNavigator.getByArgumentContents(identifier), "Guaranteed by UsageAnalyzer.isBlockParameter");
        return new BlockParameterAccessImpl(identifier, argumentList);
      }

      if (identifier.isForLoopVariable()) {
        final RForStatement forStatement = Objects.requireNonNull(PsiTreeUtil.getParentOfType(identifier, RForStatement.class));
        return new ForBlockParameterAccessImpl(identifier, forStatement);
      }

      if (identifier.isMethodParameterDeclaration()) {
        final RArgument argument = RArgumentNavigator.getByRPsiElement(identifier);

        final RMethod method = PsiTreeUtil.getParentOfType(identifier, RMethod.class);
        assert method != null : "Method cannot be null here";

        // Default-valued (PREDEFINED) and NAMED arguments whose own identifier is the usage become
        // an assignment of the default value; any other parameter use gets
        // MethodParameterAccessImpl, where argument may be null.
        if (argument != null && (argument.getType() == ArgumentInfo.Type.PREDEFINED || argument.getType() == ArgumentInfo.Type.NAMED) && argument.getIdentifier() == usage) {
          return new PredefinedAssignAccessImpl(usage, argument, method);
        }

        return new MethodParameterAccessImpl(identifier, argument, method);
      }

      if (identifier.isLambdaParameterDeclaration()) {
        final RArgument argument = RArgumentNavigator.getByRPsiElement(identifier);

        final RLambda lambda = PsiTreeUtil.getParentOfType(identifier, RLambda.class);
        assert lambda != null : "Lambda cannot be null here";

        return new LambdaParameterAccessImpl(identifier, argument, lambda);
      }

      if (identifier.isBlockCallLocalDeclaration()) {
        final RCodeBlock codeBlock = PsiTreeUtil.getParentOfType(identifier, RCodeBlock.class);
        assert codeBlock != null : "Code block cannot be null here";
        return new BlockCallLocalVariableAccessImpl(identifier, codeBlock);
      }
    }

    if (usage instanceof RNumberedParameter) {
      return new NumberedBlockParameterAccessImpl(usage);
    }

    // general definitions
    final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(usage);
    // The usage is a left-hand target of an assignment; the remaining work is finding which
    // right-hand value it receives.
    if (assignment != null) {
      if (assignment instanceof RMultiAssignmentExpression)
      {
        // A multi-assignment whose left side is not a multi-object gives the usage the whole
        // right-hand value.
        if (!((RMultiAssignmentExpression)assignment).isMultiObject()) {
          return new AssignAccessImpl(usage, assignment, assignment.getValue());
        } else {
          if (assignment.getObject() instanceof RListOfExpressions) {
            // idx is the usage's position among the left-hand targets, or -1 when it is not
            // directly one of them. For `a, b = foo` the right side is not multi-value, so a (idx
            // 0) receives foo, while b (idx 1) finds no value list and ends with null.
            final int idx = ((RListOfExpressions)assignment.getObject()).getElements().indexOf(usage);
            if (idx == 0 && !((RMultiAssignmentExpression)assignment).isMultiValue()) {
              // fetch the only value
              return new AssignAccessImpl(usage, assignment, assignment.getValue());
            } else if (assignment.getValue() instanceof RListOfExpressions) {
              final List<RPsiElement> elements = ((RListOfExpressions)assignment.getValue()).getElements();
              // Values are paired with targets by position: in `a, b, c = 1, 2`, b (idx 1)
              // receives 2, while c (idx 2) is out of range and gets a null value.
              if (idx > -1 && idx < elements.size()) {
                return new AssignAccessImpl(usage, assignment, elements.get(idx));
              }
            }
          }
          // No positional value could be matched, so the access records the assignment without a
          // value.
          return new AssignAccessImpl(usage, assignment, null);
        }
      } else {
        return new AssignAccessImpl(usage, assignment, assignment.getValue());
      }
    }

    // The usage is the left part of a self-assignment expression.
    final RSelfAssignmentExpression selfAssignment = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(usage);
    if (selfAssignment != null) {
      return new SelfAssignAccessImpl(usage, selfAssignment);
    }

    // The usage is the left part of a qualified reference, e.g. the receiver in `usage.name` or
    // `usage::Name`.
    final RReference reference = RReferenceNavigator.getReferenceByLeftPart(usage);
    if (reference != null) {
      final RPsiElement value = reference.getValue();
      // A dot reference to a constant or identifier that is itself an assignment target, as in
      // `usage.attr = x`, is a field write; a constant after `::` is excluded here and reaches
      // ConstantAccessImpl below.
      if (value instanceof RConstant && !(reference instanceof RColonReference) || value instanceof RIdentifier) {
        final RAssignmentExpression refAssign = RAssignmentExpressionNavigator.getAssignmentByLeftPart(reference);
        if (refAssign != null) {
          return new FieldWriteAccessImpl(usage, value, reference);
        }
      }
      if (value instanceof RConstant) {
        return new ConstantAccessImpl(usage, value, reference);
      }
      // Remaining identifier or fid members are treated as calls, paired with the call whose
      // command is this reference.
      if (value instanceof RIdentifier || value instanceof RFid) {
        return new CallAccessImpl(usage, reference, value, RCallNavigator.getByCommand(reference));
      }
    }

    // A class object whose parent is an RObjectClass gives ObjectClassAccessImpl; otherwise the
    // enclosing singleton method, if any, owns the usage, and without one the search continues.
    final RClassObject classObject = RClassObjectNavigator.getByElement(usage);
    if (classObject != null) {
      final PsiElement parent = classObject.getParent();
      if (parent instanceof RObjectClass) {
        return new ObjectClassAccessImpl(usage, (RObjectClass)parent);
      } else {
        final RSingletonMethod singletonMethod = PsiTreeUtil.getParentOfType(usage, RSingletonMethod.class);
        if (singletonMethod != null) {
          return new SingletonMethodAccessImpl(usage, singletonMethod);
        }
      }
    }

    // Only the nearest enclosing class is compared by name, so a reference to Foo inside class Foo
    // is a class access; outer classes are not checked, and a null name never matches.
    final RClass klass = PsiTreeUtil.getParentOfType(usage, RClass.class);
    if (klass != null) {
      final String usageName = usage.getName();
      if (usageName != null && Objects.equals(usageName, klass.getName())) {
        return new RClassAccessImpl(usage, klass);
      }
    }

    // Same name test against the nearest enclosing module, reached only when the class test did
    // not match.
    final RModule module = PsiTreeUtil.getParentOfType(usage, RModule.class);
    if (module != null) {
      final String usageName = usage.getName();
      if (usageName != null && Objects.equals(usageName, module.getName())) {
        return new RModuleAccessImpl(usage, module);
      }
    }

    // Fallback when no context above applied.
    return new AccessImpl(usage);
  }
}
