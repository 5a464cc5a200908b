// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.OccurrenceConsumer.
package com.intellij.psi.impl.cache.impl;

public class OccurrenceConsumer {
}
