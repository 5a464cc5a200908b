/*
 * Reports unused local variables and parameters from each scope holder's control flow: files,
 * modules, classes, singleton classes, methods and singleton methods. processScopeHolder walks
 * write and read instructions and sorts each identifier into an "unused" or "used" map keyed by
 * variable name. It recurses into code blocks with the same maps, so a block reading an outer
 * variable counts as a use. After the walk, any element also present in the used map is dropped
 * from the unused map. The rest are reported with wildcard, remove-assignment, rename-to-constant
 * or assign-to-field fixes as each applies.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfoUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriding.RubyOverridingMethodsSearch;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

class RubyUnusedLocalVariableVisitor extends RubyInspectionVisitor {
  /**
   * Held but not read in this class.
   */
  private final LocalInspectionToolSession mySession;
  private static final Logger LOG = Logger.getInstance(RubyUnusedLocalVariableVisitor.class);

  RubyUnusedLocalVariableVisitor(@NotNull final ProblemsHolder holder, LocalInspectionToolSession session) {
    super(holder);
    mySession = session;
  }

  /**
   * Left empty so that visiting an ERb file reports nothing from this visitor.
   */
  public void visitERbFile(ERbFile rFile) {}

  public void visitRFile(RFile rFile) {
    processScopeHolder(rFile);
  }

  public void visitRModule(RModule rModule) {
    processScopeHolder(rModule);
  }

  public void visitRClass(RClass rClass) {
    processScopeHolder(rClass);
  }

  public void visitRObjectClass(RObjectClass rsClass) {
    processScopeHolder(rsClass);
  }

  public void visitRMethod(RMethod rMethod) {
    processScopeHolder(rMethod);
  }

  public void visitRSingletonMethod(RSingletonMethod rsMethod) {
    processScopeHolder(rsMethod);
  }

  private void processScopeHolder(@NotNull ScopeHolder holder) {
    // Each top-level holder starts with fresh maps and reports its own problems; only nested code
    // blocks reuse these maps.
    processScopeHolder(holder, new HashMap<String, Set<RPsiElement>>(), new HashMap<String, Set<RPsiElement>>(), true);
  }

  private void processScopeHolder(@NotNull final ScopeHolder holder,
                                  @NotNull final Map<String, Set<RPsiElement>> unusedMap,
                                  @NotNull final Map<String, Set<RPsiElement>> usedMap,
                                  boolean reportProblems) {

    // Expression code fragments and language-console input are skipped entirely.
    if (holder.getContainingFile() instanceof RubyExpressionCodeFragment || RubyLanguageConsole.isInLanguageConsole(holder)) {
      return;
    }
    final ControlFlow flow = holder.getControlFlow();
    final Scope scope = holder.getScope();
    Instruction[] instructions = flow.getInstructions();

    LanguageLevel languageLevel = holder.getLanguageLevel();
    for (Instruction instruction : instructions) {
      if (instruction instanceof ReadWriteInstruction) {
        if (!(instruction.getElement() instanceof RIdentifier)) continue;

        RIdentifier element = (RIdentifier) instruction.getElement();
        String name = ((ReadWriteInstruction) instruction).getName();
        assert element != null;
        // The declared variable is looked up per instruction; when it is null the identifier is
        // not put in either map.
        final ScopeVariable scopeVariable = scope.getDeclaredVariable(instruction, name);

        // The caller has already checked for RIdentifier, so in practice this skip applies only to
        // wildcard-style names.
        if(ignoreWildcardAndField(languageLevel, name, element)) continue;

        // True when the identifier is the left part of a self-assignment such as `x += 1`, which
        // reads x as well as writing it.
        boolean inSelfAssignment = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(element) != null;
        if (scopeVariable != null) {
          // Without any use and outside a self-assignment, only this occurrence is marked unused;
          // its declarations are left alone.
          if (!(scopeVariable.isUsed() || inSelfAssignment)) {
            addToMap(unusedMap, name, element);
          } else {
            Collection<RPsiElement> declarations = scopeVariable.getDeclarations();
            // For `x = 1; x += 1` with x never read afterwards, the other declarations count as
            // used through the `+=` read. Only this occurrence is unused, and the name gets a
            // used-map key even if that set is empty. The later report therefore says the value
            // "is not used anymore".
            if (inSelfAssignment && !scopeVariable.isUsed()) {
              addToMapExceptOneElement(usedMap, name, declarations, element);
              addToMap(unusedMap, name, element);
            } else {
              // A used variable marks all of its declarations as used, which cancels any unused
              // entries for them later.
              addToMap(usedMap, name, declarations);
            }
          }
        }
      }
      PsiElement instructionElement = instruction.getElement();
      // Blocks add their findings to this holder's maps without reporting, so the enclosing holder
      // reports them once.
      if (instruction.getElement() instanceof RCodeBlock) {
        processScopeHolder((RCodeBlock) instruction.getElement(), unusedMap, usedMap, false);
      }
      // a bare "super" implicitly passes all method arguments, so none of them is unused
      if (holder instanceof RMethod && instructionElement instanceof RPseudoConstant
          && RCallNavigator.getByCommand(instructionElement) == null
          && RubyTokenTypes.kSUPER.toString().equals(instructionElement.getText())) {
        for (ArgumentInfo argumentInfo : ((RMethod) holder).getArgumentInfos()) {
          unusedMap.remove(argumentInfo.getName());
        }
      }
    }

    // Nested code blocks stop here; cross-cancelling and reporting happen only for the top-level
    // holder.
    if (!reportProblems) return;
    processUsedAndUnused(unusedMap, usedMap);

    for (Set<RPsiElement> list : unusedMap.values()) {
      // Created for each name's set, so the inheritance lookup for a method runs at most once per
      // name.
      Set<RMethod> methodWithInheritors = new HashSet<RMethod>();
      for (RPsiElement element : list) {
        RIdentifier id = (RIdentifier) element;
        String name = id.getName();
        if (id.isParameterDeclaration()) {
          if (id.isMethodParameterDeclaration()) {
            final RMethod method = PsiTreeUtil.getParentOfType(element, RMethod.class);
            // Parameters of methods tied to a super or overriding method, or of methods that call
            // bare super, are never reported.
            if (cantHaveUnusedParameters(method, methodWithInheritors)) {
              continue;
            }
          }
          List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
          // The assign-to-field fix is offered only for a method parameter in a method whose
          // parent container is a class.
          if (holder instanceof RMethod && holder.getParentContainer() instanceof RClass && id.isMethodParameterDeclaration()) {
            fixes.add(new AssignParameterToFieldFix(id));
          }
          if (ReplaceWithWildcardFix.canBeApplied(id)) {
            fixes.add(new ReplaceWithWildcardFix());
          }
          // A name that still has a used-map key had a value used somewhere, so the message says
          // the value is no longer used rather than the parameter never being used.
          final String message = RBundle.message(usedMap.containsKey(name) ? "inspection.unused.locals.parameter.value.isnot.used.anymore" :
                                                 "inspection.unused.locals.parameter.isnot.used", name);
          registerProblem(element, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes.toArray(new LocalQuickFix[fixes.size()]));
        } else {
          // The identifier is skipped when its parent is an argument of a call.
          if (RCallNavigator.getByRArgument(element.getParent()) != null) continue;
          List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
          final String message = RBundle.message(usedMap.containsKey(name) ? "inspection.unused.locals.local.value.isnot.used.anymore" :
                                                   "inspection.unused.locals.local.isnot.used", name);
          if (ReplaceWithWildcardFix.canBeApplied(id)) {
            fixes.add(new ReplaceWithWildcardFix());
          }
          if (RemoveAssignmentFix.canBeApplied(id)) {
            fixes.add(new RemoveAssignmentFix());
          }
          if (RenameToConstantFix.canBeApplied(id)) {
            fixes.add(new RenameToConstantFix());
          }
          registerProblem(element, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL, fixes.toArray(new LocalQuickFix[fixes.size()]));
        }
      }
    }
  }

  private static boolean ignoreWildcardAndField(LanguageLevel languageLevel, String name, PsiElement element) {
    // A plain `_` is always ignored.
    if(!(element instanceof RIdentifier) || "_".equals(name)) {
      return true;
    }

    // Above RUBY19, any underscore-prefixed name such as `_tmp` is also ignored; at RUBY19 or
    // below, only `_` is.
    if(LanguageLevel.RUBY19.isLessThan(languageLevel) && name != null && name.startsWith("_")) {
      return true;
    }
    return false;
  }

  /**
   * A null candidate never counts. A non-RMethod candidate counts whatever its signature; an
   * RMethod counts only when its argument list is compatible with this method's.
   */
  private static boolean inheritsMethod(@NotNull RMethod method, @Nullable PsiElement inheritedMethod) {
    return inheritedMethod != null &&
                (!(inheritedMethod instanceof RMethod) || ArgumentInfoUtil
                  .areArgumentsCompatible(((RMethod) inheritedMethod).getArgumentInfos(), method.getArgumentInfos()));
  }

  private static boolean cantHaveUnusedParameters(@NotNull RMethod method,
                                                  @NotNull Set<RMethod> methodsWithInheritors) {
    // Only positive inheritance results are cached, so a method without inheritors is searched
    // again for each name.
    if (methodsWithInheritors.contains(method)) return true;

    // The first super method found is the only one checked; overriding methods are all checked
    // below.
    final PsiElement superMethod = RubySuperMethodsSearch.search(method).findFirst();
    if (inheritsMethod(method, superMethod)) {
      methodsWithInheritors.add(method);
      return true;
    }

    for (PsiElement overriddenMethod : RubyOverridingMethodsSearch.search(method).findAll()) {
      if (inheritsMethod(method, overriddenMethod)) {
        methodsWithInheritors.add(method);
        return true;
      }
    }

    // Ref gives the anonymous visitor a mutable flag it can set.
    final Ref<Boolean> superSeen = new Ref<Boolean>(false);
    method.acceptChildren(new RubyRecursiveElementVisitor() {
      public void visitRPseudoConstant(RPseudoConstant rPseudoConstant) {
        // Counts only a `super` that is a whole statement by itself, the form that forwards all
        // the method's arguments.
        if (RubyTokenTypes.kSUPER.toString().equals(rPseudoConstant.getText()) && RubyPsiUtil.getStatement(rPseudoConstant) == rPseudoConstant) {
          superSeen.set(true);
        }
      }
    });
    return superSeen.get();
  }

  private static void processUsedAndUnused(Map<String, Set<RPsiElement>> unusedMap, Map<String, Set<RPsiElement>> usedMap) {
    // Only values are changed here, not keys, so iterating the key set while removing elements is
    // fine. Sets may be left empty, and those produce no reports.
    for (String name : unusedMap.keySet()) {
      final Collection<RPsiElement> usedElements = usedMap.get(name);
      if (usedElements != null) {
        removeFromUnused(unusedMap, name, usedElements);
      }
    }
  }

  private static void removeFromUnused(Map<String, Set<RPsiElement>> unusedMap, String name, Collection<RPsiElement> elements) {
    Set<RPsiElement> list = unusedMap.get(name);
    if (list == null) {
      return;
    }
    list.removeAll(elements);
  }

  private static void addToMap(Map<String, Set<RPsiElement>> map, String name, RPsiElement element) {
    Set<RPsiElement> set = map.get(name);
    if (set == null) {
      set = new HashSet<RPsiElement>();
      map.put(name, set);
    }
    set.add(element);
  }

  private static void addToMap(Map<String, Set<RPsiElement>> map, String name, Collection<RPsiElement> elements) {
    Set<RPsiElement> set = map.get(name);
    if (set == null) {
      set = new HashSet<RPsiElement>();
      map.put(name, set);
    }
    set.addAll(elements);
  }

  /**
   * Skips the excluded element by reference identity rather than equals, and creates the key even
   * when nothing is added.
   */
  private static void addToMapExceptOneElement(Map<String, Set<RPsiElement>> map,
                                               String name,
                                               Collection<RPsiElement> elements,
                                               RPsiElement elementNotToInclude) {
    Set<RPsiElement> set = map.get(name);
    if (set == null) {
      set = new HashSet<RPsiElement>();
      map.put(name, set);
    }
    for (RPsiElement elem : elements) {
      if (elem != elementNotToInclude) set.add(elem);
    }
  }
}
