package com.tencent.liteav.basic.download;

/**
 * A unit of background work: run it on a thread or an executor.
 */
public abstract class TaskBase implements Runnable {
}
