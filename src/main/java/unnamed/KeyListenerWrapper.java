package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

/** A wrapper of the {@link KeyListener} which checks emoji handling on it. */
@AnyThread
public final class KeyListenerWrapper implements KeyListener {
    public final KeyListener mKeyListener;

    public KeyListenerWrapper(@NonNull final KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    @Override
    public int getInputType() {
        return mKeyListener.getInputType();
    }

    @Override
    public boolean onKeyDown(
            @NonNull final View view,
            @NonNull final Editable text,
            final int keyCode,
            @NonNull final KeyEvent event
    ) {
        final boolean handled;
        // Only DEL and FORWARD_DEL go to EmojiCompat's emoji delete (forward for FORWARD_DEL). Every
        // other key skips it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FORWARD_DEL -> handled = EmojiCompat.handleOnKeyDown(text, keyCode, event);
            case KeyEvent.KEYCODE_DEL -> handled = EmojiCompat.handleOnKeyDown(text, keyCode, event);

            default -> handled = false;
        }


        if (handled) {
            // We handled the key pressed event. Update the meta key state explicitly.
            MetaKeyKeyListener.adjustMetaAfterKeypress(text);
            // A key consumed here never reaches the wrapped listener.
            return true;
        }
        // Keys not handled above, including deletes that EmojiCompat declined, go to the wrapped
        // listener unchanged.
        return mKeyListener.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyUp(
            @NonNull final View view,
            @NonNull final Editable text,
            final int keyCode,
            @NonNull final KeyEvent event
    ) {
        // Key-up is always forwarded, even for a delete whose key-down was consumed above.
        return mKeyListener.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(
            @NonNull final View view,
            @NonNull final Editable text,
            @NonNull final KeyEvent event
    ) {
        return mKeyListener.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(
            @NonNull final View view,
            @NonNull final Editable content,
            final int states
    ) {
        mKeyListener.clearMetaKeyState(view, content, states);
    }
}
