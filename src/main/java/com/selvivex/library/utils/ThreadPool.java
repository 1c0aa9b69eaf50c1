/*
 * Runs tasks on one shared cached pool, which starts threads as needed and reuses idle ones;
 * submit returns each task's Future.
 */
package com.selvivex.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work off the main thread.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Future<?> submit(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
