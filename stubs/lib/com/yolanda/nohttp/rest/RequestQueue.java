/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.rest.RequestQueue), which no registry serves.
 * Only the members the app calls: requests run on worker threads, the listener is called on the main
 * thread; a cancelled request reports nothing more.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs queued requests, a few at a time.
 */
public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request<?>> requests = new ArrayList<Request<?>>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-RequestQueue");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Queues the request; {@code what} comes back in every call of the listener.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    remove(request);
                    return;
                }
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                final Response<T> response = request.execute();
                remove(request);
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        if (response.exception == null)
                            listener.onSucceed(what, response);
                        else
                            listener.onFailed(what, response);
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private void post(final Request<?> request, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled())
                    runnable.run();
            }
        });
    }

    private void remove(Request<?> request) {
        synchronized (requests) {
            requests.remove(request);
        }
    }

    /**
     * Cancels the queued and running requests whose cancel sign equals {@code sign}.
     */
    public void cancelBySign(Object sign) {
        synchronized (requests) {
            for (Request<?> request : new ArrayList<Request<?>>(requests)) {
                Object cancelSign = request.getCancelSign();
                if (cancelSign == null ? sign == null : cancelSign.equals(sign)) {
                    request.cancel();
                    requests.remove(request);
                }
            }
        }
    }

    /**
     * Cancels every queued and running request.
     */
    public void cancelAll() {
        synchronized (requests) {
            for (Request<?> request : requests) {
                request.cancel();
            }
            requests.clear();
        }
    }
}
