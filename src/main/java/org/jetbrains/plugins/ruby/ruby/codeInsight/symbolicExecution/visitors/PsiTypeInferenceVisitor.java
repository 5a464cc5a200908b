/*
 * Infers a static type for a single Ruby expression node by double dispatch: getExpressionType
 * builds a fresh visitor, lets the node accept it, and returns whatever the matching visit method
 * stored in myResult. Subexpression types are not computed here but requested through the supplied
 * TypeComputer, so recursion into operands, branches and collection elements goes back through
 * that computer. Literals map straight to factory types. Collections union the types of at most
 * five typed elements. Conditionals union the types of their branches.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeComputer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Each instance is used for exactly one node, so myResult starts as the empty type and keeps it
 * for any node kind whose visit method assigns nothing.
 */
public class PsiTypeInferenceVisitor extends RubyElementVisitor {
  /**
   * Holds the inferred type. Visit methods overwrite it, and getExpressionType reads it once
   * accept returns.
   */
  @NotNull private RType myResult = REmptyType.INSTANCE;
  @NotNull private final Project myProject;
  /**
   * Callback used for every operand, branch or element type, keeping recursion and any caching in
   * the caller's control.
   */
  @NotNull private final TypeComputer myTypeComputer;

  private PsiTypeInferenceVisitor(@NotNull final Project project, @NotNull final TypeComputer typeComputer) {
    myProject = project;
    myTypeComputer = typeComputer;
  }

  @Override
  public void visitRAssocList(final RAssocList rAssocList) {
    // first is the union of key types and second the union of value types, each over at most five
    // pairs.
    final Pair<RType, RType> type = getHashElementType(rAssocList.getElements());
    myResult = RTypeFactory.createHashType(myProject, type.first, type.second);
  }

  @Override
  public void visitRBinaryExpression(final RBinaryExpression rBinaryExpression) {
    // Only range expressions get a type here; every other binary expression is reset to the empty
    // type.
    if (rBinaryExpression instanceof RRangeExpression) {
      final RRangeExpression rangeExpression = (RRangeExpression)rBinaryExpression;
      final RPsiElement left = rangeExpression.getLeftOperand();
      final RPsiElement right = rangeExpression.getRightOperand();

      // The element type of the range is the union of both bounds. A missing or non-expression
      // bound adds nothing, so a range with one open end takes the type of the other bound.
      RType rangeType = left instanceof RExpression ? getType(left) : REmptyType.INSTANCE;
      if (right instanceof RExpression) {
        rangeType = RTypeUtil.union(rangeType, getType(right));
      }
      myResult = RTypeFactory.createRangeType(myProject, rangeType);
    }
    else {
      myResult = REmptyType.INSTANCE;
    }
  }

  @Override
  public void visitRBoolMatchingExpression(@NotNull final RBoolMatchingExpression rBoolMatchingExpression) {
    // The tMATCH operator yields an int type, and every other matching operator yields a bool
    // type.
    if (rBoolMatchingExpression.getOperationType() == RubyTokenTypes.tMATCH) {
      myResult = RTypeFactory.createIntType(myProject);
    }
    else {
      myResult = RTypeFactory.createBoolType(myProject);
    }
  }

  /**
   * Instance and class variables both route through visitRField, whose empty body leaves the
   * result as the empty type. Globals and constants below behave the same way.
   */
  @Override
  public void visitRInstanceVariable(final RInstanceVariable rInstanceVariable) {
    visitRField(rInstanceVariable);
  }

  @Override
  public void visitRClassVariable(final RClassVariable rClassVariable) {
    visitRField(rClassVariable);
  }

  public void visitRField(final RField rField) {
  }

  @Override
  public void visitRGlobalVariable(final RGlobalVariable rGlobalVariable) {
  }

  @Override
  public void visitRConstant(final RConstant rConstant) {
  }

  @Override
  public void visitGroupedExpression(final RGroupedExpression groupedExpression) {
    // A group whose inner element is not an expression leaves the result untouched, so it stays
    // empty.
    if (groupedExpression.getExpression() instanceof RExpression) {
      myResult = getType(groupedExpression.getExpression());
    }
  }

  @Override
  public void visitRHeredocId(final RHeredocId heredocId) {
    myResult = RTypeFactory.createStringType(myProject);
  }

  @Override
  public void visitRIfModStatement(final RIfModStatement rIfModStatement) {
    // The modifier form takes the type of its command alone. The condition does not contribute.
    myResult = getType(rIfModStatement.getCommand());
  }

  @Override
  public void visitRIfStatement(final RIfStatement ifStatement) {
    final RCompoundStatement thenBlock = ifStatement.getThenBlock();
    final List<RElsifBlock> elsifBlocks = ifStatement.getElsifBlocks();
    final RElseBlock elseBlock = ifStatement.getElseBlock();

    // The result is the union of then, every elsif body and the else body. Without an else no nil
    // is added, so only the bodies present are counted.
    RType result = getType(thenBlock);

    for (final RElsifBlock elsifBlock : elsifBlocks) {
      // Elsif and else bodies go through the TypeComputer, the same as the then block.
      result = RTypeUtil.union(result, getType(elsifBlock.getBody()));
    }
    if (elseBlock != null) {
      result = RTypeUtil.union(result, getType(elseBlock.getBody()));
    }
    myResult = result;
  }

  @Override
  public void visitRLambda(final RLambda rLambda) {
    // Every lambda literal is typed as the Proc class, resolved relative to the lambda element.
    myResult = RTypeFactory.createTypeClassName("Proc", rLambda);
  }

  @Override
  public void visitRModule(final RModule rModule) {
    // The module's own symbol is found from the container, so the type refers to that module
    // rather than to an instance of something.
    final Symbol symbol = SymbolUtil.getSymbolByContainer(rModule);
    myResult = RTypeFactory.createTypeBySymbol(symbol);
  }

  @Override
  public void visitRArray(final RArray array) {
    final List<RPsiElement> list = array.getElements();
    final RType type = getCollectionElementType(list);
    myResult = RTypeFactory.createArrayType(myProject, type);
  }

  @Override
  public void visitRArrayIndexing(final RArrayIndexing arrayIndexing) {
    // Only Set[...] and Array[...] with a plain constant receiver are recognised. Any other
    // indexing leaves the result empty.
    final RPsiElement receiver = arrayIndexing.getReceiver();
    if (receiver instanceof RConstant) {
      final List<RPsiElement> indexes = arrayIndexing.getIndexes();
      final String name = receiver.getName();
      if ("Set".equals(name) || "Array".equals(name)) {
        // The bracket arguments act as elements, for example Set[1, 2] unions the types of 1 and 2
        // into the set's item type.
        final RType itemType = getCollectionElementType(indexes);
        myResult = "Set".equals(name)
                   ? RTypeFactory.createSetType(myProject, itemType)
                   : RTypeFactory.createArrayType(myProject, itemType);
      }
    }
  }

  @Override
  public void visitRAssignmentExpression(final RAssignmentExpression assignmentExpression) {
    // An assignment evaluates to its right-hand side, so the target is ignored.
    myResult = getType(assignmentExpression.getValue());
  }

  @Override
  public void visitRBoolNegExpression(final RBoolNegExpression rBoolNegExpression) {
    // A negation without an operand keeps the empty type instead of asking for the type of null.
    if (rBoolNegExpression.getElement() == null) {
      return;
    }
    final RType type = getType(rBoolNegExpression.getElement());
    myResult = RTypeUtil.notType(myProject, type);
  }

  @Override
  public void visitRReturnStatement(final RReturnStatement rReturnStatement) {
    final RListOfExpressions returnList = rReturnStatement.getReturnList();
    // A bare return is nil. Several values become a plain Array with no element type. A single
    // value passes its own type through.
    if (returnList == null) {
      myResult = RTypeFactory.createNilType(myProject);
    }
    else if (returnList.getElements().size() > 1) {
      myResult = RTypeFactory.createTypeClassName(myProject, "Array", Visibility.PUBLIC);
    }
    else {
      myResult = getType(returnList.getFirstElement());
    }
  }

  @Override
  public void visitRSelfAssignmentExpression(final RSelfAssignmentExpression selfAssignmentExpression) {
    // Both the target's current type and the assigned value's type are unioned, as the operator
    // may keep either.
    myResult = RTypeUtil.union(getType(selfAssignmentExpression.getObject()), getType(selfAssignmentExpression.getValue()));
  }

  @Override
  public void visitRStringLiteral(@NotNull final RStringLiteral rStringLiteral) {
    // Plain and interpolated strings both use the factory overload that takes the literal element.
    myResult = RTypeFactory.createStringType(rStringLiteral);
  }

  @Override
  public void visitRDStringLiteral(@NotNull final RStringLiteral rDStringLiteral) {
    myResult = RTypeFactory.createStringType(rDStringLiteral);
  }

  @Override
  public void visitRSymbol(final RSymbol rSymbol) {
    // The type is built from the class name Symbol with public visibility, not from the symbol's
    // text.
    myResult = RTypeFactory.createTypeClassName(myProject, "Symbol", Visibility.PUBLIC);
  }

  @Override
  public void visitRSymbols(@NotNull final RWords rSymbols) {
    // Symbol-list literals, with and without interpolation, share visitSymbols.
    visitSymbols(rSymbols);
  }

  @Override
  public void visitRDSymbols(@NotNull final RWords rdSymbols) {
    visitSymbols(rdSymbols);
  }

  @Override
  public void visitRWords(@NotNull final RWords words) {
    // Word-list literals, with and without interpolation, share visitWords.
    visitWords(words);
  }

  @Override
  public void visitRDWords(@NotNull final RWords words) {
    visitWords(words);
  }

  @Override
  public void visitRTernaryExpression(final RTernaryExpression ternaryExpression) {
    // The condition is ignored; the type is the union of both branches.
    myResult = RTypeUtil.union(getType(ternaryExpression.getFalseCommand()), getType(ternaryExpression.getTrueCommand()));
  }

  @Override
  public void visitRTopConstReference(@NotNull final RTopConstReference rTopConstReference) {
    // An unresolved reference yields the empty type.
    Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(rTopConstReference.getReference());

    if (symbol == null) {
      myResult = REmptyType.INSTANCE;
    }
    else {
      // When the constant names a module or class, its singleton class symbol is used instead, so
      // the type is built from that singleton symbol rather than from the constant's own symbol.
      if ((Types.MODULE_OR_CLASS.contains(symbol.getType()))) {
        symbol = symbol.getSingletonClassSymbol();
      }
      myResult = RTypeFactory.createTypeBySymbol(symbol);
    }
  }

  @Override
  public void visitRUnaryExpression(final RUnaryExpression rUnaryExpression) {
    final IElementType type = rUnaryExpression.getOperationType();
    // Only the ! operator is handled. Other unary operators leave the result empty.
    if (RubyTokenTypes.tEXCLAMATION == type) {
      final RPsiElement element = rUnaryExpression.getElement();
      if (element instanceof RExpression) {
        // With no expression operand to negate, the type falls back to plain bool.
        myResult = RTypeUtil.notType(rUnaryExpression.getProject(), getType(element));
      }
      else {
        myResult = RTypeFactory.createBoolType(rUnaryExpression.getProject());
      }
    }
  }

  @Override
  public void visitRUnlessModStatement(final RUnlessModStatement rUnlessModStatement) {
    final RPsiElement command = rUnlessModStatement.getCommand();
    myResult = getType(command);
  }

  @Override
  public void visitRUnlessStatement(final RUnlessStatement rUnlessStatement) {
    // Same as the if case without elsif blocks: the then body unioned with the optional else body.
    final RCompoundStatement thenBlock = rUnlessStatement.getThenBlock();
    final RElseBlock elseBlock = rUnlessStatement.getElseBlock();

    RType result = getType(thenBlock);

    if (elseBlock != null) {
      result = RTypeUtil.union(result, getType(elseBlock.getBody()));
    }
    myResult = result;
  }

  @NotNull
  public static RType getExpressionType(@NotNull RExpression element, @NotNull TypeComputer getType) {
    PsiTypeInferenceVisitor visitor = new PsiTypeInferenceVisitor(element.getProject(), getType);
    element.accept(visitor);
    //noinspection ConstantConditions
    return visitor.myResult;
  }


  @NotNull
  private RType getCollectionElementType(@NotNull List<RPsiElement> indexes) {
    RType itemType = REmptyType.INSTANCE;
    final int size = indexes.size();
    int typedElements = 0;
    for (int i = 0; i < size && typedElements < 5; ++i) {
      final RPsiElement arg = indexes.get(i);
      if (arg instanceof RExpression) {
        itemType = RTypeUtil.union(itemType, getType(arg));
        typedElements++;
      }
    }
    return itemType;
  }

  @NotNull
  private Pair<RType, RType> getHashElementType(@NotNull List<RPsiElement> indexes) {
    // Both unions start from the empty type, so an empty hash literal yields a hash of empty key
    // and value types.
    RType keyType = REmptyType.INSTANCE;
    RType valueType = REmptyType.INSTANCE;
    final int size = indexes.size();
    int typedElements = 0;

    for (int i = 0; i < size && typedElements < 5; ++i) {
      final RPsiElement arg = indexes.get(i);
      // Only association entries count. A pair is typed when at least one side is an expression,
      // and a non-expression side then contributes the empty type through getType.
      if (arg instanceof RAssoc) {
        final RPsiElement key = ((RAssoc)arg).getKey();
        final RPsiElement value = ((RAssoc)arg).getValue();
        if (key instanceof RExpression || value instanceof RExpression) {
          keyType = RTypeUtil.union(keyType, getType(key));
          valueType = RTypeUtil.union(valueType, getType(value));
          typedElements++;
        }
      }
    }

    return Pair.create(keyType, valueType);
  }

  @NotNull
  private RType getType(@Nullable final RPsiElement element) {
    // Null and non-expression elements map to the empty type here, which lets callers pass
    // optional children straight in without checking them first.
    return element instanceof RExpression ? myTypeComputer.computeType((RExpression)element) : REmptyType.INSTANCE;
  }

  private void visitWords(@NotNull RWords rWords) {
    // Word lists are arrays of strings, with the string type created from the list element itself.
    myResult = RTypeFactory.createArrayType(myProject, RTypeFactory.createStringType(rWords));
  }

  private void visitSymbols(@NotNull RWords rWords) {
    // Symbol lists are arrays whose element type is the Symbol class, created the same way as in
    // visitRSymbol.
    final RType elementType = RTypeFactory.createTypeClassName(myProject, "Symbol", Visibility.PUBLIC);
    myResult = RTypeFactory.createArrayType(myProject, elementType);
  }
}
