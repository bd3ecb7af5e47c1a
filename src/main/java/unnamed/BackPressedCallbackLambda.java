package unnamed;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedDispatcher;

import java.util.ListIterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0 starts a back gesture: the topmost enabled callback becomes the one in progress, after
 * the previous one is cancelled. Any other mode passes the gesture's progress on. Both modes return
 * DriverCardUtils.unit.
 */
public final class BackPressedCallbackLambda extends Lambda implements Function1 {
  public final int mode;
  public final OnBackPressedDispatcher dispatcher;

  public BackPressedCallbackLambda(OnBackPressedDispatcher dispatcher, int mode) {
    super(1);
    this.mode = mode;
    this.dispatcher = dispatcher;
  }

  @Override
  public final Object invoke(Object object) {
      int mode = this.mode;
      OnBackPressedDispatcher dispatcher = this.dispatcher;
      // The dispatcher's callback list and in-progress callback are private; its public dispatch
      // methods run the same onBackProgressed and onBackStarted.
      if (mode != 0) {
          dispatcher.dispatchOnBackProgressed((BackEventCompat) object);
          return DriverCardUtils.unit;
      }
      dispatcher.dispatchOnBackStarted((BackEventCompat) object);
      return DriverCardUtils.unit;
  }
}
