/*
 * Holds one shared PaintUtils, created when this class is first initialized.
 */
package unnamed;

public final class SingletonHolder
{
	public static final PaintUtils instance = new PaintUtils();
}
