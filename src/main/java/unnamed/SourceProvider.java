package unnamed;

/**
 * Single-method supplier of a Source.
 */
public interface SourceProvider
{
	public Source getSource();
}
