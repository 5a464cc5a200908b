/*
 * A double-dispatch visitor over usage accesses and conditions: callers pass an object to accept,
 * which picks one typed visit method. Each default visit method forwards to its more general ones,
 * ending at visitAccess or visitCondition, which both do nothing. Subclasses override only the
 * kinds they care about and still receive the rest through the general methods. Because several
 * access kinds are both parameter and explicit-type accesses, the default chains can reach
 * visitAccess more than once for one access, so overrides of visitAccess should tolerate repeats.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.visitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.CallAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ConstantAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ExplicitTypeAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.FieldWriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.MethodParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ObjectClassAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ReferenceAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.RescueBlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SelfAssignAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SingletonMethodAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.Condition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.KindOfCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.condition.RespondsToCondition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.LambdaParameterAccess;

public abstract class RubyUsagesVisitor {

  /**
   * Root of every access chain; it is empty so that a subclass ignoring accesses needs no
   * override.
   */
  public void visitAccess(@NotNull Access access) {}

  /**
   * Assign accesses are also explicit-type accesses, so this goes through visitExplicitTypeAccess
   * first. With the defaults, visitAccess is reached both via that call and directly here.
   */
  public void visitAssignAccess(@NotNull AssignAccess access) {
    visitExplicitTypeAccess(access);
    visitAccess(access);
  }

  /**
   * The parameter path runs before the type path, and each ends in visitAccess; method and rescue
   * parameters below follow the same order.
   */
  public void visitBlockParameterAccess(@NotNull BlockParameterAccess access) {
    visitParameterAccess(access);
    visitExplicitTypeAccess(access);
  }

  public void visitCallAccess(@NotNull CallAccess access) {
    visitAccess(access);
  }

  public void visitConstantAccess(@NotNull ConstantAccess access) {
    visitAccess(access);
  }

  public void visitExplicitTypeAccess(@NotNull ExplicitTypeAccess access) {
    visitAccess(access);
  }

  public void visitFieldWriteAccess(@NotNull FieldWriteAccess access) {
    visitAccess(access);
  }

  public void visitMethodParameterAccess(@NotNull MethodParameterAccess access) {
    visitParameterAccess(access);
    visitExplicitTypeAccess(access);
  }

  public void visitObjectClassAccess(@NotNull ObjectClassAccess access) {
    visitAccess(access);
  }

  public void visitParameterAccess(@NotNull ParameterAccess access) {
    visitAccess(access);
  }

  public void visitReferenceAccess(@NotNull ReferenceAccess access) {
    visitAccess(access);
  }

  public void visitRescueBlockParameterAccess(@NotNull RescueBlockParameterAccess access) {
    visitParameterAccess(access);
    visitExplicitTypeAccess(access);
  }

  /**
   * A self-assignment is handled as an ordinary assignment unless a subclass overrides this.
   */
  public void visitSelfAssignAccess(@NotNull SelfAssignAccess access) {
    visitAssignAccess(access);
  }

  public void visitSingletonMethodAccess(@NotNull SingletonMethodAccess access) {
    visitAccess(access);
  }

  public void visitWriteAccess(@NotNull WriteAccess access) {
    visitAccess(access);
  }

  /**
   * Unlike block, method or rescue parameters, this kind takes only the parameter path, never
   * visitExplicitTypeAccess.
   */
  public void visitBlockCallLocalVariableAccess(@NotNull BlockCallLocalVariableAccess access) {
    visitParameterAccess(access);
  }

  public void visitLambdaParameterAccess(@NotNull LambdaParameterAccess access) {
    visitParameterAccess(access);
  }

  public void visitCondition(@NotNull Condition condition) {
  }

  public void visitKindOfCondition(@NotNull KindOfCondition kindOfCondition) {
    visitCondition(kindOfCondition);
  }

  public void visitRespondsToCondition(@NotNull RespondsToCondition respondsToCondition) {
    visitCondition(respondsToCondition);
  }

  /**
   * The two checks are independent ifs. A condition implementing both interfaces gets both visits,
   * kind-of first, and a condition matching neither gets none.
   */
  public void accept(@NotNull Condition condition) {
    if (condition instanceof KindOfCondition) {
      visitKindOfCondition((KindOfCondition)condition);
    }
    if (condition instanceof RespondsToCondition) {
      visitRespondsToCondition((RespondsToCondition)condition);
    }
  }

  /**
   * Only the first matching branch runs, so subtypes must be tested before their supertypes. A
   * SelfAssignAccess is also an AssignAccess, and assign, method and rescue parameter, and block
   * parameter accesses are all ExplicitTypeAccess. For example, a PatternMatchingAccess is both
   * AssignAccess and ParameterAccess, so it lands in visitAssignAccess. An access matching no
   * branch triggers no visit.
   */
  public void accept(@NotNull Access access) {
    if (access instanceof SelfAssignAccess) {
      visitSelfAssignAccess((SelfAssignAccess)access);
    }
    else if (access instanceof AssignAccess) {
      visitAssignAccess((AssignAccess)access);
    }
    else if (access instanceof RescueBlockParameterAccess) {
      visitRescueBlockParameterAccess((RescueBlockParameterAccess)access);
    }
    else if (access instanceof MethodParameterAccess) {
      visitMethodParameterAccess((MethodParameterAccess)access);
    }
    else if (access instanceof BlockCallLocalVariableAccess) {
      visitBlockCallLocalVariableAccess((BlockCallLocalVariableAccess)access);
    }
    else if (access instanceof LambdaParameterAccess) {
      visitLambdaParameterAccess((LambdaParameterAccess)access);
    }
    else if (access instanceof BlockParameterAccess) {
      visitBlockParameterAccess((BlockParameterAccess)access);
    }
    else if (access instanceof CallAccess) {
      visitCallAccess((CallAccess)access);
    }
    else if (access instanceof ConstantAccess) {
      visitConstantAccess((ConstantAccess)access);
    }
    else if (access instanceof ExplicitTypeAccess) {
      visitExplicitTypeAccess((ExplicitTypeAccess)access);
    }
    else if (access instanceof FieldWriteAccess) {
      visitFieldWriteAccess((FieldWriteAccess)access);
    }
    else if (access instanceof ObjectClassAccess) {
      visitObjectClassAccess((ObjectClassAccess)access);
    }
    else if (access instanceof ParameterAccess) {
      visitParameterAccess((ParameterAccess)access);
    }
    else if (access instanceof ReferenceAccess) {
      visitReferenceAccess((ReferenceAccess)access);
    }
    else if (access instanceof SingletonMethodAccess) {
      visitSingletonMethodAccess((SingletonMethodAccess)access);
    }
    else if (access instanceof WriteAccess) {
      visitWriteAccess((WriteAccess)access);
    }
  }
}
