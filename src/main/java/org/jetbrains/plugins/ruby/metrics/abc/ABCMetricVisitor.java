/*
 * Walks a Ruby PSI tree and builds, for each enclosing class or module and method, a weighted
 * triple of totals at indexes 0, 1 and 2, which is later reduced to one score. Each overridden
 * visit method either adds a fixed weight through addToScore or runs its children inside
 * penalizeBy. penalizeBy raises the shared multiplier for a while, so anything counted deeper in
 * the nesting weighs more. The class and method stacks are pushed before descending and popped
 * after, so every addition is keyed by the innermost class and method open at that moment. After a
 * walk, dumpAsIs turns every triple into its Euclidean length.
 */
package org.jetbrains.plugins.ruby.metrics.abc;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import gnu.trove.TObjectDoubleHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class ABCMetricVisitor extends RubyRecursiveElementVisitor {
  /**
   * Each constant pairs an index into the per-key triple with a base weight: ASSIGNMENT is the
   * only one writing index 0, CONDITION the only one writing index 2, and the rest write index 1.
   */
  private enum Type {
    ALIAS(1, 2),
    ASSIGNMENT(0, 1),
    BLOCK(1, 1),
    BLOCK_PASS(1, 1),
    BRANCHING(1, 1),
    CONDITION(2, 1),
    FIXNUM(1, 0.25),
    SELF_CLASS(1, 5),
    SUPER(1, 1),
    TO_PROC_ICKY(1, 10),
    TO_PROC(1, 5),
    YIELD(1, 1);

    public int type;
    public double weight;

    Type(int type, double score) {
      this.type = type;
      this.weight = score;
    }
  }

  /**
   * Weights looked up by getCallWeight for call commands; a command absent from the map scores 1,
   * so only listed names cost more than a plain call.
   */
  private static final TObjectDoubleHashMap<String> CALL_WEIGHTS = new TObjectDoubleHashMap<>();

  static {
    // meta-programming:
    CALL_WEIGHTS.put("define_method", 5d);
    CALL_WEIGHTS.put("eval", 5d);
    CALL_WEIGHTS.put("module_eval", 5d);
    CALL_WEIGHTS.put("class_eval", 5d);
    CALL_WEIGHTS.put("instance_eval", 5d);

    CALL_WEIGHTS.put("define_method", 5d);

    // sends, gets, etc.:
    CALL_WEIGHTS.put("define_method", 5d);

    CALL_WEIGHTS.put("alias_method", 2d);
    CALL_WEIGHTS.put("extend", 2d);
    CALL_WEIGHTS.put("include", 2d);
    CALL_WEIGHTS.put("instance_method", 2d);
    CALL_WEIGHTS.put("instance_methods", 2d);
    CALL_WEIGHTS.put("method_added", 2d);
    CALL_WEIGHTS.put("method_defined?", 2d);
    CALL_WEIGHTS.put("method_removed", 2d);
    CALL_WEIGHTS.put("method_undefined", 2d);
    CALL_WEIGHTS.put("private_class_method", 2d);
    CALL_WEIGHTS.put("private_instance_methods", 2d);
    CALL_WEIGHTS.put("private_method_defined?", 2d);
    CALL_WEIGHTS.put("protected_instance_methods", 2d);
    CALL_WEIGHTS.put("protected_method_defined?", 2d);
    CALL_WEIGHTS.put("public_class_method", 2d);
    CALL_WEIGHTS.put("public_instance_methods", 2d);
    CALL_WEIGHTS.put("public_method_defined?", 2d);
    CALL_WEIGHTS.put("remove_method", 2d);
    CALL_WEIGHTS.put("send", 3d);
    CALL_WEIGHTS.put("undef_method", 2d);

    // iterators
    CALL_WEIGHTS.put("inject", 2d);
  }

  /**
   * Full paths of the enclosing classes and modules; only the top is read, and it forms the first
   * half of each result key.
   */
  private final Stack<String> classStack = new Stack<>();
  private final Stack<String> methodStack = new Stack<>();
  /**
   * Maps "Class#method" keys to their three accumulated totals; a key appears only once something
   * is scored under it.
   */
  private final Map<String, double[]> result = new HashMap<>();
  /**
   * Factor applied to every addition; penalizeBy adds to it and later removes the same amount, so
   * nested increments stack.
   */
  private double multiplier = 1;

  @Override
  public void visitRClass(RClass rClass) {
    // Pushed before anything is scored, so the superclass and body contributions are keyed by this
    // class and nothing after the pop is.
    classStack.push(rClass.getFQN().getFullPath());

    // The superclass expression is walked at one extra unit of multiplier, so a reference found
    // there counts double what it would at multiplier 1.
    penalizeBy(1, () -> {
      final RSuperClass superClass = rClass.getPsiSuperClass();
      if (null != superClass) {
        visitRSuperClass(superClass);
      }
    });

    // The body is walked through visitRCompoundStatement, so it also gets that method's
    // nested-list increment.
    visitRCompoundStatement(rClass.getCompoundStatement());
    classStack.pop();
  }

  @Override
  public void visitRModule(RModule rModule) {
    classStack.push(rModule.getFQN().getFullPath());
    super.visitRModule(rModule);
    classStack.pop();
  }

  @Override
  public void visitRObjectClass(RObjectClass rsClass) {
    // Opening a singleton class adds 5 to index 1 under the current keys, and its contents are
    // then walked at half a unit more.
    addToScore(Type.SELF_CLASS);
    penalizeBy(0.5, () -> super.visitRObjectClass(rsClass));
  }

  @Override
  public void visitRMethod(RMethod rMethod) {
    methodStack.push(rMethod.getName());
    super.visitRMethod(rMethod);
    methodStack.pop();
  }

  @Override
  public void visitElement(PsiElement element) {
    // Children are visited first; the checks below score only by this element's own type.
    super.visitElement(element);

    final IElementType type = element.getNode().getElementType();
    if (type == RubyElementTypes.INTEGER) {
      final String text = element.getText();
      // The literals 0 and -1 are free; any other integer adds 0.25 to index 1, so 42 at
      // multiplier 1.1 adds 0.275.
      if (!"0".equals(text) && !"-1".equals(text)) {
        addToScore(Type.FIXNUM);
      }
    }
    else if (type == RubyElementTypes.PREDEFINED_ARGUMENT) {
      // treat $1 etc. as regular variable
      addToScore(Type.ASSIGNMENT);
    }
  }

  @Override
  public void visitRCompoundStatement(RCompoundStatement rCompoundStatement) {
    // Statement lists directly under the file add nothing and every other list adds 0.1, so an if
    // in a non-top-level list runs its then-block at 1 + 0.1 + 0.1 + 0.1 = 1.3.
    final double bonus = (rCompoundStatement.getParent() instanceof PsiFile) ? 0.0 : 0.1;

    penalizeBy(bonus, () -> super.visitRCompoundStatement(rCompoundStatement));
  }

  @Override
  public void visitRSingletonMethod(RSingletonMethod rMethod) {
    methodStack.push(rMethod.getName());
    super.visitRSingletonMethod(rMethod);
    methodStack.pop();
  }

  @Override
  public void visitRCall(RCall rCall) {
    // The call is scored before its own increment applies: a "send" at multiplier 1 adds 3 to
    // index 1, an unlisted command adds 1, and the call's parts are then walked at 0.2 more.
    final String command = rCall.getCommand();
    final double weight = getCallWeight(command);

    addToScore(Type.BRANCHING.type, weight);
    penalizeBy(0.2, () -> super.visitRCall(rCall));
  }

  @Override
  public void visitRIfStatement(RIfStatement ifStatement) {
    // The condition is walked at the current multiplier; only the branches get the extra 0.1.
    super.visitRCondition(ifStatement.getCondition());

    penalizeBy(0.1, () -> {
      visitRCompoundStatement(ifStatement.getThenBlock());

      for (RElsifBlock block : ifStatement.getElsifBlocks()) {
        visitRElsifBlock(block);
      }

      visitRElseBlock(ifStatement.getElseBlock());
    });

    // Added after the branches, when the multiplier is back to its value at entry.
    addToScore(Type.CONDITION);
  }

  @Override
  public void visitRElsifBlock(RElsifBlock rElsifBlock) {
    penalizeBy(-0.1, () -> visitRCondition(rElsifBlock.getCondition()));

    // The body goes through visitRCompoundStatement, so it adds the usual 0.1 on top of whatever
    // the enclosing if already added.
    visitRCompoundStatement(rElsifBlock.getBody());

    addToScore(Type.CONDITION);
  }

  @Override
  public void visitRRescueBlock(RRescueBlock rRescueBlock) {
    // Each rescue clause, yield and conditional statement adds 1 to index 2 once its children have
    // been scored.
    super.visitRRescueBlock(rRescueBlock);
    addToScore(Type.CONDITION);
  }

  @Override
  public void visitRAliasStatement(RAliasStatement rAliasStatement) {
    super.visitRAliasStatement(rAliasStatement);
    // An alias adds 2 to index 1.
    addToScore(Type.ALIAS);
  }

  @Override
  public void visitRYieldStatement(RYieldStatement rYieldStatement) {
    super.visitRYieldStatement(rYieldStatement);
    addToScore(Type.CONDITION);
  }

  @Override
  public void visitRConditionalStatement(RConditionalStatement rConditionalStatement) {
    super.visitRConditionalStatement(rConditionalStatement);
    addToScore(Type.CONDITION);
  }

  @Override
  public void visitRAssignmentExpression(RAssignmentExpression assignmentExpression) {
    // Plain and self assignments each add 1 to index 0 before their sides are walked at the same
    // multiplier.
    addToScore(Type.ASSIGNMENT);
    super.visitRAssignmentExpression(assignmentExpression);
  }

  @Override
  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression selfAssignmentExpression) {
    addToScore(Type.ASSIGNMENT);
    super.visitRSelfAssignmentExpression(selfAssignmentExpression);
  }

  @Override
  public void visitRBinaryExpression(RBinaryExpression rBinaryExpression) {
    // Boolean operators walk their operands at 0.1 more and other binary operators at 0.2 more;
    // the expression itself then adds 1 to index 1 at the outer multiplier.
    if (rBinaryExpression instanceof RBoolBinExpression) {
      penalizeBy(0.1, () -> super.visitRBinaryExpression(rBinaryExpression));
    }
    else {
      penalizeBy(0.2, () -> super.visitRBinaryExpression(rBinaryExpression));
    }

    addToScore(Type.BRANCHING);
  }

  @Override
  public void visitRDoBlockCall(RDoBlockCall rDoBlockCall) {
    penalizeBy(0.1, () -> super.visitRDoBlockCall(rDoBlockCall));
  }

  @Override
  public void visitRBraceCodeBlock(RBraceCodeBlock rBraceCodeBlock) {
    // Block contents are walked at 0.1 more; the block's parameters then count as assignments at
    // the restored multiplier, so two parameters at multiplier 1 add 2 to index 0.
    penalizeBy(0.1, () -> super.visitRBraceCodeBlock(rBraceCodeBlock));

    final RArgumentList params = rBraceCodeBlock.getBlockArguments();
    // A block without a parameter list adds nothing here.
    if (null != params) {
      final Type assignment = Type.ASSIGNMENT;
      addToScore(assignment.type, assignment.weight * params.getArguments().size());
    }
  }

  @Override
  public void visitRColonReference(RColonReference rColonReference) {
    // Colon and dot references each count one branch before their parts are walked at 0.2 more.
    addToScore(Type.BRANCHING);
    penalizeBy(0.2, () -> super.visitRColonReference(rColonReference));
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    addToScore(Type.BRANCHING);
    penalizeBy(0.2, () -> super.visitRDotReference(rDotReference));
  }

  private void addToScore(final Type type) {
    addToScore(type.type, type.weight);
  }

  private void addToScore(final int type, final double weight) {
    // Outside any class or method the key falls back to "main" and "none", so a top-level call is
    // stored under "main#none".
    final String clazz = getClassName();
    final String method = getMethodName();

    final String key = createKey(clazz, method);

    addToScore(key, type, weight);
  }

  private void addToScore(final String key, final int type, final double weight) {
    // A key's triple starts at zeros on first use and is then updated in place; the weight is
    // scaled by the multiplier current at this call.
    final double[] trinity = (result.containsKey(key)) ? result.get(key) : new double[3];
    trinity[type] += weight * multiplier;
    this.result.put(key, trinity);
  }

  private static double getCallWeight(final String command) {
    if (CALL_WEIGHTS.containsKey(command)) {
      return CALL_WEIGHTS.get(command);
    }

    return 1d;
  }

  private static String createKey(final String clazz, final String method) {
    return clazz + "#" + method;
  }

  @NotNull
  private String getMethodName() {
    // Only the innermost method name is used, so code in a method defined inside another method is
    // scored under the inner one.
    return (!methodStack.isEmpty()) ? methodStack.peek() : "none";
  }

  @NotNull
  public String getClassName() {
    return !classStack.isEmpty() ? classStack.peek() : "main";
  }

  private void penalizeBy(final double bonus, final Runnable block) {
    // Increment, run, decrement: callers rely on the multiplier returning to its entry value, and
    // nested calls add up, so 0.1 inside 0.2 gives 1.3.
    this.multiplier += bonus;

    block.run();

    this.multiplier -= bonus;
  }

  public String dumpAsIs() {
    final StringBuilder dump = new StringBuilder();
    for (Map.Entry<String, double[]> entry : this.result.entrySet()) {
      final double[] value = entry.getValue();
      double result = 0.0;

      // The score is the square root of the sum of the squares of the three totals, so a triple of
      // 3, 4 and 0 gives 5.
      for (double w : value) {
        result += w * w;
      }
      result = Math.sqrt(result);

      // The score is rounded to tenths as a long and printed as whole part, dot and last digit:
      // 1.732 rounds to 17 and prints as 1.7.
      final long round = Math.round(result * 10);
      System.err.println(entry.getKey() + "" + value[0]);
      dump.append(entry.getKey()).append(": ").append(round / 10).append(".").append(round % 10).append("\n");
    }

    return dump.toString();
  }
}
