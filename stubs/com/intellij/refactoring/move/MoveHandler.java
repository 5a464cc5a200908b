// Stand-in for the host platform's com.intellij.refactoring.move.MoveHandler.
package com.intellij.refactoring.move;

public class MoveHandler {
}
