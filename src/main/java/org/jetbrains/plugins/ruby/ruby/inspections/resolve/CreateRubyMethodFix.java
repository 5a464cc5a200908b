/*
 * Creates a missing Ruby method from a call site, placing it in a chosen compound statement.
 * applyFix builds the source text "def [self.]name(args)\n  # code here\nend" and parses it
 * against the target. It then inserts the method before the statement holding the call, or at the
 * end of the target when the call lies elsewhere. It may also add a visibility marker before the
 * method. Outside unit tests, it opens a live template over the arguments and the placeholder
 * comment. The static helpers find a compound statement that qualifies as a target and decide
 * whether the method is defined on self.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

/**
 * Quick fix that creates a method with the given name in a compound statement,
 * deriving its arguments from the unresolved call.
 */
public class CreateRubyMethodFix implements LocalQuickFix
{

    /**
     * Smart pointers track the PSI between construction and applyFix; either one may come back
     * null after edits, which makes applyFix do nothing.
     */
    private final SmartPsiElementPointer<RPsiElement> myLocation;
    private final SmartPsiElementPointer<RCompoundStatement> myCompoundStatement;
    private final String myMethodName;
    /**
     * May be null only when a location is given; without a location, applyFix asserts that it is
     * set.
     */
    private final Context myContext;
    private final Visibility myVisibility;

    public CreateRubyMethodFix(@Nullable RPsiElement location, @NotNull RCompoundStatement cmpSt, String methodName, Context context, Visibility visibility)
    {
        myMethodName = methodName;
        myContext = context;
        myVisibility = visibility;

        SmartPointerManager smartPointerManager = SmartPointerManager.getInstance(cmpSt.getProject());
        myLocation = location == null ? null : smartPointerManager.createSmartPsiElementPointer(location);
        myCompoundStatement = smartPointerManager.createSmartPsiElementPointer(cmpSt);
    }

    @NotNull
    public String getName()
    {
        final String s = "Create method '" + myMethodName + "'";

        return s;
    }

    @NotNull
    public String getFamilyName()
    {
        return "Create";
    }


    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor)
    {
        RCompoundStatement cmpSt = myCompoundStatement.getElement();
        if (cmpSt == null || !cmpSt.isValid()) return;

        RPsiElement location;
        if (myLocation != null)
        {
            location = myLocation.getElement();
            if (location == null || !location.isValid()) return;
        }
        else
        {
            location = null;
            assert myContext != null;
        }

        // A stored context wins; otherwise the context is derived from the location.
        Context context = myContext != null ? myContext : Context.getContext(location);

        StringBuilder builder = new StringBuilder();
        String methodName;
        builder.append("def ");
        if (shouldBeStaticMethod(location, context))
        {
            builder.append("self.");
        }
        builder.append(myMethodName);
        // Locations that are symbols get no argument list; other locations get arguments only when
        // they are the command of a call.
        if (!(location instanceof RSymbol))
        {
            buildArguments(project, builder, location);
        }
        // Example: name foo, not static, call `foo(1, x)` with the parentheses setting on gives
        // "def foo(i, x)\n  # code here\nend".
        methodName = builder.append("\n  # code here\nend").toString();
        RMethod method = (RMethod) RubyElementFactory.createElementFromText(cmpSt, methodName);

        // findPrevParent returns the direct child of cmpSt that contains location, so the method
        // lands just before the whole statement holding the call.
        if (location != null && PsiTreeUtil.isAncestor(cmpSt, location, false))
        {
            PsiElement anchor = PsiTreeUtil.findPrevParent(cmpSt, location);
            method = (RMethod) cmpSt.addBefore(method, anchor);
        }
        else
        {
            method = (RMethod) cmpSt.add(method);
        }

        // The marker is added when there is no earlier method sibling or when that sibling's
        // visibility differs; a run of methods with the same visibility therefore shares one
        // marker.
        if (myVisibility != null)
        {
            final RMethod codeBlock = PsiTreeUtil.getPrevSiblingOfType(method, RMethod.class);
            if ((codeBlock == null || !codeBlock.getVisibility().equals(myVisibility)))
            {
                RPsiElement visibilityMarker = RubyElementFactory.createElementFromText(cmpSt, myVisibility.getPresentableName());
                cmpSt.addBefore(visibilityMarker, method);
            }
        }

        // Tests stop once the PSI is changed, because the template step below needs an open
        // editor.
        if (ApplicationManager.getApplication().isUnitTestMode()) return;

        // Running the pending PSI postprocessing, such as formatting, can replace the element, so
        // the restored reference is used from here on.
        method = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(method);
        TemplateBuilder builder2 = TemplateBuilderFactory.getInstance().createTemplateBuilder(method);
        // Each argument becomes a template field whose default is its generated name.
        for (RArgument argument : method.getArguments())
        {
            builder2.replaceElement(argument, argument.getText());
        }

        // The placeholder comment becomes the final field; the template runs only when the comment
        // exists and an editor is showing it.
        PsiComment comment = PsiTreeUtil.getChildOfType(method, PsiComment.class);
        if (comment != null)
        {
            builder2.replaceElement(comment, comment.getText());

            Editor editor = PsiUtilBase.findEditor(comment);
            if (editor != null)
            {
                builder2.run(editor, false);
            }
        }
    }


    /**
     * Each round starts from the last compound statement found, and getParentOfType skips the
     * element itself, so the search moves strictly outward. It returns the innermost applicable
     * statement, or null once no compound statement is left.
     */
    @Nullable
    public static RCompoundStatement getClosestApplicableEnclosingCompoundStatementForFix(@NotNull final PsiElement element)
    {
        PsiElement current = element;
        while (current != null)
        {
            final RCompoundStatement compoundStatement = PsiTreeUtil.getParentOfType(current, RCompoundStatement.class);
            if (compoundStatement != null)
            {
                if (isApplicableCompoundStatementForFix(compoundStatement))
                {
                    return compoundStatement;
                }
            }
            current = compoundStatement;
        }
        return null;
    }

    /**
     * A single RBodyStatement between the statement and its parent is skipped, so a statement
     * qualifies when the next parent is an RCodeBlock or an RFile.
     */
    public static boolean isApplicableCompoundStatementForFix(@NotNull final RCompoundStatement compoundStatement)
    {
        PsiElement parent = compoundStatement.getParent();
        if (parent instanceof RBodyStatement)
        {
            parent = parent.getParent();
        }
        if (parent instanceof RCodeBlock)
        {
            return true;
        }
        if (parent instanceof RFile)
        {
            return true;
        }
        return false;
    }

    /**
     * The result is true in two cases. The first is a non-reference location outside any class or
     * module whose enclosing method is an RSingletonMethod. The second is any other location whose
     * context access does not accept instances. A null location counts as outside and has no
     * enclosing method, so it gives false.
     */
    private static boolean shouldBeStaticMethod(@Nullable RPsiElement location, @NotNull Context context)
    {
        // Outside of any class or module the kind of the enclosing method decides
        boolean isSpecialContext = !(location instanceof RReference) && PsiTreeUtil.getParentOfType(location, new Class[]{RClass.class, RModule.class}) == null;
        if (isSpecialContext)
        {
            final RMethod enclosingMethod = PsiTreeUtil.getParentOfType(location, RMethod.class);
            if (enclosingMethod == null)
            {
                return false;
            }
            if (enclosingMethod instanceof RSingletonMethod)
            {
                return true;
            }
        }
        else if (!context.getAccess().acceptInstance())
        {
            return true;
        }

        return false;
    }

    /**
     * Arguments are emitted only when location is the command of its nearest enclosing call;
     * otherwise the definition has no argument list.
     */
    private static void buildArguments(Project project, StringBuilder builder, PsiElement location)
    {
        RCall call = PsiTreeUtil.getParentOfType(location, RCall.class);
        if (call == null)
        {
            return;
        }

        if (call.getPsiCommand() != location)
        {
            return;
        }

        // Naming rule: reuse an identifier's text or a field's name when unused so far; otherwise
        // use the counter name. The first fallback is "i", then "i1", "i2" and so on, which follow
        // the argument index.
        String arg = "i";
        int i = 0;
        final List<RPsiElement> arguments = call.getArguments();

        Set<String> usedNames = new HashSet<String>();
        if (arguments.size() > 0)
        {
            RubyCodeStyleSettings styleSettings = RubyCodeStyleSettings.getInstance(location);
            boolean addParantheses = styleSettings.PARENTHESES_AROUND_METHOD_ARGUMENTS;

            // With the setting off, spaces replace the parentheses, giving for example "def foo a,
            // i1 " followed by the body.
            char lparen = addParantheses ? '(' : ' ';
            char rparen = addParantheses ? ')' : ' ';
            builder.append(lparen);
            for (RPsiElement psiArgument : arguments)
            {
                if (i > 0)
                {
                    builder.append(", ");
                }
                if (psiArgument instanceof RAssoc)
                {
                    arg = ((RAssoc) psiArgument).getKeyText() + ":";
                    // Below Ruby 2.1 a keyword gets a nil default, so key opts gives "opts: nil";
                    // from 2.1 on it gives "opts:".
                    if (LanguageLevel.RUBY21.isGreaterThan(psiArgument.getLanguageLevel()))
                    {
                        arg += " nil";
                    }
                }
                else if (psiArgument instanceof RIdentifier && !usedNames.contains(psiArgument.getText()))
                {
                    arg = psiArgument.getText();
                }
                else if (psiArgument instanceof RField && !usedNames.contains(((RField) psiArgument).getName()))
                {
                    arg = ((RField) psiArgument).getName();
                }
                builder.append(arg);
                usedNames.add(arg);
                i++;
                arg = "i" + i;
            }
            builder.append(rparen);
        }
    }
}
