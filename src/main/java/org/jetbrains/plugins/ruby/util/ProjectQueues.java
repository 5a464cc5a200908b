/*
 * Keeps per-project queues keyed by title, so work submitted under the same title shares one
 * queue. Background tasks go to a lazily created BackgroundTaskQueue, while updates go to a
 * MergingUpdateQueue built once by the caller's supplier. Once dispose has run, both queue methods
 * throw an AssertionError. Instances come from the project service, and a module resolves to its
 * project's instance.
 */
package org.jetbrains.plugins.ruby.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.BackgroundTaskQueue;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class ProjectQueues implements Disposable {
    @NotNull
    private final Project myProject;

    /**
     * Entries are created on first use per title and are never removed.
     */
    private final Map<String, BackgroundTaskQueue> myBackgroundQueues = ContainerUtil.newConcurrentMap();

    private final Map<String, MergingUpdateQueue> myMergingUpdateQueues = ContainerUtil.newConcurrentMap();

    /**
     * Volatile so a dispose on one thread is seen by queue calls on others.
     */
    private volatile boolean myDisposed = false;

    public ProjectQueues(@NotNull Project project) {
        myProject = project;
    }

    @NotNull
    public Project getProject() {
        return myProject;
    }

    public void queue(@NotNull String queueTitle, @NotNull Task.Backgroundable task) {
        if (myDisposed) {
            throw new AssertionError("Already disposed");
        }

        myBackgroundQueues.computeIfAbsent(queueTitle, title -> new BackgroundTaskQueue(getProject(), title)).run(task);
    }

    public void queue(@NotNull String queueTitle,
                      @NotNull Update update,
                      @NotNull Supplier<? extends MergingUpdateQueue> queueProducer) {
        if (myDisposed) {
            throw new AssertionError("Already disposed");
        }

        // The supplier runs only when the title has no queue yet; later calls ignore their
        // supplier, even one that would build a differently configured queue.
        myMergingUpdateQueues.computeIfAbsent(queueTitle, it -> {
            MergingUpdateQueue newQueue = queueProducer.get();
            // With this object as parent, disposing ProjectQueues also disposes each merging queue
            // it created.
            Disposer.register(this, newQueue);
            return newQueue;
        }).queue(update);
    }

    @Override
    public void dispose() {
        myDisposed = true;
    }

    @NotNull
    public static ProjectQueues getInstance(@NotNull Project project) {
        return ServiceManager.getService(project, ProjectQueues.class);
    }

    @NotNull
    public static ProjectQueues getInstance(@NotNull Module module) {
        return getInstance(module.getProject());
    }
}
