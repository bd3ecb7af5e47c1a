/*
 * Shows a popup window from a shared PopupContainer, either instantly or with an alpha fade on its
 * parent view. The animator is stored in the container so a later run can cancel it. The listener
 * clears it from the container once the fade ends.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

/**
 * Shows the popup and fades it in when its anchor is laid out.
 **/
public final class PopupShowRunnable implements Runnable
{
	public final PopupContainer popupState;

	public PopupShowRunnable(PopupContainer stateHolder)
	{
		this.popupState = stateHolder;
	}

	@Override
	public final void run()
	{
		PopupContainer stateHolder = this.popupState;
		stateHolder.popupWindow.showAtLocation(stateHolder.parentView, 55, 0, 0);
		ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = stateHolder.animator;
		if(viewPropertyAnimatorCompat != null)
		{
			// An earlier fade is cancelled first so that two animators never drive the same view.
			viewPropertyAnimatorCompat.cancel();
		}
		// With animation off, or with the anchor missing or not yet laid out, the popup appears
		// fully opaque at once.
		if(!stateHolder.animate || stateHolder.anchorView == null || !stateHolder.anchorView.isLaidOut())
		{
			stateHolder.parentView.setAlpha(1.0f);
			stateHolder.parentView.setVisibility(View.VISIBLE);
			return;
		}
		stateHolder.parentView.setAlpha(0.0f);
		ViewPropertyAnimatorCompat animate = ViewCompat.animate(stateHolder.parentView);
		animate.alpha(1.0f);
		stateHolder.animator = animate;
		// Visibility is set when the fade starts. On end, alpha is pinned to 1 and the animator is
		// cleared so the next run starts fresh.
		animate.setListener(new ViewPropertyAnimatorListenerAdapter()
		{

			@Override
			public final void onAnimationStart(View view)
			{
				popupState.parentView.setVisibility(View.VISIBLE);
			}

			@Override
			public final void onAnimationEnd(View view)
			{
				popupState.parentView.setAlpha(1.0f);
				popupState.animator.setListener(null);
				popupState.animator = null;
			}
		});
	}
}
