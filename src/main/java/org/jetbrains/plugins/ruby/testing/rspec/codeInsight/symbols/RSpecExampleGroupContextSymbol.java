/*
 * Acts as the class-like scope symbol of an RSpec example group when names are resolved inside it.
 * The constructor makes the enclosing container's symbol an implicit superclass. processChildren
 * then feeds a processor four sources in a fixed order: symbol-defining calls of the enclosing
 * groups, the inherited and mixed-in members, Rails named routes, and be_/have_ matchers built
 * from the predicate methods of the expectation's subject. Each step stops the whole walk as soon
 * as the processor returns false. Without an invocation point, only the inherited members are
 * processed.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsClassModuleSymbol;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecSymbolDefiningCallType;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecTypeProvider;

public class RSpecExampleGroupContextSymbol extends ClassModuleSymbolWithMixins {

  /**
   * Keeps method-like symbols with a declaration whose names end in "?" and are not static
   * matchers. These are the predicates that dynamic matchers such as be_admin are built from.
   */
  public static final Predicate<Symbol> BOOLEAN_SYMBOLS_FILTER =
          Symbol.Filter.byTypes(Types.METHODS_LIKE)
                  .and(symbol -> {
                      String name = symbol.getName();
                      PsiElement declaration = symbol.getPsiElement();
                      return name != null && name.endsWith("?") && !RSpecExampleGroupUtil.STATIC_MATCHERS.contains(name) && declaration != null;
                  });
  /**
   * Used by processMatcherHas to turn a "has_x?" predicate into a "have_x" matcher.
   */
  private static final String PREFIX_HAS = "has_";
  private static final String PREFIX_HAVE = "have_";
  private static final String SUFFIX_HAS = "?";

  /**
   * Only the value "helper" is checked (isHelperGroup). Null means no group type.
   */
  @Nullable
  private final String myGroupType;

  /**
   * The lists start empty and hold implicit superclasses, includes and extends. A null container,
   * or one with no symbol, adds no superclass.
   */
  public RSpecExampleGroupContextSymbol(@NotNull RContainer originalContainer, @Nullable String groupType, @Nullable RContainer container) {
    super(originalContainer, null, new ArrayList<>(5), new ArrayList<>(1), new ArrayList<>(1));
    myGroupType = groupType;
    if (container != null) {
      addImplicitSuperClass(SymbolUtil.getSymbolByContainer(container));
    }
  }

  public boolean isHelperGroup() {
    return "helper".equals(myGroupType);
  }

  @Override
  public boolean isInnerReferenceToMe(@NotNull FQN reference) {
    // A reference counts as pointing at this group when it matches the symbol's own name.
    return FQN.same(reference, getName());
  }

  /**
   * The three add methods ignore null symbols, so callers can pass lookup results straight in.
   */
  public void addImplicitInclude(@Nullable Symbol symbol) {
    if (symbol != null) {
      getImplicitIncludes().add(symbol);
    }
  }

  public void addImplicitSuperClass(@Nullable Symbol symbol) {
    if (symbol != null) {
      getImplicitSuperClasses().add(symbol);
    }
  }

  public void addImplicitExtends(@Nullable Symbol symbol) {
    if (symbol != null) {
      getImplicitExtends().add(symbol);
    }
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // Symbol-defining calls are offered before inherited members, so the processor sees them
    // first.
    if (invocationPoint != null && !processRSpecSymbolDefiningCallType(processor, invocationPoint)) {
      return false;
    }

    if (!super.processChildren(processor, invocationPoint)) {
      return false;
    }

    // Named routes are added only when the invocation point belongs to a Rails application.
    final RailsApp app = invocationPoint != null ? RailsApp.fromPsiElement(invocationPoint) : null;
    if (app != null && !RailsClassModuleSymbol.processNamedRoutes(processor, this, app)) {
      return false;
    }

    if (invocationPoint != null) {
      if (!processDynamicMatchers(processor, invocationPoint)) {
        return false;
      }
    }
    return true;
  }

  // Walks up the enclosing example groups and processes their symbol-defining calls, latest first.
  private boolean processRSpecSymbolDefiningCallType(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    RBlockCall rBlockCall = PsiTreeUtil.getParentOfType(invocationPoint, RBlockCall.class);
    while (rBlockCall != null) {
      if (RSpecUtil.isExampleGroupCall(rBlockCall)) {
        // Only the direct statements of the group's block are scanned. Nested blocks are reached
        // through the outer loop instead.
        List<RPossibleCall> calls = rBlockCall.getBlock().getCompoundStatement().getStatements().stream()
          .filter(it -> it instanceof RPossibleCall)
          .map(it -> (RPossibleCall)it)
          .filter(it -> it.getCallType() instanceof RSpecSymbolDefiningCallType)
          .collect(Collectors.toList());

        for (RPossibleCall call : Lists.reverse(calls)) {
          // A call written with a block is unwrapped to its call part. Anything that is not an
          // RCall is skipped.
          RPossibleCall realCall = call instanceof RBlockCall ? ((RBlockCall)call).getCall() : call;
          if (realCall instanceof RCall) {
            if (!call.getCallType().process(processor, this, (RCall)realCall, invocationPoint)) return false;
          }
        }
      }
      // Moves out to the next enclosing block call. Non-group blocks, such as an example's own
      // block, are passed through unprocessed, so inner groups are handled before outer ones.
      rBlockCall = PsiTreeUtil.getParentOfType(rBlockCall, RBlockCall.class);
    }
    return true;
  }

  @NotNull
  private static RType getShouldReceiverType(@NotNull RCall call) {
    // For "x.should ..." the command is a reference, and its receiver's type is used. For a bare
    // "should" the type of the group's subject is used instead. In every other case the result is
    // an empty type.
    PsiElement command = call.getPsiCommand();
    RType result = REmptyType.INSTANCE;
    if (command instanceof RReference) {
      RPsiElement receiver = ((RReference)command).getReceiver();
      if (receiver instanceof RExpression) {
        result = ((RExpression)receiver).getType();
      }
    }
    else if (command instanceof RIdentifier) {
      RPsiElement subjectCall = RSpecExampleGroupUtil.findSubjectCall(call);
      if (subjectCall != null) {
        result = RSpecTypeProvider.getLetSubjectType(subjectCall);
      }

    }
    return result;
  }

  @NotNull
  private static RType getExpectReceiverType(@NotNull RCall call) {
    // Walks down the command chain. For "expect(user).to be_admin", the command "expect(user).to"
    // leads to the call "expect(user)", which records "user" as the subject. Its command "expect"
    // then ends the loop, and the type of "user" is returned. Each one-argument call met on the
    // way overwrites the subject.
    PsiElement receiver = call.getPsiCommand();
    RPsiElement subject = null;
    while (receiver instanceof RDotReference || receiver instanceof RCall) {
      if (receiver instanceof RCall) {
        List<RPsiElement> arguments = ((RCall)receiver).getArguments();
        if (arguments.size() == 1) {
          subject = arguments.get(0);
        }
        receiver = ((RCall)receiver).getPsiCommand();
      }
      else {
        receiver = ((RDotReference)receiver).getReceiver();
      }
    }
    if (receiver != null && receiver.getText().equals("expect") && subject instanceof RExpression) {
      return ((RExpression)subject).getType();
    }
    return REmptyType.INSTANCE;
  }

  // Offers be_/have_ matchers derived from the predicate methods of the expectation's receiver type.
  private boolean processDynamicMatchers(SymbolPsiProcessor processor, PsiElement point) {
    String name = processor.getName();
    // && binds tighter than ||, so this runs when the name is null, meaning every candidate is
    // wanted, or when it starts with be_ or have_ and is not a static matcher.
    if (name == null || !RSpecExampleGroupUtil.STATIC_MATCHERS.contains(name) &&
                        (name.startsWith("be_") || name.startsWith("have_"))) {
      RCall call = RubyPsiUtil.getCoveringRCall(point);
      // When the point is itself the command of its covering call, for example "be_admin" parsed
      // as a call, the search moves up to the enclosing should/to call.
      if (call != null && call.getPsiCommand() == point) {
        call = RubyPsiUtil.getCoveringRCall(call.getParent());
      }
      final RubyCallType<?> type = call != null ? call.getCallType() : null;
      RType receiverType = null;
      if (type != null && RSpecUtil.isShouldCall(type)) {
        receiverType = getShouldReceiverType(call);
      } else if (call != null) {
        receiverType = getExpectReceiverType(call);
      }

      if (receiverType != null) {
        // For each predicate "admin?" on the typed receiver, be_admin, be_an_admin and have_admin
        // are offered. "has_role?" also yields have_role through processMatcherHas.
        if (receiverType.isTyped()) {
          for (Symbol symbol : receiverType.getMembers(BOOLEAN_SYMBOLS_FILTER, point)) {
            String symbolName = symbol.getName();
            assert symbolName != null;
            final PsiElement element = symbol.getPsiElement();
            if (element != null) {
              if (!processMatcherHas(processor, symbolName, element)) return false;
              // The filter guarantees a trailing "?", so dropping the last character gives the
              // bare method name.
              String methodName = symbolName.substring(0, symbolName.length() - 1);
              for (String matcherName : new String[]{"be_" + methodName, "be_an_" + methodName, "have_" + methodName}) {
                final PsiElementSymbol matcherSymbol = new PsiElementSymbol<>(element, matcherName, Type.INSTANCE_METHOD, this);
                if (!processor.process(matcherSymbol)) return false;
              }
            }
          }
        } else {
          // For an untyped receiver the requested name is offered as an untyped synthetic method.
          // If the group class defines method_missing and it passes the private instance context,
          // the name is offered again with a dynamic type tied to that method.
          if (name != null) {
            if (!processor.process(new RTypedSyntheticSymbol(getProject(), name, Type.INSTANCE_METHOD, this,
                                                             REmptyType.INSTANCE, null))) {
              return false;
            }

            final RClass exampleGroupClass = (RClass)getPsiElement();
            if (exampleGroupClass != null) {
              Optional<RMethodSymbolImpl> missingMethod = exampleGroupClass.getMethods_2()
                      .stream()
                      .filter(m -> m.getName() != null && m.getName().equals("method_missing"))
                      .map(m -> new RMethodSymbolImpl(m, this))
                      .filter(m -> Context.INSTANCE_PRIVATE.accept(m))
                      .findFirst();

              if (missingMethod.isPresent()) {
                RType dynamicType = new RDynamicType(missingMethod.get());
                RTypedSyntheticSymbol symbol = new RTypedSyntheticSymbol(getProject(), name, Type.INSTANCE_METHOD, this,
                                                                         dynamicType, null);
                // Sets method_missing's declaration as the synthetic symbol's last declaration.
                symbol.setLastDeclaration(missingMethod.get().getPsiElement());

                if (!processor.process(symbol)) return false;
              }
            }
          }
        }
      }
    }
    return true;
  }

  private boolean processMatcherHas(@NotNull SymbolPsiProcessor processor, @NotNull String symbolName, @NotNull PsiElement element) {
    // Example: "has_role?" drops the "has_" prefix and the "?" suffix, leaving "role", and becomes
    // "have_role". Names without both affixes produce nothing and return true.
    if (symbolName.startsWith(PREFIX_HAS) && symbolName.endsWith(SUFFIX_HAS)) {
      String matcherName = PREFIX_HAVE + symbolName.substring(PREFIX_HAS.length(), symbolName.length() - 1);
      final PsiElementSymbol matcherSymbol = new PsiElementSymbol<>(element, matcherName, Type.INSTANCE_METHOD, this);
      if (!processor.process(matcherSymbol)) return false;
    }
    return true;
  }

  @Override
  public boolean shouldForceAdd() {
    return true;
  }
}
