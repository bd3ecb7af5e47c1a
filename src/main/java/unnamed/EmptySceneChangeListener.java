/*
 * Empty SceneChange.Listener; not final, so subclasses override only needed callbacks.
 */
package unnamed;

public class EmptySceneChangeListener implements SceneChange.Listener {

	@Override
	public void onEnd(SceneChange change) { }

	@Override
	public void onStart(SceneChange change) { }

	@Override
	public void onResume() { }

	@Override
	public void onPause() { }

}
