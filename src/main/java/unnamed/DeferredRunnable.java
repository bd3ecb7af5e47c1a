/*
 * Runs a BackgroundTask in two hops: mode 0 calls doInBackground on the current thread and posts a
 * mode 1 copy carrying the result to the main handler, where mode 1 hands it to onPostExecute.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
  public final int mode;
  public final BackgroundTask callback;
  public final Object argument;

  public DeferredRunnable(BackgroundTask callback, Object arg, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.argument = arg;
  }

  @Override
  public void run() {
      int mode = this.mode;
      Object arg = this.argument;
      BackgroundTask callback = this.callback;
      if (mode == 0) {
          try {
              Object result = callback.doInBackground(arg);
              AppExecutors.instance.mainHandler
                      .post(new DeferredRunnable(callback, result, 1));
          } catch (Exception e) {
              // An Exception from doInBackground means onPostExecute is never called; an
              // ErrorRunnable is posted instead.
              AppExecutors.instance.mainHandler.post(new ErrorRunnable());
          }
      } else {
          callback.onPostExecute(arg);
      }
  }
}
