/*
 * Uncaught-exception handler that logs the stack trace, stores it through CrashLogger under the
 * current user, shows a toast, and then restarts the app at LoginActivity. uncaughtException calls
 * handleException, which does the logging, storing and toast on a new thread. It then waits two
 * seconds, schedules the login screen with a crash flag through AlarmManager, and exits the
 * application. The default handler given at construction is used only when the throwable is null.
 */
package com.smarthome.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.storage.CrashLogger;
import com.smarthome.util.LogUtil;
import com.smarthome.view.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{
      private Talk99Application application;
      private Thread.UncaughtExceptionHandler defaultHandler;

      public ExceptionHandler(Talk99Application application,Thread.UncaughtExceptionHandler defaultHandler) {
            super();

            this.application = application;
            this.defaultHandler = defaultHandler;
      }


      /**
       * Prints the stack trace into memory and decodes the bytes with the platform default
       * charset; returns null if that fails.
       */
      private String getExceptionMessage(final Throwable ex){
            String exceptionMsg = null;
            ByteArrayOutputStream baos = null;
            PrintStream printStream = null;
            try {
                  baos = new ByteArrayOutputStream();
                  printStream = new PrintStream(baos);
                  ex.printStackTrace(printStream);
                  byte[] data = baos.toByteArray();
                  exceptionMsg = new String(data);
            } catch (Exception e) {
                  e.printStackTrace();
            }finally{
                  try {
                        if(printStream != null){
                              printStream.close();
                        }
                        if(baos != null){
                              baos.close();
                        }
                  } catch (Exception e) {
                        e.printStackTrace();
                  }
            }
            return exceptionMsg;
      }

      private void reportException(String msg){
            try {
                  // Failures here are caught and printed, so storing the report cannot throw out
                  // of the crash handler.
                  CrashLogger.insertCrash(SystemProperty.currentUserId(), msg);
            } catch (Exception e) {
                  e.printStackTrace();
            }
      }


      /**
       * 自定义异常处理:收集异常信息;发送错误报告等操作均在此完成.
       */
      private boolean handleException(final Throwable ex) {
            // Only a null throwable counts as unhandled; every other throwable returns true.
            if (ex == null) {
                  return false;
            }
            //声明使用Toast显示的线程
            Thread t = new Thread(){
                  @Override
                  public void run() {
                        Looper.prepare();// 调用Looper.prepare()方法为当前线程创建一个Looper实例，并为它关联一个MessageQueue了；
                        //	这个Looper只能在当前线程中使用；
                        String error = getExceptionMessage(ex);
                        LogUtil.e(error);
                        Log.i("uncaughtException", "--"+error);
                        reportException(error);
                        // A duration of 0 is Toast.LENGTH_SHORT. The toast needs the Looper
                        // prepared above, and Looper.loop below keeps this thread running its
                        // queue.
                        Toast.makeText(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", 0).show();
                        Looper.loop(); // 调用Looper.loop()方法开始处理当前线程的消息队列
                  }
            };
            t.start();


            return true;
      }
      //程序崩溃时,系统会自动调用此方法.任何需要处理的异常信息都可以从参数中得到.
      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
            // 自定义异常处理
            if(!handleException(ex) && defaultHandler != null){
                  // 如果没有处理异常并且系统默认的异常处理器不为null,把异常交给系统的异常处理器处理
                  defaultHandler.uncaughtException(thread, ex);
            }else{
                  try {
                        // The two-second pause gives the toast thread time to log, store the
                        // report and show its message before the application exits.
                        Thread.sleep(2000);
                  } catch (InterruptedException e) {
                        LogUtil.e(e);
                  }

                  Bundle icicle = new Bundle();
                  icicle.putString("crash", "1");

                  Intent launch = new Intent(application.getApplicationContext(), LoginActivity.class);
                  launch.putExtras(icicle);

                  // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent, so the
                  // crash flag in this intent is the one delivered.
                  PendingIntent pending = PendingIntent.getActivity(application.getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
                  AlarmManager action = (AlarmManager)application.getSystemService(Context.ALARM_SERVICE);
                  // RTC fires one second from now by wall-clock time without waking the device,
                  // and application.exit runs right after it is scheduled.
                  action.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending);
                  application.exit();
            }
      }

}
