package unnamed;

import androidx.lifecycle.ViewModelStore;

/**
 * Single-method supplier of a ViewModelStore.
 */
public interface SourceProvider
{
	public ViewModelStore getSource();
}
