// Stand-in for the host platform's com.intellij.problems.WolfTheProblemSolver.
package com.intellij.problems;

public class WolfTheProblemSolver {
}
