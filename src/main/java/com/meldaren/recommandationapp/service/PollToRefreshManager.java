/*
 * Runs registered tasks over and over, each at its own interval, through a chain of delayed
 * messages on one handler. Tasks are held only weakly, in a map keyed by task id. Registering a
 * task stores it and posts the first delayed message. Each handled message runs the task and posts
 * the next one. The chain ends when stopRefreshTask removes the entry, or when the task is garbage
 * collected and its reference is found cleared.
 */
package com.meldaren.recommandationapp.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.meldaren.recommandationapp.util.handler.CommonHandler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 定时刷新任务管理类
 */
public class PollToRefreshManager implements CommonHandler.MessageHandler {

    private static final int              MSG_EXEC_REFRESH_TASK = 1;

    private static final String           TAG                   = "PollToRefreshManager";
    /**
     * Created lazily by getInstance; only the context passed on the first call is used.
     */
    private static       PollToRefreshManager mInstance            = null;
    /** 定时刷新,基于Hander**/
    private CommonHandler mHandler;
    private Context       mContext;
    /**
     * Weak values mean callers must keep their own strong reference, or the chain stops once the
     * task is collected.
     */
    private ConcurrentHashMap<Integer, WeakReference<RefreshTask>> mTaskMap;

    private PollToRefreshManager(Context context) {
        // The application context lets the long-lived singleton avoid holding an activity.
        mContext = context.getApplicationContext();
        mTaskMap = new ConcurrentHashMap<>();
        mHandler = new CommonHandler(this);
    }

    public static PollToRefreshManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PollToRefreshManager.class) {
                if (mInstance == null) {
                    mInstance = new PollToRefreshManager(context);
                }
            }
        }

        return mInstance;
    }

    public void registerRefreshTask(RefreshTask task) {
        if (task == null) {
            return;
        }

        boolean isFound = false;
        // Matches by tag through RefreshTask.equals and drops cleared entries along the way; the
        // scan stops at the first match, so later cleared entries stay until a later call.
        Iterator<Map.Entry<Integer, WeakReference<RefreshTask>>> iterator = mTaskMap.entrySet()
                                                                                     .iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, WeakReference<RefreshTask>> entry = iterator.next();
            WeakReference<RefreshTask> taskRef = entry.getValue();
            if (taskRef == null) {
                continue;
            }

            RefreshTask ohterTask = taskRef.get();
            if (ohterTask != null && ohterTask.equals(task)) {
                isFound = true;
                break;
            }

            if (ohterTask == null) {
                iterator.remove();
            }
        }

        if (!isFound) {
            Log.i(TAG, "registerRefreshTask " + task.toString());
            // A task whose tag matches a live registered task never reaches here, so only one
            // chain runs per tag.
            mTaskMap.put(task.getTaskId(), new WeakReference<>(task));
            sendRefreshMsg(task);
        }
    }

    /**
     * The task must not be null. The pending message of the task is cancelled, which ends the
     * chain.
     */
    public void stopRefreshTask(RefreshTask task) {
        Log.i(TAG, "stopRefreshTask " + task.toString());
        // removeMessages matches on msg.obj, which is this same WeakReference instance that
        // sendRefreshMsg took from the map.
        WeakReference<RefreshTask> taskRef = mTaskMap.remove(task.getTaskId());
        if (taskRef != null) {
            mHandler.removeMessages(MSG_EXEC_REFRESH_TASK, taskRef);
        }
    }

    private void sendRefreshMsg(RefreshTask task) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_EXEC_REFRESH_TASK;
        // The message carries the id and the stored entry, so each tick looks the task up again
        // and sees any removal.
        msg.arg1 = task.getTaskId();
        msg.obj = mTaskMap.get(task.getTaskId());
        mHandler.sendMessageDelayed(msg, task.getTimeGap());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EXEC_REFRESH_TASK:
                // A missing entry means the task was stopped, so the chain ends without posting
                // again.
                WeakReference<RefreshTask> taskRef = mTaskMap.get(msg.arg1);
                if (taskRef != null) {
                    RefreshTask task = taskRef.get();
                    if (task != null) {
                        Log.i(TAG, "doRefreshTask " + task.toString());

                        task.doRefresh();
                        // The next delay starts after doRefresh returns; a 5000 ms gap with a 200
                        // ms refresh gives ticks about 5200 ms apart.
                        sendRefreshMsg(task);
                    } else {
                        // The task was collected, so its stale entry is dropped and no further
                        // message is posted.
                        mTaskMap.remove(msg.arg1);
                    }
                }

                break;
            default:
                break;
        }
    }

    public static abstract class RefreshTask {

        /**
         * One counter shared by all subclasses: the first task gets id 1000, the next 1001.
         */
        private static int BASE_ID = 1000;
        private int mTaskId;
        private String mTag;
        private long   mTimeGap;

        /**
         * timeGap is later passed straight to sendMessageDelayed as the delay.
         */
        public RefreshTask(String tag, int timeGap) {
            mTag = tag;
            mTimeGap = timeGap;
            mTaskId = BASE_ID++;
        }

        public int getTaskId() {
            return mTaskId;
        }

        public long getTimeGap() {
            return mTimeGap;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;

            if (o instanceof RefreshTask) {
                RefreshTask other = (RefreshTask) o;
                // Only the tag decides equality, and mTag must be non-null here; id and gap are
                // ignored.
                equals = mTag.equals(other.mTag);
            }

            return equals;
        }

        @Override
        public String toString() {
            return "RefreshTask{"
                    + "mTaskId=" + mTaskId
                    + ", mTag='" + mTag + '\''
                    + ", mTimeGap=" + mTimeGap
                    + '}';
        }

        protected abstract void doRefresh();
    }

}
