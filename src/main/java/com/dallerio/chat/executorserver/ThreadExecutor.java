/*
 * Exposes one shared cached thread pool. Threads are created on demand and reused while idle.
 */
package com.dallerio.chat.executorserver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 聊天界面后台任务共用的线程池（侧拉菜单的移动动画在这里执行）
 */
public class ThreadExecutor {
	public static final Executor THREAD_EXECUTOR = Executors.newCachedThreadPool();
}
