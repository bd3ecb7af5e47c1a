/*
 * Gathers several unrelated callbacks and helpers behind two untyped slots, primary and secondary,
 * whose contents depend on the constructor used. Each method casts those slots to what it expects,
 * so calling a method on an instance built for another role throws ClassCastException;
 * areNeighbours is the one exception and answers true instead. The no-argument constructor builds
 * a 256 by 256 pairing table, and the color constructors keep colors with positions. Other
 * constructors hold a context holder for the integrity and review factories, a ReviewManager with
 * a main-thread Handler, a pager with a scratch Rect for inset dispatch, or an edit text with its
 * emoji helper. onSuccess hands an integrity token to a worker thread, and onComplete drops an
 * entry from a set when a task finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ContextHolder;

import java.util.ArrayList;
import java.util.Set;

// Shared implementation of several small delegates; `type` selects which one this instance is.
public final class MultiDelegate implements OnSuccessListener<Object>, OnCompleteListener<Object>, OnApplyWindowInsetsListener {
    /**
     * Set by each constructor (0, 1, 2, 3, 5 or 6) or passed in by the caller. Only onComplete
     * branches on it, and there 8 selects the mirrored slot layout.
     */
    public final int type;
    /**
     * Both slots are final, so an instance never changes role, although the objects they hold can
     * still be changed, as the Rect of type 5 is on every inset pass.
     */
    public final Object primary;
    public final Object secondary;

    /**
     * Type 2 builds the byte pair table read by areNeighbours, plus a 256-entry flag array.
     */
    public MultiDelegate() {
        this.type = 2;
        // Table of byte code pairs that may go together; codes 253..255 go with everything.
        boolean[][] isgood = new boolean[256][256];
        // Start from the identity: each code pairs with itself and nothing else, so
        // areNeighbours(x, x) is true for any byte x.
        for (int k = 0; k < 256; ++k) {
            for (int k2 = 0; k2 < 256; ++k2) {
                isgood[k][k2] = (k == k2);
            }
        }
        // The lookup reads row first, so each entry below admits a pair only in that order.
        // isgood[2][23] and isgood[23][2] are both set, so that pair is symmetric, but symmetry
        // holds only where both directions are listed. areNeighbours(2, 3) stays false because
        // neither row 2 nor the diagonal covers column 3.
        isgood[2][23] = true;
        isgood[2][36] = true;
        isgood[2][52] = true;
        isgood[2][53] = true;
        isgood[2][51] = true;
        isgood[3][17] = true;
        isgood[3][15] = true;
        isgood[4][5] = true;
        isgood[4][22] = true;
        isgood[4][48] = true;
        isgood[1][12] = true;
        isgood[1][13] = true;
        isgood[1][24] = true;
        isgood[1][26] = true;
        isgood[1][19] = true;
        isgood[1][45] = true;
        isgood[1][46] = true;
        isgood[1][10] = true;
        isgood[1][51] = true;
        isgood[5][48] = true;
        isgood[5][22] = true;
        isgood[5][43] = true;
        isgood[5][4] = true;
        isgood[9][32] = true;
        isgood[9][31] = true;
        isgood[9][40] = true;
        isgood[9][43] = true;
        isgood[9][49] = true;
        isgood[6][17] = true;
        isgood[6][13] = true;
        isgood[6][30] = true;
        isgood[6][38] = true;
        isgood[8][25] = true;
        isgood[8][52] = true;
        isgood[8][53] = true;
        isgood[8][51] = true;
        isgood[7][23] = true;
        isgood[7][36] = true;
        isgood[7][41] = true;
        isgood[7][53] = true;
        isgood[7][48] = true;
        isgood[7][51] = true;
        isgood[25][8] = true;
        isgood[25][24] = true;
        isgood[25][52] = true;
        isgood[25][53] = true;
        isgood[25][46] = true;
        isgood[25][51] = true;
        isgood[12][1] = true;
        isgood[12][13] = true;
        isgood[12][40] = true;
        isgood[12][45] = true;
        isgood[14][13] = true;
        isgood[16][32] = true;
        isgood[16][43] = true;
        isgood[18][37] = true;
        isgood[18][43] = true;
        isgood[18][44] = true;
        isgood[17][6] = true;
        isgood[17][30] = true;
        isgood[17][13] = true;
        isgood[17][10] = true;
        isgood[17][26] = true;
        isgood[17][34] = true;
        isgood[17][3] = true;
        isgood[17][15] = true;
        isgood[22][4] = true;
        isgood[22][5] = true;
        isgood[22][43] = true;
        isgood[22][48] = true;
        isgood[13][40] = true;
        isgood[13][14] = true;
        isgood[13][17] = true;
        isgood[13][6] = true;
        isgood[13][38] = true;
        isgood[13][30] = true;
        isgood[13][1] = true;
        isgood[13][10] = true;
        isgood[13][12] = true;
        isgood[23][2] = true;
        isgood[23][7] = true;
        isgood[23][36] = true;
        isgood[23][48] = true;
        isgood[23][51] = true;
        isgood[24][1] = true;
        isgood[24][25] = true;
        isgood[24][41] = true;
        isgood[24][53] = true;
        isgood[24][45] = true;
        isgood[24][46] = true;
        isgood[24][49] = true;
        isgood[24][51] = true;
        isgood[27][21] = true;
        isgood[26][17] = true;
        isgood[26][10] = true;
        isgood[26][1] = true;
        isgood[26][46] = true;
        isgood[26][50] = true;
        isgood[26][42] = true;
        isgood[26][51] = true;
        isgood[29][43] = true;
        isgood[29][47] = true;
        isgood[29][54] = true;
        isgood[32][9] = true;
        isgood[32][16] = true;
        isgood[32][31] = true;
        isgood[32][43] = true;
        isgood[19][1] = true;
        isgood[19][10] = true;
        isgood[31][9] = true;
        isgood[31][32] = true;
        isgood[31][40] = true;
        isgood[31][43] = true;
        isgood[30][6] = true;
        isgood[30][17] = true;
        isgood[30][13] = true;
        isgood[35][41] = true;
        isgood[35][49] = true;
        isgood[34][17] = true;
        isgood[52][2] = true;
        isgood[52][8] = true;
        isgood[52][25] = true;
        isgood[52][53] = true;
        isgood[52][51] = true;
        isgood[38][6] = true;
        isgood[38][13] = true;
        isgood[36][2] = true;
        isgood[36][7] = true;
        isgood[36][23] = true;
        isgood[36][53] = true;
        isgood[36][51] = true;
        isgood[37][18] = true;
        isgood[37][43] = true;
        isgood[37][44] = true;
        isgood[40][9] = true;
        isgood[40][12] = true;
        isgood[40][13] = true;
        isgood[40][31] = true;
        isgood[40][43] = true;
        isgood[40][45] = true;
        isgood[40][49] = true;
        isgood[39][15] = true;
        isgood[41][7] = true;
        isgood[41][24] = true;
        isgood[41][35] = true;
        isgood[41][53] = true;
        isgood[41][49] = true;
        isgood[41][51] = true;
        isgood[43][37] = true;
        isgood[43][18] = true;
        isgood[43][16] = true;
        isgood[43][32] = true;
        isgood[43][31] = true;
        isgood[43][40] = true;
        isgood[43][9] = true;
        isgood[43][49] = true;
        isgood[43][22] = true;
        isgood[43][5] = true;
        isgood[43][29] = true;
        isgood[42][26] = true;
        isgood[53][8] = true;
        isgood[53][7] = true;
        isgood[53][25] = true;
        isgood[53][24] = true;
        isgood[53][2] = true;
        isgood[53][36] = true;
        isgood[53][52] = true;
        isgood[53][41] = true;
        isgood[53][51] = true;
        isgood[45][1] = true;
        isgood[45][12] = true;
        isgood[45][24] = true;
        isgood[45][40] = true;
        isgood[45][49] = true;
        isgood[46][1] = true;
        isgood[46][25] = true;
        isgood[46][24] = true;
        isgood[46][26] = true;
        isgood[46][51] = true;
        isgood[15][3] = true;
        isgood[15][17] = true;
        isgood[15][39] = true;
        isgood[44][18] = true;
        isgood[44][37] = true;
        isgood[10][1] = true;
        isgood[10][17] = true;
        isgood[10][13] = true;
        isgood[10][26] = true;
        isgood[10][19] = true;
        isgood[55][54] = true;
        isgood[48][5] = true;
        isgood[48][4] = true;
        isgood[48][7] = true;
        isgood[48][22] = true;
        isgood[48][23] = true;
        isgood[47][29] = true;
        isgood[47][54] = true;
        isgood[49][9] = true;
        isgood[49][24] = true;
        isgood[49][35] = true;
        isgood[49][40] = true;
        isgood[49][41] = true;
        isgood[49][43] = true;
        isgood[49][45] = true;
        isgood[21][27] = true;
        isgood[54][29] = true;
        isgood[54][55] = true;
        isgood[54][47] = true;
        isgood[50][26] = true;
        isgood[51][2] = true;
        isgood[51][23] = true;
        isgood[51][7] = true;
        isgood[51][41] = true;
        isgood[51][24] = true;
        isgood[51][1] = true;
        isgood[51][26] = true;
        isgood[51][46] = true;
        isgood[51][25] = true;
        isgood[51][8] = true;
        isgood[51][52] = true;
        isgood[51][53] = true;
        isgood[51][36] = true;
        // A negative byte masks into this range: (byte) -2 & 0xFF is 254, so areNeighbours((byte)
        // -2, 40) reads row 254 and returns true.
        for (int k = 0; k < 256; ++k) {
            isgood[253][k] = true;
            isgood[254][k] = true;
            isgood[255][k] = true;
            isgood[k][253] = true;
            isgood[k][254] = true;
            isgood[k][255] = true;
        }
        // These entries are added in both directions together, so each of these pairs gives the
        // same answer whatever the argument order.
        isgood[44][14] = true;
        isgood[14][44] = true;
        isgood[17][21] = true;
        isgood[21][17] = true;
        isgood[21][6] = true;
        isgood[6][21] = true;
        isgood[21][38] = true;
        isgood[38][21] = true;
        isgood[14][37] = true;
        isgood[37][14] = true;
        isgood[18][16] = true;
        isgood[16][18] = true;
        isgood[44][13] = true;
        isgood[13][44] = true;
        isgood[44][40] = true;
        isgood[40][44] = true;
        isgood[44][31] = true;
        isgood[31][44] = true;
        isgood[44][32] = true;
        isgood[32][44] = true;
        isgood[16][44] = true;
        isgood[44][16] = true;
        isgood[11][48] = true;
        isgood[48][11] = true;
        isgood[33][26] = true;
        isgood[26][33] = true;
        isgood[28][14] = true;
        isgood[14][28] = true;
        this.primary = isgood;
        // Second table: every code starts flagged and 16 are cleared below, among them 253 to 255,
        // which the pair table matches with everything.
        boolean[] used = new boolean[256];
        for (int i = 0; i < 256; ++i) {
            used[i] = true;
        }
        used[2] = false;
        used[5] = false;
        used[8] = false;
        used[9] = false;
        used[22] = false;
        used[36] = false;
        used[35] = false;
        used[52] = false;
        used[43] = false;
        used[4] = false;
        used[53] = false;
        used[48] = false;
        used[49] = false;
        used[253] = false;
        used[254] = false;
        used[255] = false;
        this.secondary = used;
    }

    /**
     * Copies the two lists into parallel primitive arrays sized by colorList. positionList needs
     * at least that many elements or get throws IndexOutOfBoundsException, and any extra positions
     * are ignored. A null element fails on unboxing, and empty lists give zero-length arrays.
     */
    public MultiDelegate(ArrayList<Integer> colorList, ArrayList<Float> positionList) {
        this.type = 3;
        int length = colorList.size();
        this.primary = new int[length];
        this.secondary = new float[length];

        for (int i = 0; i < length; ++i) {
            ((int[])this.primary)[i] = ((Integer)colorList.get(i)).intValue();
            ((float[])this.secondary)[i] = ((Float)positionList.get(i)).floatValue();
        }
    }

    /**
     * Masking with 0xFF maps each signed byte to 0..255, so the index is always in range. A
     * failure here can only come from primary not holding a boolean[][] table, as on an instance
     * of another type.
     */
    public final boolean areNeighbours(byte nation1, byte nation2) {
        try {
            return ((boolean[][]) this.primary)[nation1 & 0xFF][nation2 & 0xFF];
        }
        catch (Exception ignored) {
            // no table available: allow the pair
            return true;
        }
    }

    /**
     * Builds a new integrity client on every call (the served library's public factory).
     */
    public final Object createAccountSession() {
        // Needs a ContextHolder in primary, as the type 6 constructor stores it; its context field
        // is read at call time, so whatever context it holds then is the one used.
        return IntegrityManagerFactory.create(((ContextHolder) this.primary).context);
    }

    /**
     * Builds a new review client on every call (the served library's public factory).
     */
    public final Object createReviewManager() {
        // Same ContextHolder requirement as createAccountSession.
        return ReviewManagerFactory.create(((ContextHolder) this.primary).context);
    }

    /**
     * The integrity token arrived: the backend checks it (IntegrityCheckRunnable), and primary
     * (ActivityMain) gets the verdict through the Handler in secondary.
     */
    @Override
    public final void onSuccess(Object o) {
        // Requires an ActivityMain in primary and a Handler in secondary, for example through the
        // (first, type, second) constructor. The token is read on the callback thread, and a
        // separate thread is started for each success.
        String token = ((IntegrityTokenResponse) o).token();
        new Thread(new IntegrityCheckRunnable((Handler)secondary, (ActivityMain)primary, token)).start();
    }

    @Override
    public final void onComplete(Task<Object> task) {
        Set<?> listeners;
        // Type 8 keeps the entry in primary and the set in secondary, the reverse of the default
        // layout, and removes it without locking the set.
        switch (this.type) {
            case 8:
                ((Set<?>) this.secondary).remove(this.primary);
                return;
            default:
                // 7, 10 and the others: primary is the owner, locked while the listener goes.
                listeners = (Set<?>) this.primary;
                // Locking on the set itself makes the removal atomic with respect to other code
                // that synchronizes on the same set; removing an absent element leaves the set
                // unchanged.
                synchronized (listeners) {
                    listeners.remove(this.secondary);
                    return;
                }
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Needs the type 5 layout, with the pager in secondary and the scratch Rect in primary.
        ViewGroup viewPager = (ViewPager) this.secondary;
        // The pager applies the insets to itself first, and if that consumes them, nothing is
        // passed on to the children.
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(v, insets);

        if (applied.isConsumed()) {
            return applied;
        }

        // The Rect is reused and fully overwritten here, so no values carry over from an earlier
        // call; it starts from the pager's own remaining insets.
        Rect paddings = (Rect) this.primary;
        paddings.left = applied.getSystemWindowInsetLeft();
        paddings.top = applied.getSystemWindowInsetTop();
        paddings.right = applied.getSystemWindowInsetRight();
        paddings.bottom = applied.getSystemWindowInsetBottom();
        int count = viewPager.getChildCount();

        // Each child receives the same applied insets rather than what an earlier child left, and
        // the Rect keeps the smallest result per side. With a top of 24, one child returning 0 and
        // another returning 24 gives a top of 0.
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            WindowInsetsCompat result = ViewCompat.dispatchApplyWindowInsets(child, applied);
            paddings.left = Math.min(result.getSystemWindowInsetLeft(), paddings.left);
            paddings.top = Math.min(result.getSystemWindowInsetTop(), paddings.top);
            paddings.right = Math.min(result.getSystemWindowInsetRight(), paddings.right);
            paddings.bottom = Math.min(result.getSystemWindowInsetBottom(), paddings.bottom);
        }

        // The builder picks its implementation by API level itself.
        WindowInsetsCompat.Builder builder = new WindowInsetsCompat.Builder(applied);
        // Only the system window insets are replaced by the per-side minimums; the builder copies
        // everything else from applied.
        builder.setSystemWindowInsets(Insets.of(paddings.left, paddings.top, paddings.right, paddings.bottom));

        return builder.build();
    }

    /**
     * Listeners that are already NumberKeyListener come back unchanged; the emoji helper leaves
     * null and already wrapped listeners as they are, so a listener is never wrapped twice.
     */
    public final KeyListener wrapKeyListener(KeyListener listener) {
        // Number listeners are returned before the helper ever sees them, so digit-only input
        // keeps its own listener.
        if (listener instanceof NumberKeyListener) {
            return listener;
        }
        // Requires the type 1 layout, with the emoji helper in secondary.
        return ((EmojiEditTextHelper) this.secondary).getKeyListener(listener);
    }

    /**
     * Shows the review flow for the ReviewInfo that requestInAppReview gave; the task completes
     * when the flow has ended.
     */
    public final Task<Void> launchConfirmationDialog(Activity activity, ReviewInfo request) {
        // Requires a ReviewManager in primary, as the type 0 constructor stores it. The Task is
        // returned as is, so the caller attaches any listeners.
        return ((ReviewManager) this.primary).launchReviewFlow(activity, request);
    }

    // reads the emoji-enabled attribute from the edit text's styled attributes
    public final void readEditTextAttributes(AttributeSet attrs, int defStyleAttr) {
        // The edit text in primary supplies the context for theme resolution. A defStyleRes of 0
        // means only the attribute set, defStyleAttr and the theme are consulted.
        Context context = ((EditText)this.primary).getContext();
        // emojiCompatEnabled of AppCompatTextView. When the attribute is absent, emoji stay
        // enabled.
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatTextView, defStyleAttr, 0);

        final boolean defaultEmojiEnabled = true;
        boolean emojiEnabled = defaultEmojiEnabled;
        try {
            if (a.hasValue(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                emojiEnabled = a.getBoolean(androidx.appcompat.R.styleable.AppCompatTextView_emojiCompatEnabled, defaultEmojiEnabled);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading the boolean throws; it
            // must not be used after this point.
            a.recycle();
        }
        // Applied after recycling, through the helper in secondary, so this also needs the type 1
        // layout.
        this.setEmojiEnabled(emojiEnabled);
    }

    /**
     * The emoji helper returns a connection that is already its own as is, to avoid nesting
     * wrappers. null input gives null.
     */
    public final InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        // Requires the type 1 layout; this method passes outAttrs on to the helper without
        // touching it.
        return ((EmojiEditTextHelper) this.secondary).onCreateInputConnection(inputConnection, outAttrs);
    }

    public final void setEmojiEnabled(boolean enabled) {
        ((EmojiEditTextHelper) this.secondary).setEnabled(enabled);
    }

    /**
     * Stores the slots as given with a caller-chosen type. Note that second comes first in the
     * argument list here, the reverse of the three-argument constructor.
     */
    public MultiDelegate(Object second, Object first, int type,
                         boolean unusedFlag) {
        this.type = type;
        this.secondary = second;
        this.primary = first;
    }

    /**
     * onComplete reads the slots according to type, so the set and the entry must sit in the slots
     * that their type expects.
     */
    public MultiDelegate(Object first, int type, Object second) {
        this.type = type;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * Type 6 is used by createReviewManager. The paint argument is not stored.
     */
    public MultiDelegate(ContextHolder contextHolder, Object configSource, Object paint) {
        this.type = 6;
        this.primary = contextHolder;
        this.secondary = configSource;
    }

    /**
     * Two-stop form: the colors sit at positions 0 and 1.
     */
    public MultiDelegate(int startColor, int endColor) {
        this.type = 3;
        this.primary = new int[] {startColor, endColor};
        this.secondary = new float[] {0.0F, 1.0F};
    }

    /**
     * Three-stop form: the middle color sits halfway, at 0.5.
     */
    public MultiDelegate(int startColor, int centerColor, int endColor) {
        this.type = 3;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0F, 0.5F, 1.0F};
    }


    public MultiDelegate(ReviewManager reviewManager) {
        this.type = 0;
        // The Handler is bound to the main looper at construction, so work posted to it runs on
        // the UI thread whichever thread built the instance.
        this.secondary = new Handler(Looper.getMainLooper());
        this.primary = reviewManager;
    }

    /**
     * Type 5 is used by onApplyWindowInsets.
     */
    public MultiDelegate(ViewPager viewPager)
    {
        this.type = 5;
        this.secondary = viewPager;
        this.primary = new Rect(); // Local object reused.
    }

    public MultiDelegate(EditText editText)
    {
        this.type = 1;
        this.primary = editText;
        // The helper wraps the same edit text; wrapKeyListener, wrapInputConnection,
        // setEmojiEnabled and readEditTextAttributes all depend on this layout.
        this.secondary = new EmojiEditTextHelper(editText);
    }

    /**
     * Without the Play Store the task has already failed (ReviewException, error -1).
     */
    public final Task<ReviewInfo> requestInAppReview() {
        // Each call starts a separate request, and the ReviewInfo it yields is what
        // launchConfirmationDialog takes.
        return ((ReviewManager) this.primary).requestReviewFlow();
    }

}
