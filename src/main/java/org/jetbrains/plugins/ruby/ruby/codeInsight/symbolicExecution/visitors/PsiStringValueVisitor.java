/*
 * Derives a StringValue, a symbolic description of the string content an expression can hold, for
 * literals, symbols, word lists, arrays, hashes, indexing, splats and a few call forms.
 * inferStringValue builds a visitor, lets the element accept it and returns the result field; the
 * field stays null when no callback sets it. Nested parts are resolved through the caller's
 * function, which the constructor wraps so that a null from it becomes InvalidStringValue.
 * Constant parts are built directly with StringValueUtil. Composite results are assembled from
 * these parts as concatenations, arrays, unions or hashes.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.InvalidStringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueArray;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStrings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class PsiStringValueVisitor extends RubyElementVisitor {

  /**
   * Calls to these methods are taken to yield their receiver's value unchanged, so x.freeze is
   * valued as x.
   */
  private static final List<String> IGNORED_CALLS = Collections.singletonList("freeze");

  /**
   * Null means no rule matched or a rule's precondition failed, and inferStringValue returns it as
   * is.
   */
  @Nullable
  private StringValue myResult;

  @NotNull
  private final Function<RPsiElement, StringValue> myElementToStringValue;

  /**
   * After this wrap, every value obtained through myElementToStringValue is non-null.
   */
  public PsiStringValueVisitor(@NotNull Function<RPsiElement, StringValue> elementToStringValue) {
    // unknown values are treated as invalid
    myElementToStringValue = elementToStringValue
      .andThen(value -> ObjectUtils.coalesce(value, InvalidStringValue.INSTANCE));
  }

  @Override
  public void visitRSymbol(RSymbol rSymbol) {
    // A symbol whose content is an RFName becomes a constant of the symbol's value; any other
    // content is valued through the function.
    if (rSymbol.getContent() instanceof RFName) {
      myResult = StringValueUtil.createConstantStringValue(rSymbol.getValue());
    }
    else {
      myResult = myElementToStringValue.apply((RPsiElement)rSymbol.getContent());
    }
  }

  @Override
  public void visitRDotReference(@NotNull RDotReference reference) {
    RPsiElement receiver = reference.getReceiver();
    RPsiElement value = reference.getValue();
    // Only a dot reference that has a receiver and calls a name in IGNORED_CALLS is handled; other
    // dot references leave the result null.
    if (receiver != null
        && value instanceof RPossibleCall
        && IGNORED_CALLS.contains(value.getName())) {
      myResult = myElementToStringValue.apply(receiver);
    }
  }

  @Override
  public void visitRCall(@NotNull RCall call) {
    // Only calls whose command is a reference are resolved, by passing that command to the
    // function; the arguments are not inspected.
    if (call.getPsiCommand() instanceof RReference) {
      myResult = myElementToStringValue.apply((RPsiElement)call.getPsiCommand());
    }
  }

  @Override
  public void visitRDStringLiteral(@NotNull RStringLiteral rStringLiteral) {
    // Without substitutions, the whole content becomes one constant.
    if (!rStringLiteral.hasExpressionSubstitutions()) {
      myResult = StringValueUtil.createConstantStringValue(rStringLiteral.getContent());
    }
    else {
      List<StringValue> stringParts = new ArrayList<>();
      for (PsiElement element : rStringLiteral.getPsiContent()) {
        StringValue value;
        // A substitution contributes its expression's value; a substitution with no expression is
        // skipped and adds no part to the concatenation.
        if (element instanceof RExpressionSubstitution) {
          RPsiElement expression = ((RExpressionSubstitution)element).getExpression();
          if (expression == null) {
            continue;
          }
          else {
            value = myElementToStringValue.apply(expression);
          }
        }
        else {
          // Text outside substitutions is taken verbatim with getText and becomes a constant part.
          value = StringValueUtil.createConstantStringValue(element.getText());
        }
        stringParts.add(value);
      }
      myResult = StringValueUtil.createStringValueConcatenation(stringParts);
    }
  }

  @Override
  public void visitRStringLiteral(@NotNull RStringLiteral rStringLiteral) {
    // The literal's content becomes a single constant value.
    myResult = StringValueUtil.createConstantStringValue(rStringLiteral.getContent());
  }

  @Override
  public void visitRStrings(@NotNull RStrings rStrings) {
    List<StringValue> stringParts = new ArrayList<>();
    // Each adjacent literal is valued through the function, and the parts are joined in source
    // order into one concatenation.
    for (RStringLiteral literal : rStrings.getElements()) {
      StringValue value = myElementToStringValue.apply(literal);
      if (value == null) {
        myResult = InvalidStringValue.INSTANCE;
        return;
      }
      stringParts.add(value);
    }
    myResult = StringValueUtil.createStringValueConcatenation(stringParts);
  }

  @Override
  public void visitRWords(@NotNull RWords rWords) {
    visitRWordsInterface(rWords);
  }

  @Override
  public void visitRSymbols(@NotNull RWords rSymbols) {
    visitRWordsInterface(rSymbols);
  }

  @Override
  public void visitRDWords(@NotNull RWords rdWords) {
    visitRWordsInterface(rdWords);
  }

  @Override
  public void visitRDSymbols(@NotNull RWords rdSymbols) {
    visitRWordsInterface(rdSymbols);
  }

  @Override
  public void visitRArray(RArray array) {
    List<StringValue> stringParts = new ArrayList<>();
    // Every element is valued, which gives an array value of the same length and order as the
    // source array.
    for (RPsiElement element : array.getElements()) {
      stringParts.add(myElementToStringValue.apply(element));
    }
    myResult = StringValueUtil.createStringValueArray(stringParts);
  }

  @Override
  public void visitRAssocList(@NotNull RAssocList assocList) {
    Map<StringValue, List<StringValue>> stringListsMap = new HashMap<>();
    // Only RAssoc entries are read, and pairs missing a key or a value are skipped.
    for (RAssoc assoc : ContainerUtil.filterIsInstance(assocList.getElements(), RAssoc.class)) {
      if (assoc.getKey() != null && assoc.getValue() != null) {
        // Keys of type RAssocKey use their key text as a constant; every other key is valued
        // through the function.
        StringValue keyValue = assoc.getKey() instanceof RAssocKey ?
                               StringValueUtil.createConstantStringValue(assoc.getKeyText()) :
                               myElementToStringValue.apply(assoc.getKey());
        // Entries whose keys resolve to equal StringValues, by equals and hashCode, share one
        // list. For example, two entries with key a and values 1 and 2 end up as a => union of 1
        // and 2.
        List<StringValue> stringValueList = stringListsMap.getOrDefault(keyValue, null);
        if (stringValueList == null) {
          stringValueList = new ArrayList<>();
          stringListsMap.put(keyValue, stringValueList);
        }
        stringValueList.add(myElementToStringValue.apply(assoc.getValue()));
      }
    }
    // Each key's collected values collapse into one union before the hash value is built.
    Map<StringValue, StringValue> stringValueMap = new HashMap<>();
    for (Map.Entry<StringValue, List<StringValue>> entry : stringListsMap.entrySet()) {
      stringValueMap.put(entry.getKey(), StringValueUtil.createStringValueUnion(entry.getValue()));
    }
    myResult = StringValueUtil.createStringValueHash(stringValueMap);
  }

  @Override
  public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
    RPsiElement receiver = arrayIndexing.getReceiver();
    if (receiver == null) return;
    StringValue arrayValue = myElementToStringValue.apply(receiver);
    // Indexing is resolved only when the receiver's value is an array; otherwise the result stays
    // null.
    if (!(arrayValue instanceof StringValueArray)) return;
    List<RPsiElement> indexes = arrayIndexing.getIndexes();
    // With a single index any element may be picked, so the result is the union of all elements.
    // With any other count of indexes, such as a[0, 2], the array value itself is returned.
    if (indexes.size() == 1) {
      myResult = StringValueUtil.createStringValueUnion(((StringValueArray)arrayValue).getStringValueList());
    }
    else {
      myResult = arrayValue;
    }
  }

  @Override
  public void visitRArrayToArguments(@NotNull RArrayToArguments rArrayToArguments) {
    // A splat is valued as the union of its array's elements when that array resolves to an array
    // value; otherwise the result stays null.
    if (rArrayToArguments.getArray() == null) return;
    StringValue array = myElementToStringValue.apply(rArrayToArguments.getArray());
    if (array instanceof StringValueArray) {
      myResult = StringValueUtil.createStringValueUnion(((StringValueArray)array).getStringValueList());
    }
  }

  @Override
  public void visitRPseudoConstant(@NotNull RPseudoConstant rPseudoConstant) {
    // A pseudo-constant is valued as a constant of its own name.
    myResult = StringValueUtil.createConstantStringValue(rPseudoConstant.getName());
  }

  @Nullable
  public static StringValue inferStringValue(@NotNull RPsiElement element,
                                             @NotNull Function<RPsiElement, StringValue> elementToStringValue) {
    PsiStringValueVisitor psiStringValueVisitor = new PsiStringValueVisitor(elementToStringValue);
    element.accept(psiStringValueVisitor);
    return psiStringValueVisitor.myResult;
  }

  /**
   * Each word becomes a constant, and the words form an array value in source order; all four
   * word-list callbacks share this rule.
   */
  private void visitRWordsInterface(@NotNull RWords rWords) {
    myResult = StringValueUtil.createStringValueArray(
      ContainerUtil.map(rWords.getWords(), word -> StringValueUtil.createConstantStringValue(word))
    );
  }
}
