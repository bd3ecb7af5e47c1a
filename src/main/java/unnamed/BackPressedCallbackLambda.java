package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ListIterator;

/**
 * Mode 0 makes the topmost enabled callback the current one in c. Any other mode only scans and
 * changes nothing. Both modes return DriverCardUtils.unit.
 */
public final class BackPressedCallbackLambda extends FunctionBase implements UnaryFunction {
  public final int mode;
  public final OnBackPressedDispatcher dispatcher;

  public BackPressedCallbackLambda(OnBackPressedDispatcher dispatcher, int mode) {
    this.mode = mode;
    this.dispatcher = dispatcher;
  }

  @Override
  public final Object invoke(Object object) {
      int mode = this.mode;
      OnBackPressedDispatcher dispatcher = this.dispatcher;
      if (mode != 0) {
          if (dispatcher.c == null) {
              // Looks up the topmost enabled callback; the result is not used here.
              BackCallbackStack callbacks = dispatcher.b_3;
              ListIterator it = callbacks.listIterator(callbacks.size);
              BackCallback found = null;
              while (it.hasPrevious()) {
                  Object prev = it.previous();
                  if (((BackCallback) prev).enabled) {
                      found = (BackCallback) prev;
                      break;
                  }
              }
          }
          return DriverCardUtils.unit;
      }
      // Find the topmost enabled callback and make it the current one.
      BackCallback found = null;
      BackCallbackStack stack = dispatcher.b_3;
      // Starting at size and walking back visits the most recently added callback first.
      ListIterator it = stack.listIterator(stack.size);
      while (it.hasPrevious()) {
          Object prev = it.previous();
          if (((BackCallback) prev).enabled) {
              found = (BackCallback) prev;
              break;
          }
      }
      // b() runs before c is replaced, and only when c was already set.
      if (dispatcher.c != null) {
          dispatcher.b();
      }
      // found stays null when no callback is enabled, which clears c.
      dispatcher.c = found;
      return DriverCardUtils.unit;
  }
}
