/*
 * Runs the given UpdateTasks in list order on whichever thread calls run, each finishing before
 * the next begins, with no handling of its own.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.network.Api;

import java.util.List;

public class UpdateTaskList implements Runnable {
    private final List<UpdateTask> mTasks;

    public UpdateTaskList(Api api, List<UpdateTask> tasks, IUpdateListener listener) {
        mTasks = tasks;
    }

    @Override
    public void run() {
        for (UpdateTask task : mTasks) {
            task.run();
        }
    }
}
