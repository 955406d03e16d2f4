/*
 * Action bar item that hides its button and shows a progress bar when clicked. It also exposes a
 * text view from the same layout so callers can label the loader.
 */
package greendroid.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

public class LoaderWithTextActionBarItem extends NormalActionBarItem
{
	/**
	 * This records which view setLoading last made visible. It starts false, so the first
	 * setLoading(true) call does apply.
	 */
	private boolean mLoading = false;
	private View mButton;
	private View mProgressBar;
	private TextView loaderText;

	@Override
	protected View createItemView()
	{
		return LayoutInflater.from( mContext ).inflate( R.layout.gd_action_bar_item_loader_with_text, mActionBar, false );
	}

	@Override
	protected void prepareItemView()
	{
		super.prepareItemView();
		// These lookups must run before setLoading, which dereferences mButton and mProgressBar.
		mButton = mItemView.findViewById( R.id.gd_action_bar_item );
		mProgressBar = mItemView.findViewById( R.id.gd_action_bar_item_progress_bar );
		loaderText = ( (TextView) mItemView.findViewById( R.id.gd_action_bar_item_text_view ) );
	}

	@Override
	protected void onItemClicked()
	{
		super.onItemClicked();
		// A click only turns loading on. The caller must call setLoading(false) to bring the
		// button back.
		setLoading( true );
	}

	public void setLoading( boolean loading )
	{
		// The guard makes a repeat call with the same value do nothing. For example, calling
		// setLoading(true) twice changes visibility only once.
		if ( loading != mLoading )
		{
			mProgressBar.setVisibility( loading ? View.VISIBLE : View.GONE );
			mButton.setVisibility( loading ? View.GONE : View.VISIBLE );
			mLoading = loading;
		}
	}
	
	/**
	 * This returns null until prepareItemView has run.
	 */
	public TextView getLoaderText()
	{
		return loaderText;
	}
}
