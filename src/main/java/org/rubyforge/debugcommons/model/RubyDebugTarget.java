package org.rubyforge.debugcommons.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rubyforge.debugcommons.RubyDebuggerProxy;

/**
 * The debugged program: where its debugger listens, its process when started here, and its threads.
 */
public final class RubyDebugTarget {
    private final RubyDebuggerProxy myProxy;
    private final String myHost;
    private final int myPort;
    private final Process myProcess;
    private final String myDebuggedFile;
    private final String myBaseDir;
    /**
     * A LinkedHashMap, so getThreads returns threads in the order the debugger last listed them,
     * with later-created ones appended.
     */
    private final Map<Integer, RubyThread> myThreads = new LinkedHashMap<>();

    public RubyDebugTarget(final RubyDebuggerProxy proxy, final String host, final int port) {
        // Without a process, isRemote is true.
        this(proxy, host, port, null, null, null);
    }

    public RubyDebugTarget(final RubyDebuggerProxy proxy, final String host, final int port,
                           final Process process, final String debuggedFile, final String baseDir) {
        myProxy = proxy;
        myHost = host;
        myPort = port;
        myProcess = process;
        myDebuggedFile = debuggedFile;
        myBaseDir = baseDir;
    }

    public RubyDebuggerProxy getProxy() {
        return myProxy;
    }

    public String getHost() {
        return myHost;
    }

    public int getPort() {
        return myPort;
    }

    public Process getProcess() {
        return myProcess;
    }

    public String getDebuggedFile() {
        return myDebuggedFile;
    }

    public String getBaseDir() {
        return myBaseDir;
    }

    /** A target without a process of its own was started elsewhere (remote or attached). */
    public boolean isRemote() {
        return myProcess == null;
    }

    public synchronized RubyThread[] getThreads() {
        // Returns a copy, so callers can iterate while updateThreads replaces the map under the
        // lock.
        return myThreads.values().toArray(new RubyThread[0]);
    }

    /** Keeps the known threads that are still listed, adds the new ones and drops the others. */
    public synchronized void updateThreads(final RubyThreadInfo[] infos) {
        // Copied before clearing so known RubyThread objects, with their cached frames and
        // suspended flag, survive the update. Threads missing from infos are dropped.
        final Map<Integer, RubyThread> old = new LinkedHashMap<>(myThreads);
        myThreads.clear();
        for (RubyThreadInfo info : infos) {
            RubyThread thread = old.get(info.getId());
            if (thread == null) {
                // A new id listed twice gets a fresh object each time; the last one is kept.
                thread = new RubyThread(this, info.getId(), info.getStatus(), info.getPid());
            } else {
                thread.update(info);
            }
            myThreads.put(info.getId(), thread);
        }
    }

    public synchronized RubyThread getThreadById(final int id) {
        return myThreads.get(id);
    }

    /** The thread of a suspension event, created when the thread list has not been read yet. */
    public synchronized RubyThread getOrCreateThread(final int id) {
        // Placeholder status "sleep" and pid -1 (unknown). The next updateThreads keeps this
        // object and refreshes both values.
        return myThreads.computeIfAbsent(id, i -> new RubyThread(this, i, "sleep", -1));
    }
}
