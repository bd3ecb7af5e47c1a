package unnamed;

/**
 * Subclasses start with DEFAULT_FLAGS, which is 0, passed to the binder base.
 */
public abstract class BaseActionRequest extends StubBase implements ActionListener{
    public static final int DEFAULT_FLAGS = 0;

    protected BaseActionRequest()
    {
        super(DEFAULT_FLAGS);
    }

}
