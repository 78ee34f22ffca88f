/*
 * Holds one static AsyncHttpClient, with a 20 second timeout and at most 40 connections, plus a
 * list of weak references to started requests. The weak references let requests be cancelled later
 * without keeping finished ones alive. Each RequestHandle is registered with runRequestHandle.
 * cancelRequestHandle cancels the live entries, and cancelRequestHandles cancels everything on the
 * client.
 */
package com.smarthome.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HandlerManager {

  private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
  private static List<WeakReference<RequestHandle>> requestHandles;

  static {
    asyncHttpClient.setTimeout(20 * 1000);
    asyncHttpClient.setMaxConnections(40);
    requestHandles = new ArrayList<>();
  }

  private static List<WeakReference<RequestHandle>> getRequestHandles() {
    return requestHandles;
  }

  public static AsyncHttpClient getAsyncHttpClient() {
    return asyncHttpClient;
  }

  public static void setAsyncHttpClient(AsyncHttpClient asyncHttpClient) {
    HandlerManager.asyncHttpClient = asyncHttpClient;
  }

  public static void runRequestHandle(RequestHandle requestHandle) {

    if (requestHandle != null) {
      synchronized (asyncHttpClient) {
        // drop the first cleared reference
        for (WeakReference<RequestHandle> wrk : getRequestHandles()) {
          // Removing inside a for-each works only because break ends the loop at once; a further
          // iteration would throw ConcurrentModificationException. As a result, each call prunes
          // at most one stale entry.
          if (wrk.get() == null) {
            getRequestHandles().remove(wrk);
            break;
          }
        }
        getRequestHandles().add(new WeakReference<>(requestHandle));
      }
    }
  }

  public static void cancelRequestHandles() {
    synchronized (asyncHttpClient) {
      getAsyncHttpClient().cancelAllRequests(true);
      getRequestHandles().clear();
    }
  }

  public static void cancelRequestHandle() {
    synchronized (asyncHttpClient) {
      // Unlike cancelRequestHandles, this leaves the list in place, including entries it has just
      // cancelled.
      for (WeakReference<RequestHandle> wrk : getRequestHandles()) {
        RequestHandle handle = wrk.get();
        if (handle != null) {
          if (!handle.isCancelled() && !handle.isFinished()) {
            handle.cancel(true);
          }
        }
      }
    }
  }

}
