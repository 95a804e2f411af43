/*
 * Extends ScrollView to report each scroll change and one scroll-ended event. The first change
 * starts a Handler check 100 ms later, which posts itself again every 100 ms until 250 ms pass
 * with no change. The check then re-enables the view, reports the end and clears the handler. An
 * animated scrollTo disables the view for the smooth scroll and starts the same check.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{
	public interface IObservableScrollViewListener
	{
		void scrollChanged(ObservableScrollView scrollView, int x, int y);
		void scrollEnded(ObservableScrollView scrollView, boolean animated);
	}
	
	private long _lastScrollTimestamp;
	private IObservableScrollViewListener _listener;
	private Handler _timerHandler;
	private ObservableScrollView _scrollView;
	/**
	 * Set by scrollTo, passed to scrollEnded, then reset to false.
	 */
	private boolean _animated;
	// Reports the end of scrolling once no scroll change happened for 250 ms
	private Runnable _timerTask = new Runnable()
	{
		@Override
		public void run()
		{
			long now = System.currentTimeMillis();
			long diff = now - _lastScrollTimestamp;
			
		    if (diff > 250L)
		    {
		    	_scrollView.setEnabled(true);
		    	
		    	if (_listener != null)
		    	{
			    	_listener.scrollEnded(_scrollView, _animated);
		    	}
		    	
		    	_animated = false;
		    	// Clearing the handler lets the next scroll change start a new check.
		    	_timerHandler = null;
		    }
		    else
		    {
		    	// postAtTime takes uptime, while the timestamps here use wall-clock time.
		    	_timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 100L);
		    }
		}
	};
	
	public ObservableScrollView(Context context)
	{
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		_lastScrollTimestamp = System.currentTimeMillis();
		
		if (_listener != null)
		{
			_listener.scrollChanged(this, l, t);
		}
		
		// Only one check is pending at a time; later changes just update the timestamp it reads.
		if (_timerHandler == null)
		{
			_scrollView = this;
			_timerHandler = new Handler();
			_timerHandler.removeCallbacks(_timerTask);
			_timerHandler.postDelayed(_timerTask, 100L);
		}
	}
	
	public void setListener(IObservableScrollViewListener listener)
	{
		_listener = listener;
	}
	
	public void scrollTo(int x, int y, boolean animated)
	{
		_animated = animated;
		
		if (animated == true)
		{
			// The timer task turns the view back on once the scroll ends.
			setEnabled(false);
			smoothScrollTo(x, y);
			
			// Starts the end check here too, as a scroll that changes nothing fires no scroll change.
			if (_timerHandler == null)
			{
				_lastScrollTimestamp = System.currentTimeMillis();
				_scrollView = this;
				_timerHandler = new Handler();
				_timerHandler.postDelayed(_timerTask, 100L);
			}
		}
		else
		{
			scrollTo(x, y);
		}
	}
}
