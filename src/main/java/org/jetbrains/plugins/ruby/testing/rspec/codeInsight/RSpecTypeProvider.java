/*
 * Supplies RSpec-specific types to Ruby type inference. Symbol lookups turn a subject symbol into
 * the type of its defining block. Expression lookups handle the non-local identifiers helper,
 * subject and described_class. Each handler walks outward through the enclosing example-group
 * block calls that RSpecUtil finds, reading a group's first argument or its helper configuration.
 * A null result gives no RSpec type, while REmptyType.INSTANCE is returned when a helper scope
 * matches but the helper class or group cannot be found.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.AbstractRubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupContextSymbol;

public class RSpecTypeProvider extends AbstractRubyTypeProvider {

  /**
   * Fully qualified helper-object classes; the RSpec 2.0 one is chosen when that support is loaded
   * for the project, otherwise the 1.x one.
   */
  private static final String RSPEC_1x_HELPER_OBJECT = "Spec::Rails::Example::HelperExampleGroup::HelperObject";
  private static final String RSPEC_2x_HELPER_OBJECT = "ActionView::Base";

  @Override
  public RType createTypeBySymbol(@NotNull Symbol symbol) {
    // A subject symbol's PSI element is its defining call, so it is cast and handed to
    // getLetSubjectType to type the block body.
    if (symbol instanceof RSpecSymbolDefiningCallType.RSpecSubjectSymbol) {
      return getLetSubjectType((RCall) symbol.getPsiElement());
    }
    return null;
  }

  @Override
  public RType createTypeByRExpression(@NotNull RExpression expression) {
    if (!(expression instanceof RIdentifier)) {
      return null;
    }
    Project project = expression.getProject();
    // A local variable named helper, subject or described_class shadows the RSpec method, so it
    // gets no RSpec type.
    if (((RIdentifier) expression).isLocalVariable()) {
      return null;
    }
    String expressionName = expression.getName();
    if ("helper".equals(expressionName)) {
      return processHelperCall(expression, project);
    } else if ("subject".equals(expressionName)) {
      return processSubjectCall(expression, project);
    } else if ("described_class".equals(expressionName)) {
      return processDescribedClassCall(expression);
    }
    return null;
  }

  @Nullable
  private static RType processDescribedClassCall(@NotNull RExpression expression) {
    // Starts at the innermost example group and moves outward, returning the first group argument
    // with a module type; for describe User do; describe '#name' do, the string argument is
    // skipped and User is returned.
    RBlockCall describeBlock = RSpecUtil.getCoveringExampleGroupScope(expression);
    for (; describeBlock != null; describeBlock = RSpecUtil.getCoveringExampleGroupScope(describeBlock)) {
      List<RPsiElement> arguments = describeBlock.getArguments();
      RExpression argument = arguments.size() >= 1 ? RubyPsiUtil.getCoveringExpression(arguments.get(0)) : null;
      // A group with no argument, or one whose argument has no covering expression, ends the
      // search with null instead of trying outer groups.
      if (argument == null) return null;

      final RType argumentType = argument.getType();
      if (argumentType instanceof RModuleType) return argumentType;
    }
    return null;
  }

  @Nullable
  private static RType processHelperCall(@NotNull RExpression expression, @NotNull Project project) {
    if (!RSpecSymbolProvider.shouldUseRSpecSupportFor(expression)) return null;

    // The enclosing scope symbol decides whether this is a helper group; with no scope the result
    // is null.
    Symbol scope = SymbolUtil.getScopeContextWithCaching(expression);

    if (scope != null) {
      boolean rSpec20SupportLoaded = RSpecUtil.isRSpec20SupportLoaded(project);
      if (isHelperRSpecGroupScope(scope, rSpec20SupportLoaded)) {
        String helper_object_fqn = rSpec20SupportLoaded ? RSPEC_2x_HELPER_OBJECT : RSPEC_1x_HELPER_OBJECT;
        Symbol helperObject = SymbolUtil.findConstantByFQN(project, Type.CLASS, helper_object_fqn, null);
        PsiElement helperObjectClass = helperObject != null ? helperObject.getPsiElement() : null;
        // The scope is a helper group but the helper class is not in the project, so an empty type
        // is returned rather than null.
        if (helperObjectClass == null) return REmptyType.INSTANCE;

        List<Symbol> modulesToInclude = new ArrayList<Symbol>();
        // When inside an example or before/after block, the group is looked up from that block;
        // otherwise it is looked up from the expression directly.
        RPossibleCall exampleBlock = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(expression);
        RBlockCall exampleGroup;
        if (exampleBlock != null) {
          exampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleBlock);
        } else {
          exampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(expression);
        }
        if (exampleGroup == null) return REmptyType.INSTANCE;

        // An explicit helper-name call in the group wins; otherwise a group whose name looks like
        // a module name supplies the module. An unresolved module is left out, so helper still
        // types as the bare helper-object class.
        String helperModuleFqn = RSpecSymbolProvider.getHelperSpecifiedByHelperNameCall(exampleGroup);
        if (helperModuleFqn != null) {
          FQN moduleFqnPath = FQN.Builder.fromString(helperModuleFqn);
          Symbol helperModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, moduleFqnPath, null);
          if (helperModule != null)
          modulesToInclude.add(helperModule);
        } else {
          String moduleName = RSpecSymbolProvider.findGroupWithExplicitlyModuleLikeName(exampleGroup);

          if (moduleName != null) {
            Symbol helperModuleSymbol = SymbolUtil.findConstantByFQN(project, Type.MODULE, moduleName, null);
            if (helperModuleSymbol != null) {
              modulesToInclude.add(helperModuleSymbol);
            }
          }
        }

        Context.getContext(expression);
        // Wraps the helper-object class in a symbol that also mixes in the collected helper
        // modules, with both other mixin lists empty, so members of those modules resolve on
        // helper.
        Symbol typeSymbol = new ClassModuleSymbolWithMixins((RClass)helperObjectClass, helperObject.getParentSymbol(), modulesToInclude, Collections.<Symbol>emptyList(), Collections.<Symbol>emptyList());
        return new RSymbolTypeImpl(typeSymbol);

      }


    }

    return null;
  }

  @Nullable
  private static RType processSubjectCall(@NotNull RExpression expression, @NotNull Project project) {
    // A subject outside any example or before/after block gets no type.
    RPossibleCall exampleBlock = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(expression);
    if (exampleBlock != null) {
      RBlockCall exampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleBlock);
      RBlockCall exampleGroupParent = exampleGroup != null ? RSpecUtil.getSimpleCoveringExampleGroupScope(exampleGroup) : null;
      // Climbs to the outermost group: in describe User do; context 'x' do; it { subject }, the
      // group used is describe User.
      while (exampleGroupParent != null) {
        exampleGroup = exampleGroupParent;
        exampleGroupParent = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleGroup);
      }

      if (exampleGroup != null) {
        RPossibleCall command = exampleGroup.getCall();
        if (command instanceof RCall) {
          List<RPsiElement> arguments = ((RCall) command).getArguments();
          RPsiElement first = ContainerUtil.getFirstItem(arguments);
          // Only constant-like first arguments (Foo, A::B, ::Foo) are resolved, as a class
          // relative to the expression; string or other arguments, or an unresolved constant, give
          // null.
          if ((first instanceof RConstant) || (first instanceof RColonReference) || (first instanceof RTopConstReference)) {
            Symbol subject = SymbolUtil.findConstantByFQN(project, Type.CLASS, RNameUtilCore.getPath(first), expression);
            if (subject != null) {
              return new RSymbolTypeImpl(subject);
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * With RSpec 2.0 support the scope must be named ExampleGroup and be an example-group context
   * symbol flagged as a helper group; otherwise the 1.x name HelperExampleGroup alone decides.
   */
  private static boolean isHelperRSpecGroupScope(Symbol scope, boolean rSpec20SupportLoaded) {
    String scopeName = scope.getName();
    if (rSpec20SupportLoaded) {
      if (!"ExampleGroup".equals(scopeName)) return false;
      return scope instanceof RSpecExampleGroupContextSymbol ?
             ((RSpecExampleGroupContextSymbol)scope).isHelperGroup() :
             false;
    }
    else return "HelperExampleGroup".equals(scopeName);

  }

  /**
   * The type of a let or subject definition is the type of its block's compound statement; a call
   * with no attached block gives an empty type.
   */
  public static RType getLetSubjectType(RPsiElement call) {
    RBlockCall blockCall = RBlockCallNavigator.getByCall(call);
    return blockCall != null ? blockCall.getBlock().getCompoundStatement().getType() : REmptyType.INSTANCE;
  }
}
