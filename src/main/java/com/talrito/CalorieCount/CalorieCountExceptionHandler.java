package com.talrito.CalorieCount;

import com.talrito.CalorieCount.api.Analytics;

/**
 * Uncaught exception handler that causes all errors to be logged.
 *
 */
public class CalorieCountExceptionHandler implements Thread.UncaughtExceptionHandler {
  /**
   * Whatever was the default handler when this object was built. Every crash is passed on to it.
   */
  private Thread.UncaughtExceptionHandler originalHandler;

  public CalorieCountExceptionHandler() {
      super();

      // save the previous handler so we can chain.
      originalHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
      // get the app and use it to send analytics on the exception
      Analytics analytics = CalorieCountApplication.getInstance().getAnalytics();
      // Sends synchronously before passing control on, since the process may end right after.
      analytics.start();
      analytics.logEvent(throwable);
      analytics.sendNow();
      analytics.stop();

      // finish up with the previous handler
      originalHandler.uncaughtException(thread, throwable);
  }
}
