/*
 * Fixed update options reporting type 0 with asset pack deletion off. equals accepts any
 * UpdateOptions that reports those same two values, whatever its class, and hashCode and toString
 * are constants.
 */
package unnamed;

public final class ImmediateUpdateOptions extends UpdateOptions {

  @Override
  public final boolean allowsAssetPackDeletion() {
    return false;
  }

  @Override
  public final int getAppUpdateType() {
    return 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof UpdateOptions) {
      UpdateOptions options = (UpdateOptions) obj;
      return options.getAppUpdateType() == 0 && !options.allowsAssetPackDeletion();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return -721381028;
  }

  @Override
  public final String toString() {
    return "AppUpdateOptions{appUpdateType=0, allowAssetPackDeletion=false}";
  }
}
