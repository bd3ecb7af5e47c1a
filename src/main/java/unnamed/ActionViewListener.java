package unnamed;

/** Interface for action view events callback. */
@Deprecated
public interface ActionViewListener {

  /** Called when action view expands. */
  void onActionViewExpanded();

  /** Called when action view collapses. */
  void onActionViewCollapsed();
}
