package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.psi.PsiElement;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Classifies and inspects the argument forms of a Ruby Hash[...] call: a flat key/value list, key
 * => value pairs, or nested [key, value] arrays.
 */
public class RubyHashUtil {
    /**
     * Only receivers whose text is exactly "Hash" are classified; anything else, and an empty
     * bracket, gives NO_ACTION_TYPE.
     */
    public static RubyHashType checkSyntax(RArrayIndexing arrayIndexing) {
        PsiElement firstChild = arrayIndexing.getFirstChild();
        if (firstChild == null || !"Hash".equals(firstChild.getText())) {
            return RubyHashType.NO_ACTION_TYPE;
        }
        List<RPsiElement> indexes = arrayIndexing.getIndexes();
        int indexesSize = indexes.size();
        if (indexesSize == 0) {
            return RubyHashType.NO_ACTION_TYPE;
        }
        RPsiElement firstIndex = indexes.get(0);
        if (firstIndex instanceof RArray) {
            // checkArray starts with last = false so the outer level may be either one wrapping
            // array or a list of pairs.
            if (checkArray(indexes, false))
                return RubyHashType.BAD_SYNTAX_TYPE;
            return RubyHashType.ARRAY_TYPE;
        } else if (firstIndex instanceof RAssoc) {
            for (RPsiElement element : indexes) {
                if (!(element instanceof RAssoc)) {
                    return RubyHashType.BAD_SYNTAX_TYPE;
                }
            }
            return RubyHashType.ASSOC_TYPE;
        } else if (firstIndex instanceof RBlockCall || firstIndex instanceof RCall) {
            return RubyHashType.NO_ACTION_TYPE;
        }

        // A flat list must not mix in pairs or arrays; any one of them makes the whole form bad
        // syntax.
        for (RPsiElement element : indexes) {
            if (element instanceof RAssoc || element instanceof RArray)
                return RubyHashType.BAD_SYNTAX_TYPE;
        }

        // A single argument is allowed, and so is a splat first argument, since its length is
        // unknown. Three plain arguments, for example, give one key without a value.
        if (indexesSize > 1 && (indexesSize % 2 == 1) && !(firstIndex instanceof RArrayToArguments))
            return RubyHashType.ODD_NUMBER_OF_PARAMETERS_TYPE;

        return RubyHashType.LIST_TYPE;
    }

    /**
     * Checks for problems in an array (nested) stored inside {@code Hash[]}.
     *
     * @param elements Elements of array.
     * @param last     {@code true} if passed array is a collection of keys or values stored inside another array.
     * @return {@code true} if there are some problems.
     */
    private static boolean checkArray(List<? extends RPsiElement> elements, boolean last) {
        int size = elements.size();
        if (size == 0) {
            return false;
        }
        if (last) {
            // At the pair level exactly two elements are required, so [k] or [k, v, x] is
            // reported.
            if (size != 2) { // Incorrect last nested array is shorter or longer than key => value.
                return true;
            }
            RPsiElement key = elements.get(0);
            RPsiElement value = elements.get(1);
            return key instanceof RArray || key instanceof RAssoc ||
                    value instanceof RArray || value instanceof RAssoc;
        }
        RPsiElement index0 = elements.get(0);
        if (size == 1) { // Special case when there is only one array stored inside another.
            // A single element must itself be an array, whose contents are checked again at the
            // outer level, so [[[k, v]]] is read like [[k, v]].
            return !(index0 instanceof RArray) || checkArray(((RArray) index0).getElements(), false);
        }
        for (RPsiElement element : elements) {
            if (!(element instanceof RArray))   // All elements inside array must be arrays if array is longer than one element.
                return true;
        }
        for (RPsiElement element : elements) { // Check all nested arrays as key => value pairs.
            if (checkArray(((RArray) element).getElements(), true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects all keys in an array stored inside {@code Hash[]}
     *
     * @param elements Elements of array.
     * @param last     {@code true} if passed array is a collection of keys or values stored inside another array.
     * @return Copy of {@link List} with all keys. (May be empty)
     */
    public static List<RPsiElement> collectKeysFromArray(List<? extends RPsiElement> elements, boolean last) {
        final List<RPsiElement> list = new LinkedList<RPsiElement>();
        int size = elements.size();
        if (size == 0) {
            return list;
        }
        if (last) {
            list.add(elements.get(0));
        } else {
            RPsiElement index0 = elements.get(0);
            // Mirrors checkArray: a single element is unwrapped, and several are read as key/value
            // pairs.
            if (size == 1) {
                list.addAll(RubyHashUtil.collectKeysFromArray(((RArray) index0).getElements(), false));
            } else {
                for (RPsiElement element : elements) {
                    list.addAll(RubyHashUtil.collectKeysFromArray(((RArray) element).getElements(), true));
                }
            }
        }
        return list;
    }
}
