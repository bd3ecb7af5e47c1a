/*
 * Frame callback with two modes: it either runs a wrapped task on the next frame, or takes a
 * context and, on that frame, schedules a ContextTask on the main thread a few seconds later.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

public final class DelayedFrameCallback implements Choreographer.FrameCallback
{
	public final Object payload;
	/**
	 * Zero means payload holds a Runnable and one means it holds a Context; doFrame casts payload
	 * according to this value.
	 */
	public final int mode;

	public DelayedFrameCallback(ProfileInstallerInitializer initializer, Context context)
	{
		this.mode = 1;
		this.payload = context;
	}

	public DelayedFrameCallback(Runnable task)
	{
		this.mode = 0;
		this.payload = task;
	}

	@Override
	public final void doFrame(long j)
	{
		switch(mode)
		{
			case 0:
				((Runnable) payload).run();
				return;

			default:
			{
				Context context = (Context) payload;
				// From API 28 an asynchronous handler is used, so its messages are not held back
				// by synchronization barriers in the main queue.
				Handler handler = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
				// 5 seconds plus a random part below one second
				int nextInt = new Random().nextInt(Math.max(1000, 1));
				handler.postDelayed(new ContextTask(context, 6), nextInt + 5000);
			}
		}
	}
}
