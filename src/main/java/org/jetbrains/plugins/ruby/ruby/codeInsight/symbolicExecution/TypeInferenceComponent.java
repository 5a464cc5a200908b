/*
 * Tracks the inferred Ruby types of symbolic expressions along one path of symbolic execution over
 * a control flow graph. fun is called for each instruction. It first narrows types from conditions
 * that held and from local variable reads and writes, then stores the type inferred for the
 * instruction's element. All results live in myTypeMap, which getTypeForSymbolicExpression also
 * fills lazily on a miss. copy gives a branch its own map, and join merges two maps where paths
 * meet. The SymbolicExpressionProvider is shared by every copy and join result.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import gnu.trove.THashMap;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.PsiTypeInferenceVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.SymbolicTypeInferenceVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors.TypeInferenceUsagesVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.Condition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.ConditionAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.KindOfCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public class TypeInferenceComponent implements SymbolicContextComponent {
  /**
   * Per-path state that is mutated in place by fun, by the visitors that receive it, and by lazy
   * lookups. Entries are never removed.
   */
  @NotNull
  private final Map<SymbolicExpression, RType> myTypeMap;
  @NotNull
  private final SymbolicExpressionProvider mySymbolicExpressionProvider;

  public TypeInferenceComponent(@NotNull SymbolicExpressionProvider provider) {
    myTypeMap = new THashMap<>();
    mySymbolicExpressionProvider = provider;
  }

  private TypeInferenceComponent(@NotNull Map<SymbolicExpression, RType> typeMap, @NotNull SymbolicExpressionProvider provider) {
    myTypeMap = typeMap;
    mySymbolicExpressionProvider = provider;
  }

  @NotNull
  @Override
  public SymbolicContextComponent copy() {
    // Copies the map so that later puts on one branch do not leak into the other. The RType values
    // and the provider are shared by reference.
    return new TypeInferenceComponent(new THashMap<>(myTypeMap), mySymbolicExpressionProvider);
  }

  /**
   * Merges two path states. A key known on only one side keeps that side's type, equal types are
   * kept as is, and differing types are combined with RTypeUtil.union.
   */
  @NotNull
  @Override
  public SymbolicContextComponent join(@NotNull SymbolicContextComponent another) {

    Map<SymbolicExpression, RType> jointTypeMap = new THashMap<>();

    // The cast assumes both sides are TypeInferenceComponents. Any other component type throws
    // ClassCastException.
    Map<SymbolicExpression, RType> anotherTypeMap = ((TypeInferenceComponent)another).myTypeMap;
    // Sets.union is a view over both key sets, so each key is visited once even when both sides
    // hold it. For example, x => Integer on one side and x => String on the other yields the union
    // of the two types. x => Integer on one side only stays Integer.
    Set<SymbolicExpression> keys = Sets.union(myTypeMap.keySet(), anotherTypeMap.keySet());

    for (SymbolicExpression key : keys) {
      RType myValue = myTypeMap.get(key);
      RType anotherValue = anotherTypeMap.get(key);
      if (Objects.equals(myValue, anotherValue)) {
        jointTypeMap.put(key, myValue);
      } else if (myValue == null) {
        jointTypeMap.put(key, anotherValue);
      } else if (anotherValue == null) {
        jointTypeMap.put(key, myValue);
      } else {
        jointTypeMap.put(key, RTypeUtil.union(myValue, anotherValue));
      }
    }

    return new TypeInferenceComponent(jointTypeMap, mySymbolicExpressionProvider);
  }

  @Override
  public void fun(@NotNull SymbolicExecutionContext context,
                  @NotNull SymbolicExpressionProvider methodContext,
                  @NotNull Instruction instruction) {
    // Condition narrowing and access processing run before the element's own type is inferred.
    // This way the inference below already sees the types they put into the map.
    if (instruction instanceof ConditionalInstruction) {
      processDynamicChecks((ConditionalInstruction)instruction, context);
    }
    if (instruction instanceof ReadWriteInstruction) {
      processAccessOfReadWriteInstruction(context, (ReadWriteInstruction)instruction);
    }

    PsiElement psiElement = instruction.getElement();

    if (psiElement instanceof RPsiElement) {
      RPsiElement element = (RPsiElement)psiElement;
      RType type = inferExpressionType(element, context);

      SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(element, context);
      // An empty type is not stored, so an element whose type could not be inferred does not
      // overwrite an entry that was put earlier for the same expression.
      if (type != REmptyType.INSTANCE) {
        myTypeMap.put(expression, type);
      }
    }
  }

  /**
   * Overwrites any earlier type outright rather than combining it.
   */
  public void updateSymbolicExpressionType(@NotNull SymbolicExpression expression, @NotNull RType type) {
    myTypeMap.put(expression, type);
  }

  @NotNull
  public RType getTypeForSymbolicExpression(@NotNull SymbolicExpression expression) {
    // On a miss, SymbolicTypeInferenceVisitor computes the type and receives this method as its
    // callback for subexpressions. Those subexpression types are therefore cached as well, and the
    // result is kept for later lookups on this path.
    RType type =
        myTypeMap.computeIfAbsent(expression, key -> {
          return SymbolicTypeInferenceVisitor.computeType(key, this::getTypeForSymbolicExpression, mySymbolicExpressionProvider);
        });

    return type;
  }

  @Nullable
  public RType tryGetTypeForSymbolicExpression(@NotNull SymbolicExpression expression) {
    return myTypeMap.get(expression);
  }

  private void processAccessOfReadWriteInstruction(@NotNull SymbolicExecutionContext context, @NotNull ReadWriteInstruction instruction) {
    Access access = instruction.getAccess();
    String name = instruction.getName();
    MutableLocalMemory memory = context.getLocalMemory();

    // only local variables are tracked; constants, instance and global variables are skipped
    if (StringUtil.isCapitalized(name) || StringUtil.startsWithChar(name, '@') || StringUtil.startsWithChar(name, '$')) {
      return;
    } else {
      // Looks up the symbolic value currently bound to the variable name in local memory. The
      // visitor receives myTypeMap and updates it directly for the read or write.
      SymbolicExpression expression = memory.readLocalValue(name);
      RPsiElement element = (RPsiElement)instruction.getElement();
      TypeInferenceUsagesVisitor
          .processAccess(access, expression, element, psiElement -> mySymbolicExpressionProvider.getSymbolicExpression(psiElement, context),
                         symbolicExpression -> getTypeForSymbolicExpression(symbolicExpression), myTypeMap);
    }
  }

  /**
   * Narrowing applies only where the condition evaluated true. Conditions that ConditionAnalyzer
   * cannot model are ignored.
   */
  private void processDynamicChecks(@NotNull ConditionalInstruction instruction, @NotNull SymbolicExecutionContext context) {
    boolean result = instruction.getResult();
    if (!result) return;
    if (!(instruction.getCondition() instanceof RPsiElement)) return;
    RPsiElement conditionElement = (RPsiElement)instruction.getCondition();
    Condition condition = ConditionAnalyzer.create(conditionElement);
    if (condition == null) return;
    SymbolicExpression expression = mySymbolicExpressionProvider.getSymbolicExpression(conditionElement, context);
    // For a kind_of-style check, the narrowed type belongs to the value held by the checked local
    // variable, not to the condition expression. The expression is therefore replaced by that
    // variable's current local value.
    if (condition instanceof KindOfCondition) {
      expression = context.getLocalMemory().readLocalValue(((KindOfCondition)condition).getReceiver());
    }
    TypeInferenceUsagesVisitor
        .processCondition(condition, expression, conditionElement, psiElement -> mySymbolicExpressionProvider
                              .getSymbolicExpression(psiElement, context),
                          symbolicExpression -> getTypeForSymbolicExpression(symbolicExpression), myTypeMap);
  }

  /**
   * Tries sources in order and stops at the first non-empty one. A non-expression gives the empty
   * type at once. Next come types from registered RubyTypeProviders, then the symbolic type of the
   * element. Last comes a PSI-based visitor that recurses through this method for subexpressions.
   */
  @NotNull
  private RType inferExpressionType(@NotNull RPsiElement value, @NotNull SymbolicExecutionContext context) {
    RType type;
    if (!(value instanceof RExpression)) {
      type = REmptyType.INSTANCE;
      return type;
    }

    type = RubyTypeProvider.createTypeByRExpressionFromProviders((RExpression)value);
    if (type != null) {
      return type;
    }

    SymbolicExpression symbolicExpression = mySymbolicExpressionProvider.getSymbolicExpression(value, context);
    type = getTypeForSymbolicExpression(symbolicExpression);

    if (type != REmptyType.INSTANCE) {
      return type;
    }

    type = PsiTypeInferenceVisitor.getExpressionType((RExpression)value, expression -> {
      return inferExpressionType(expression, context);
    });

    if (type != REmptyType.INSTANCE) {
      return type;
    }

    // Reached only when every source above came back empty.
    type = REmptyType.INSTANCE;
    return type;
  }
}
