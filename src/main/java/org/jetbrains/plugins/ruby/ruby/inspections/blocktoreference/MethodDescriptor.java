/*
 * Turns a single Ruby expression into the text of an equivalent block-pass argument, plus the
 * source texts of the values that expression uses. fromElement runs a private visitor over the
 * element, and the visit method matching the element's type fills in the descriptor. An unhandled
 * type, or a handled case with a missing receiver, operand or value, leaves the result null. Calls
 * with a receiver and operator expressions map to the symbol form "&:name". Bare identifiers and
 * receiverless calls map to "&method(:name)".
 */
package org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public final class MethodDescriptor {
    @NotNull
    private final PsiElement myElement;
    @NotNull
    private final String myReference;
    /**
     * Source texts in order: the receiver or left operand first, then any call arguments. Empty
     * for a bare identifier.
     */
    @NotNull
    private final List<String> myArguments;

    private MethodDescriptor(@NotNull PsiElement element, @NotNull String reference, @NotNull List<String> arguments) {
        myElement = element;
        myReference = reference;
        // Wrapped in a read-only view, so callers of getArguments cannot change the list.
        myArguments = Collections.unmodifiableList(arguments);
    }

    @NotNull
    public List<String> getArguments() {
        return myArguments;
    }

    @NotNull
    public PsiElement getElement() {
        return myElement;
    }

    @NotNull
    public String getReference() {
        return myReference;
    }

    @Nullable
    static MethodDescriptor fromElement(@NotNull PsiElement element) {
        final MyVisitor visitor = new MyVisitor();
        // accept dispatches on the element's own type, so a type with no override below leaves
        // myMethodDescriptor null.
        element.accept(visitor);
        return visitor.getMethodDescriptor();
    }

    private static final class MyVisitor extends RubyElementVisitor {
        @Nullable
        private MethodDescriptor myMethodDescriptor;

        @Nullable
        public MethodDescriptor getMethodDescriptor() {
            return myMethodDescriptor;
        }

        @Override
        public void visitRUnaryExpression(@NotNull final RUnaryExpression unaryExpression) {
            final RPsiElement argument = unaryExpression.getElement();
            if (argument == null) return;

            // The reference is named after the operator, and the single operand is the only
            // argument.
            final String reference = createMethodReference(unaryExpression.getOperationName());
            final List<String> arguments = Collections.singletonList(argument.getText());
            myMethodDescriptor = new MethodDescriptor(unaryExpression, reference, arguments);
        }

        @Override
        public void visitRBinaryExpression(@NotNull final RBinaryExpression binaryExpression) {
            final RPsiElement leftOperand = binaryExpression.getLeftOperand();
            final RPsiElement rightOperand = binaryExpression.getRightOperand();

            if (rightOperand == null) return;

            // For a + b this gives "&:+" with arguments ["a", "b"].
            final String reference = createMethodReference(binaryExpression.getOperation().getText());
            final List<String> arguments = ContainerUtil.immutableList(leftOperand.getText(), rightOperand.getText());
            myMethodDescriptor = new MethodDescriptor(binaryExpression, reference, arguments);
        }

        @Override
        public void visitRIdentifier(@NotNull final RIdentifier identifier) {
            // A bare name such as puts becomes "&method(:puts)" with no arguments.
            final String reference = createStaticMethodReference(identifier.getText());
            myMethodDescriptor = new MethodDescriptor(identifier, reference, Collections.emptyList());
        }

        @Override
        public void visitRFid(@NotNull final RFid fid) {
            final String reference = createStaticMethodReference(fid.getText());
            myMethodDescriptor = new MethodDescriptor(fid, reference, Collections.emptyList());
        }

        @Override
        public void visitRReference(@NotNull final RReference reference) {
            final RPsiElement receiver = reference.getReceiver();
            final RPsiElement value = reference.getValue();
            if (receiver == null || value == null) return;

            // For x.upcase this gives "&:upcase", with the receiver ["x"] as the only argument.
            final String methodReference = createMethodReference(value.getText());
            final List<String> arguments = Collections.singletonList(receiver.getText());
            myMethodDescriptor = new MethodDescriptor(reference, methodReference, arguments);
        }

        @Override
        public void visitRLambdaCall(@NotNull final RLambdaCall lambdaCall) {
            final RPsiElement receiver = lambdaCall.getReceiver();
            if (receiver == null) {
                return;
            }
            // A receiver r with call arguments 1 and 2 gives "&:call" with ["r", "1", "2"]. The
            // list is built mutable so that the call arguments can be appended after the receiver.
            final String reference = createMethodReference("call");

            final List<String> arguments = ContainerUtil.newArrayList(receiver.getText());
            arguments.addAll(ContainerUtil.map(lambdaCall.getCallArguments().getElements(), PsiElement::getText));
            myMethodDescriptor = new MethodDescriptor(lambdaCall, reference, arguments);
        }

        @Override
        public void visitRCall(@NotNull final RCall call) {
            final PsiElement psiCommand = call.getPsiCommand();
            // A call through a receiver, such as obj.send(a), yields "&:send" with ["obj", "a"]. A
            // receiverless call foo(a, b) takes the other branch and yields "&method(:foo)" with
            // ["a", "b"]. Any other command type leaves the descriptor unset.
            if (psiCommand instanceof RReference) {
                final RReference reference = (RReference) psiCommand;
                final RPsiElement receiver = reference.getReceiver();
                final RPsiElement value = reference.getValue();
                if (receiver == null || value == null) {
                    return;
                }

                final String methodReference = createMethodReference(value.getText());
                final List<String> arguments = ContainerUtil.newArrayList(receiver.getText());
                arguments.addAll(ContainerUtil.map(call.getCallArguments().getElements(), PsiElement::getText));

                myMethodDescriptor = new MethodDescriptor(call, methodReference, arguments);
            } else if (psiCommand instanceof RIdentifier || psiCommand instanceof RFid) {
                final String reference = createStaticMethodReference(psiCommand.getText());
                final List<String> arguments = ContainerUtil.map(call.getCallArguments().getElements(), PsiElement::getText);
                myMethodDescriptor = new MethodDescriptor(call, reference, arguments);
            }
        }

        @NotNull
        private static String createMethodReference(@NotNull final String name) {
            return "&:" + name;
        }

        /**
         * The inspection's startsWith("&method") check relies on this form keeping that prefix,
         * which the symbol form "&:" never has.
         */
        @NotNull
        private static String createStaticMethodReference(@NotNull final String name) {
            return "&method(:" + name + ")";
        }
    }
}
