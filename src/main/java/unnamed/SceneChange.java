/*
 * Declares the callbacks a scene change delivers to a listener.
 */
package unnamed;

/**
 * A scene change whose Listener EmptySceneChangeListener implements with empty callbacks (probably
 * androidx.transition's Transition and its TransitionListener, cut down).
 */
public class SceneChange {

    public interface Listener {
        void onEnd(SceneChange change);

        void onStart(SceneChange change);

        void onResume();

        void onPause();
    }
}
