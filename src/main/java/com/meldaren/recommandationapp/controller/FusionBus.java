package com.meldaren.recommandationapp.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldaren.recommandationapp.controller.annotation.Service;
import com.meldaren.recommandationapp.http.HttpService;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.db.DbService;
import com.meldaren.recommandationapp.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches FusionMessages to the service their service name picks. The service's actor runs on
 * a worker thread; the FusionCallBack hooks (onStart, then onFinish or onFailed) run on the main
 * thread.
 */
public class FusionBus {
    /**
     * The services messages can reach. A service is known by its @Service name or, when that is
     * empty, by its class name with a lower-case first letter ("httpService", "dbService").
     */
    private static final Class<?>[] SERVICE_CLASSES = {
            HttpService.class,
            DbService.class
    };

    private static final int WORKER_COUNT = 4;

    private static FusionBus sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor;
    private final HashMap<String, FusionService> mServices = new HashMap<String, FusionService>();
    private final ArrayList<NetTaskMessage> mPendingTasks = new ArrayList<NetTaskMessage>();

    private FusionBus(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        mExecutor = Executors.newFixedThreadPool(WORKER_COUNT, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "FusionBus-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized FusionBus getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FusionBus(context);
        }
        return sInstance;
    }

    /**
     * Queues the message on a worker thread. Messages left by addPendingTask are sent first.
     */
    public void sendMessage(FusionMessage msg) {
        ArrayList<NetTaskMessage> pending;
        synchronized (mPendingTasks) {
            pending = new ArrayList<NetTaskMessage>(mPendingTasks);
            mPendingTasks.clear();
        }
        for (NetTaskMessage task : pending) {
            dispatch(task);
        }
        dispatch(msg);
    }

    /**
     * Keeps a message (normally one that failed and was reset) to be sent again together with the
     * next sendMessage call.
     */
    public void addPendingTask(NetTaskMessage msg) {
        synchronized (mPendingTasks) {
            mPendingTasks.add(msg);
        }
    }

    private void dispatch(final FusionMessage msg) {
        final FusionCallBack callBack = msg.getFusionCallBack();
        if (callBack != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = getService(msg.getServiceName()).processFusionMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.setErrorCode(ErrorInfo.UNKNOWN_ERROR);
                    msg.setErrorMsg(e.toString());
                    success = false;
                }
                if (callBack == null) {
                    return;
                }
                final boolean finished = success;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finished) {
                            callBack.onFinish(msg);
                        } else {
                            callBack.onFailed(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the service on first use and calls its init.
     */
    private FusionService getService(String name) throws Exception {
        synchronized (mServices) {
            FusionService service = mServices.get(name);
            if (service != null) {
                return service;
            }
            for (Class<?> serviceClass : SERVICE_CLASSES) {
                if (serviceName(serviceClass).equals(name)) {
                    service = (FusionService) serviceClass.newInstance();
                    service.init(mContext);
                    mServices.put(name, service);
                    return service;
                }
            }
        }
        throw new IllegalArgumentException("Unknown service \"" + name + "\"");
    }

    private static String serviceName(Class<?> serviceClass) {
        Service service = serviceClass.getAnnotation(Service.class);
        if (service != null && service.name().length() > 0) {
            return service.name();
        }
        String simpleName = serviceClass.getSimpleName();
        return Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
    }
}
