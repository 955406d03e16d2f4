/*
 * Action bar item whose button flips between two background drawables on each click. It records
 * the matching state number and then forwards the click to a caller-supplied listener.
 */
package greendroid.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.sybevo.android.greendroid.R;

public class ActionBarToggleItem extends NormalActionBarItem
{
	public static final int TOGGLE_STATE_ONE = 1;
	public static final int TOGGLE_STATE_TWO = 2;

	private ActionBar actionBar;

	private Drawable drawableStateOne;

	private Drawable drawableStateTwo;

	private Drawable currentStateDrawable;

	private View toggleButton;
	
	private View.OnClickListener clickListener;

	/**
	 * This starts at state one to match currentStateDrawable, which the constructor also sets to
	 * drawableStateOne.
	 */
	private int currentToggleState = TOGGLE_STATE_ONE;

	public ActionBarToggleItem( Drawable drawableStateOne, Drawable drawableStateTwo, ActionBar actionBar, View.OnClickListener clickListener )
	{
		super();
		this.drawableStateOne = drawableStateOne;
		this.drawableStateTwo = drawableStateTwo;
		this.currentStateDrawable = drawableStateOne;
		this.actionBar = actionBar;
		this.clickListener = clickListener;
	}

	@Override
	protected View createItemView()
	{
		// Passing actionBar as the parent with attachToRoot false gives the view layout parameters
		// without adding it, so the action bar can place it itself.
		return LayoutInflater.from( actionBar.getContext() ).inflate( R.layout.gd_action_bar_toggle_item, actionBar, false );
	}

	@Override
	protected void prepareItemView()
	{
		// toggleButton is only set here, so getView returns null before the item view is prepared.
		// The casts below need the gd_action_bar_item view to be an ImageButton.
		toggleButton = mItemView.findViewById( R.id.gd_action_bar_item );
		( (ImageButton) toggleButton ).setBackgroundDrawable( drawableStateOne );
	}

	@Override
	protected void onItemClicked()
	{
		super.onItemClicked();

		// The state and the drawable are flipped separately and stay in step because both start at
		// state one. For example, the first click gives state 2 with drawableStateTwo, and a
		// second click returns to state 1 with drawableStateOne.
		currentToggleState = ( currentToggleState == TOGGLE_STATE_ONE ) ? TOGGLE_STATE_TWO : TOGGLE_STATE_ONE;
		currentStateDrawable = ( currentStateDrawable == drawableStateOne ) ? drawableStateTwo : drawableStateOne;
		( (ImageButton) toggleButton ).setBackgroundDrawable( currentStateDrawable );
		
		// The listener runs after the flip, so getToggleState read inside it already returns the
		// new state.
		clickListener.onClick( toggleButton );
	}

	public int getToggleState()
	{
		return currentToggleState;
	}
	
	public View getView()
	{
		return toggleButton;
	}
}
