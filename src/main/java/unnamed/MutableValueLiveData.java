package unnamed;

import androidx.lifecycle.LiveData;

/**
 * Makes LiveData.setValue public; it checks the main thread before changing the version and
 * value and dispatching the value.
 */
public class MutableValueLiveData<T> extends androidx.lifecycle.LiveData<T> {

    @Override
    public void setValue(T value) {

        super.setValue(value);
    }
}
