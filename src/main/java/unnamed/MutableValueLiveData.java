package unnamed;

import androidx.lifecycle.LiveData;

/**
 * Runs LiveData.a with "setValue" before changing the counter and value.
 */
public class MutableValueLiveData<T> extends androidx.lifecycle.LiveData<T> {

    @Override
    public void g(T value) {

        LiveData.a("setValue");

        g++;
        this.e_2 = value;

        c(null);
    }
}
