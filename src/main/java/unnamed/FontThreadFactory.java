/*
 * Makes threads named "fonts-androidx" that drop to background priority once started.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return new PriorityThread(runnable);
    }

    public static final class PriorityThread extends Thread {

        public final int threadPriority;

        public PriorityThread(Runnable runnable) {
            super(runnable, "fonts-androidx");
            threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
        }

        @Override
        public final void run() {
            // Priority is set here, not in the constructor, because setThreadPriority changes the
            // calling thread, which must be this new thread.
            Process.setThreadPriority(threadPriority);
            super.run();
        }
    }

}
