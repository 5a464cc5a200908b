package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

/**
 * Evaluates the expression passed as an argument to a require statement to an implied file path.
 */
class RequireArgumentsEvaluator {

    private RequireArgumentsEvaluator() {
    }

    /**
     * Evaluates the string expression of a require statement to its actual value.
     *
     * @param sourceFile   The file in which the require statement appears
     * @param requirement The expression inside the require
     * @return A string that should be the result of executing the requirement expression
     */
    @SuppressWarnings({"ConstantConditions"})
    @Nullable
    public static String evaluateRequireArg(@Nullable VirtualFile sourceFile, @Nullable PsiElement requirement) {
        if (requirement == null) {
            return null;
        }

        // Checked first: a string with no substitutions evaluates directly, with surrounding
        // whitespace trimmed.
        if (isSimpleString(requirement)) {
            return ((RBaseString) requirement).getContent().trim();
        } else if (requirement instanceof RIntegerConstant) {
            //require takes in the string value of integers and tries to convert them
            return requirement.getText();
        } else if (requirement instanceof RPseudoConstant && "__FILE__".equals(requirement.getText())) {
            return sourceFile != null ? sourceFile.getPath() : null;
        } else if (isFileDIRNAME(requirement)) {
            // Matched on text with spaces removed, so "File.dirname( __FILE__ )" also maps to the
            // parent directory path.
            return getFileParentDirPath(sourceFile);
        } else if (requirement instanceof RBinaryExpression &&
                ((RBinaryExpression) requirement).getOperationType() == RubyTokenTypes.tPLUS) {

            // Any operand that cannot be evaluated makes the whole sum null rather than producing
            // a partial path.
            String leftOperand = evaluateRequireArg(sourceFile, ((RBinaryExpression) requirement).getLeftOperand());
            if (leftOperand == null) {
                return null;
            }

            String rightOperand = evaluateRequireArg(sourceFile, ((RBinaryExpression) requirement).getRightOperand());
            if (rightOperand == null) {
                return null;
            }

            return leftOperand + rightOperand;
        } else if (requirement instanceof RCall) {
            String command = ((RCall) requirement).getCommand().trim();

            // Only these three File calls are understood; any other call evaluates to null unless
            // it is a string literal below.
            if ("File.join".equals(command) || "File.expand_path".equals(command) || "File.absolute_path".equals(command)) {
                List<String> args = new ArrayList<String>();
                for (RPsiElement arg : ((RCall) requirement).getArguments()) {
                    String s = evaluateRequireArg(sourceFile, arg);
                    if (s == null) {
                        return null;
                    }
                    args.add(s);
                }

                // The path comes first and the base directory second, so reversing puts the base
                // in front, e.g. ("lib", "/a") becomes "/a/lib". More than two arguments cannot be
                // ordered this way and give null.
                if ("File.expand_path".equals(command) || "File.absolute_path".equals(command)) {
                    if (args.size() > 2) {
                        return null;
                    }
                    Collections.reverse(args);
                }

                // Joined with "/" without normalising, so ".." segments and doubled slashes are
                // left in the result.
                return StringUtil.join(args, "/");
            }
        }

        // Reached also when an RCall branch does not match; only string literals get substitution
        // handling.
        if (requirement instanceof RStringLiteral) {
            RStringLiteral stringRequirement = (RStringLiteral) requirement;

            List<RExpressionSubstitution> substitutions = stringRequirement.getExpressionSubstitutions();
            //only want to try to evaluate if there is one simple expression substitution
            if(substitutions.size() == 1) {
                RExpressionSubstitution firstSubstitution = substitutions.get(0);
                RCompoundStatement statement = firstSubstitution.getCompoundStatement();

                List<RPsiElement> statements = (statement != null ? statement.getStatements() : null);
                // Only the last statement of the substitution supplies its value, matching how the
                // block evaluates.
                RPsiElement toEvaluate = statements == null || statements.isEmpty() ?
                        null : statements.get(statements.size() - 1);

                String evaluatedFirstArg;
                if (toEvaluate instanceof RIdentifier) {
                    //try to do simple evaluation at end of scope for local vars, e.g.:
                    //base_dir = File.expand_path(File.dirname(__FILE__) + '/../../')
                    //require(base_dir + 'foo.rb')

                    RIdentifier identifier = (RIdentifier) toEvaluate;
                    if (identifier.isLocalVariable()) {
                        evaluatedFirstArg = evalSubstitution(stringRequirement, identifier);
                    } else {
                        //do not support arguments and globals
                        return null;
                    }
                } else if (toEvaluate instanceof RConstant) {
                    // Constants are looked up like local variables, by their last assignment
                    // before this use.
                    evaluatedFirstArg = evalSubstitution(stringRequirement, toEvaluate);
                } else if (toEvaluate instanceof RAssignmentExpression) {
                    RAssignmentExpression assignment = (RAssignmentExpression) toEvaluate;

                    // An assignment inside the substitution evaluates to its right-hand side.
                    evaluatedFirstArg = evaluateRequireArg(sourceFile, assignment.getValue());
                } else {
                    evaluatedFirstArg = evaluateRequireArg(sourceFile, toEvaluate);
                }

                if (evaluatedFirstArg != null) {
                    //This means it was able to evaluate the first expression substitution
                    //continue evaluation on rest since we are only dealing with single substitution case so the rest
                    //should be evaluated as plain strings
                    List<PsiElement> content = stringRequirement.getPsiContent();
                    StringBuilder buff = new StringBuilder();
                    for (PsiElement psiElement : content) {
                        // Identity comparison locates the one substitution node; every other part
                        // is copied as its raw text.
                        if (psiElement == firstSubstitution) {
                            buff.append(evaluatedFirstArg);
                        } else {
                            buff.append(psiElement.getText());
                        }
                    }

                    return buff.toString();
                }
            }
        }

        return null;
    }

    /**
     * Checks if this element would start outside the given file offset bound.
     * If scopeBound is equal to -1 then this returns false.
     * This is useful for avoiding considering declarations that occur after the original element that is being evaluated/resolved.
     *
     * @param psiElement The thing to test
     * @param scopeBound The offset in the file to check against
     * @return True if this element starts at or after the scopeBound, false otherwise.
     */
    public static boolean startOffsetOutOfScopeBounds(@NotNull PsiElement psiElement, int scopeBound) {
        // A bound of -1 disables the check.
        return scopeBound != -1 && psiElement.getTextRange().getStartOffset() >= scopeBound;
    }

    /**
     * Checks if this element would end outside the given file offset bound.
     * If scopeBound is equal to -1 then this returns false.
     * This is useful for avoiding considering declarations that occur after the original element that is being evaluated/resolved.
     *
     * @param psiElement The thing to test
     * @param scopeBound The offset in the file to check against
     * @return True if this element ends at or after the scopeBound, false otherwise.
     */
    public static boolean endOffsetOutOfScopeBounds(@NotNull PsiElement psiElement, int scopeBound) {
        return scopeBound != -1 && psiElement.getTextRange().getEndOffset() >= scopeBound;
    }

    /**
     * Evaluates a local variable or constant by looking for its last assignment before its usage
     * in the enclosing container.
     * @param stringRequirement the require string we are in the middle of evaluating
     * @param localVariableOrConstant The RIdentifier or RConstant we are currently trying to evaluate that has
     *                                 occurred in an expression substitution of the stringRequirement passed to require()
     * @return The string value of the localVariableOrConstant
     */
    @Nullable
    public static String evalSubstitution(@NotNull RStringLiteral stringRequirement, @NotNull RPsiElement localVariableOrConstant) {
        // Without an enclosing container there is no scope to search for assignments.
        RContainer scopeHolder = localVariableOrConstant.getParentContainer();
        if (scopeHolder == null) {
            return null;
        }

        int localVariableOffset = localVariableOrConstant.getTextRange().getStartOffset();
        String name = localVariableOrConstant.getName();
        assert name != null;

        List<RPsiElement> elements = scopeHolder.getStatements();
        // Walking statements from last to first returns the assignment closest before the use, as
        // later ones are rejected by offset.
        for (int i = elements.size() - 1; i >= 0; i --) {
            PsiElement currentElement = elements.get(i);

            // A non-null Ref means a matching assignment was found, even if its value could not be
            // evaluated; that stops the search with null.
            Ref<String> evaluatedValue = findEndEvaluateAssignmentIn(currentElement, name, localVariableOffset, stringRequirement);
            if(evaluatedValue != null) {
                return evaluatedValue.get();
            }
        }


        return null;
    }

    /**
     * Searches for searchName in the subtree of the given currentElement.
     * Once found it evaluates the requirement the variable was last set to.
     * Only evaluates bindings that occur before the scopeOffset.
     *
     * If anything weird happens returns null;
     *
     * @param currentElement The tree to search through
     * @param searchName The variable name to search for
     * @param scopeOffset Only considers bindings that occur before the given offset.
     * @param stringRequirement The context/argument in which this evaluation is occurring
     * @return null if no binding was found, otherwise a reference to the evaluated string value of the variable.
     */
    @Nullable
    public static Ref<String> findEndEvaluateAssignmentIn(PsiElement currentElement, String searchName, int scopeOffset, RStringLiteral stringRequirement) {
        //only go through the elements that are part of the main statements leading up to the usage of the local
        //variable that is being used as the substitution
        //do not want to go into blocks/or statement groups since we would be searching a subset of the scope
        if(!(currentElement instanceof RPsiElement)
            || currentElement instanceof RBlockCall
            || currentElement instanceof RCompoundStatement) {
            // Blocks and compound statements are not entered, so assignments made only inside them
            // never count.
            return null;
        }

        if(startOffsetOutOfScopeBounds(currentElement, scopeOffset)) {
            return null;
        }

        if(currentElement instanceof RAssignmentExpression) {
            RAssignmentExpression assignment = (RAssignmentExpression)currentElement;
            // An assignment that ends at or after the use contains the use itself, e.g. "x = x +
            // '/a'", and is ignored.
            if(endOffsetOutOfScopeBounds(assignment, scopeOffset)) {
                return null;
            }

            RPsiElement assignmentObject = assignment.getObject();
            if((assignmentObject instanceof RConstant || assignmentObject instanceof RIdentifier)
                    && searchName.equals(assignmentObject.getName())) {
                //This is the assignment of the localVariableOrConstant we are trying to evaluate
                RPsiElement target = assignment.getValue();
                if(target == null) {
                    return null;
                }

                VirtualFile file = stringRequirement.getContainingFile().getVirtualFile();
                String targetStringValue = evaluateRequireArg(file, target);

                // Wrapped so that an unevaluable value still ends the search instead of falling
                // through to earlier assignments.
                return new Ref<String>(targetStringValue);
            }
        }

        //go through these elements backward. We want to determine the last set value that could impact this usage
        //of the variable
        PsiElement[] children = currentElement.getChildren();
        // Children are scanned last to first so the latest qualifying assignment within this
        // statement wins.
        for (int i = children.length - 1; i >= 0; i--) {
            PsiElement child = children[i];
            Ref<String> result = findEndEvaluateAssignmentIn(child, searchName, scopeOffset, stringRequirement);
            if (result != null) {
                return result;
            }
        }

        return null;
    }


    @Nullable
    public static String getFileParentDirPath(VirtualFile file) {
        if (file == null) {
            return null;
        }

        VirtualFile parentDir = file.getParent();
        return parentDir == null ? null : parentDir.getPath();
    }

    public static boolean isFileDIRNAME(PsiElement requirement) {
        return "File.dirname(__FILE__)".equals(requirement.getText().replace(" ", ""));
    }

    public static boolean isSimpleString(PsiElement requirement) {
        // A string is simple only when it has no #{} substitutions.
        return requirement instanceof RBaseString && ((RBaseString) requirement).getExpressionSubstitutions().size() == 0;
    }
}
