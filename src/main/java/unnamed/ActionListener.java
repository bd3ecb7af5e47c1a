package unnamed;

/**
 * The binder interface that BaseActionRequest's stub implements (not identified; it declares no
 * calls the copy uses).
 */
public interface ActionListener {
}
