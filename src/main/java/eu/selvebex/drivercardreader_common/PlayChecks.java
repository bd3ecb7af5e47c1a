/*
 * Starts two independent asynchronous requests and returns at once. The integrity token request
 * carries a one-off nonce, and only its success result is passed on to a MultiDelegate. The review
 * request chains two steps: the ReviewInfo that arrives on success is what launches the review
 * dialog. No failure listener is attached to either request.
 */
package eu.selvebex.drivercardreader_common;

import android.util.Base64;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import unnamed.MultiDelegate;

/**
 * The Play services the main screen asks at its start: an integrity token, which the backend
 * judges (MultiDelegate → IntegrityCheckRunnable → ActivityMain.integrityHandler), and the in-app
 * review (MultiDelegate type 0). Without the Play Store both end quietly.
 */
public final class PlayChecks {

    public static void start(final ActivityMain activity) {
        // the nonce ties the token to this install and this moment
        String nonce = Base64.encodeToString((Settings.getUuid() + System.currentTimeMillis()).getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        IntegrityManagerFactory.create(activity.getApplicationContext())
                .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                .addOnSuccessListener(new MultiDelegate(activity, 9, activity.integrityHandler));

        // Declared final so the anonymous listener can reach the same delegate when the ReviewInfo
        // arrives.
        final MultiDelegate review = new MultiDelegate(ReviewManagerFactory.create(activity));
        review.requestInAppReview().addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo info) {
                review.launchConfirmationDialog(activity, info);
            }
        });
    }
}
