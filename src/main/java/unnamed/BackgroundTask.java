package unnamed;

import eu.selvebex.drivercardreader_common.ContextHolder;

/**
 * Base class for work that runs on a background executor.
 */
public abstract class BackgroundTask<INPUT, PROGRESS, OUTPUT> {

	public ContextHolder callback;

	/**
	 * Runs onPreExecute on the calling thread before handing this task and its input to the shared
	 * executor.
	 */
	public final void execute(Object input) {
		onPreExecute();

		AppExecutors.instance.executor.execute(new DeferredRunnable(this, input, 0));
	}

	public void onPreExecute() {
	}

	public abstract OUTPUT doInBackground(INPUT input);

	public abstract void onPostExecute(OUTPUT result);

}
