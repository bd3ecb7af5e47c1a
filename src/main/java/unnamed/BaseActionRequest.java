package unnamed;

/**
 * Subclasses start with DEFAULT_FLAGS, which is 0, passed to ActionBase.
 */
public abstract class BaseActionRequest extends ActionBase implements ActionListener{
    public static final int DEFAULT_FLAGS = 0;

    protected BaseActionRequest()
    {
        super(DEFAULT_FLAGS);
    }

}
