package unnamed;

import android.app.Application;

/**
 * The base of the flavours' Application classes.
 */
public class BaseApplication extends Application {
}
