/*
 * A thin wrapper over a lock-free ConcurrentLinkedQueue holding deferred jobs. It never runs them
 * itself; the owner drains it by polling until null.
 */
package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Jobs kept until they can run: ObterexSdk keeps the lifecycle calls made before install, and
 * ObterexAccount the bind results that arrive while the user center is open. First in, first
 * out; add and poll may be called from any thread.
 */
public class JobQueue {

    public interface Job {
        void run();
    }

    private final ConcurrentLinkedQueue<Job> jobs = new ConcurrentLinkedQueue<>();

    public void add(Job job) {
        // ConcurrentLinkedQueue rejects null with a NullPointerException, so a null from poll
        // always means the queue is empty.
        jobs.add(job);
    }

    /**
     * The oldest job, removed from the queue, or null when the queue is empty.
     */
    public Job poll() {
        return jobs.poll();
    }

    /**
     * Drops every job not yet run.
     */
    public void clear() {
        jobs.clear();
    }
}
