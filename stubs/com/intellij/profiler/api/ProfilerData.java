// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerData.
package com.intellij.profiler.api;

/** What a profiler run collected. */
public interface ProfilerData {
}
