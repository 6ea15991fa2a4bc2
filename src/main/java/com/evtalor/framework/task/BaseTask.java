/*
 * Base type for work handed to TaskExecutor, run on its pool.
 */
package com.evtalor.framework.task;

public abstract class BaseTask implements Runnable {
}
