/*
 * Gives a FrameLayout base class that places itself by absolute frames: Rect keeps the x and y of
 * a frame in the left and top margins of FrameLayout layout params and its size in their width and
 * height. The constructor runs initialize(source), loadView() and loadViewCompleted() in that
 * order, so subclasses build their content in those hooks. loadView reads the static screen size,
 * so setScreenSize must be called before the first instance is built. setFrame installs a Rect as
 * the view's layout params and tells the listener only when the size changes. load, show, hide and
 * unload just set flags, and load also runs the updateState hook.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsator.template.MainActivity;
import com.alsator.template.commands.Command;

import java.util.ArrayList;

public class CustomView extends FrameLayout implements View.OnClickListener
{
	/**
	 * Layout params used as a frame: the origin lives in leftMargin and topMargin, and right() and
	 * bottom() are margin plus size.
	 */
	public static class Rect extends FrameLayout.LayoutParams
	{
		public Rect()
		{
			// Builds a fresh all-zero Rect and copies it, giving origin (0,0) and size 0x0.
			this(zero());
		}
		
		public Rect(Point origin, Size size)
		{
			super(size.width, size.height);
			
			leftMargin = origin.x;
			topMargin = origin.y;
		}
		
		public Rect(int x, int y, int width, int height)
		{
			this(new Point(x, y), new Size(width, height));
		}
		
		public Rect(Rect source)
		{
			this(source.leftMargin, source.topMargin, source.width, source.height);
		}
		
		public static Rect zero()
		{
			return new Rect(0, 0, 0, 0);
		}
		
		public Point origin()
		{
			return new Point(leftMargin, topMargin);
		}
		
		public Size size()
		{
			return new Size(width, height);
		}
		
		public void setSize(Size size)
		{
			width = size.width;
			height = size.height;
		}
		
		public int bottom()
		{
			return topMargin + height;
		}
		
		public int right()
		{
			return leftMargin + width;
		}
		
		public Point center()
		{
			return new Point(centerX(), centerY());
		}
		
		public int centerX()
		{
			return leftMargin + width / 2;
		}
		
		public int centerY()
		{
			return topMargin + height / 2;
		}
		
		public boolean contains(Point point)
		{
			// Edges are inclusive, so for Rect(0,0,10,10) the point (10,10) is inside.
			return (point.x >= leftMargin && point.x <= right() && point.y >= topMargin && point.y <= bottom());
		}
		
		public Rect offset(Point offset)
		{
			return offset(offset.x, offset.y);
		}
		
		public Rect offset(int x, int y)
		{
			// Returns a new Rect and leaves this one alone, e.g. (5,5,20,10).offset(3,-2) gives
			// (8,3,20,10).
			return new Rect(leftMargin + x, topMargin + y, width, height);
		}
		
		public Rect inset(Size insets)
		{
			return inset(insets.width, insets.height);
		}
		
		public Rect inset(int x, int y)
		{
			// Shrinks by x on both sides and by y at top and bottom, e.g. (0,0,100,50).inset(10,5)
			// gives (10,5,80,40); insets over half the size give a negative width or height.
			return new Rect(leftMargin + x, topMargin + y, width - 2 * x, height - 2 * y);
		}
		
		public boolean intersects(Rect other)
		{
			// Each test rules out one side where the rectangles are apart; the comparisons are
			// strict, so rectangles that only touch at an edge count as intersecting.
			if (other.leftMargin > right())
			{
				return false;
			}
			
			if (other.topMargin > bottom())
			{
				return false;
			}
			
			if (other.right() < leftMargin)
			{
				return false;
			}
			
			if (other.bottom() < topMargin)
			{
				return false;
			}
			
			return true;
		}
		
		public Rect union(Rect other)
		{
			Rect union = new Rect();
			
			union.leftMargin = other.leftMargin < leftMargin ? other.leftMargin : leftMargin;
			union.topMargin = other.topMargin < topMargin ? other.topMargin : topMargin;
			// Width and height run from the smaller origin to the larger far edge, e.g.
			// (0,0,10,10) with (5,5,10,10) gives (0,0,15,15).
			union.width = (other.right() > right() ? other.right() : right()) - union.leftMargin;
			union.height = (other.bottom() > bottom() ? other.bottom() : bottom()) - union.topMargin;
			
			return union;
		}
		
		public static Rect getFrame(View view)
		{
			return getFrame(view.getLayoutParams());
		}
		
		public static Rect getFrame(ViewGroup.LayoutParams params)
		{
			// When the params are already a Rect, the view's own object is returned, so changing
			// the result changes that view's params directly; other params are read into a new
			// Rect.
			if (params instanceof Rect)
			{
				return (Rect)params;
			}
			
			Rect rect = Rect.zero();
			
			rect.width = params.width;
			rect.height = params.height;
			
			if (params instanceof ViewGroup.MarginLayoutParams)
			{
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)params;
				
				rect.leftMargin = margins.leftMargin;
				rect.topMargin = margins.topMargin;
			}
			
			return rect;
		}
		
		public static Rect getBounds(View view)
		{
			return getBounds(view.getLayoutParams());
		}
		
		public static Rect getBounds(ViewGroup.LayoutParams params)
		{
			// Same size as the frame, with its origin at (0,0).
			return new Rect(0, 0, params.width, params.height);
		}
	}
	
	public static class Point
	{
		public int x;
		public int y;
		
		public Point(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
		
		public static  Point zero()
		{
			return new Point(0, 0);
		}
	}
	
	public static class Size
	{
		public int width;
		public int height;
		
		public Size(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
		
		public static Size zero()
		{
			return new Size(0, 0);
		}
	}
	
	public interface ICustomViewListener
	{
		void customViewDidUpdateBounds(CustomView customView);
	}
	
	protected ICustomViewListener _listener;
	private boolean _isLoaded;
	private boolean _isVisible;
	private static Size _screenSize;
	
	/**
	 * Uses the app's activity as its context.
	 */
	public CustomView()
	{
		this(MainActivity.getSharedActivity());
	}
	
	public CustomView(Context context)
	{
		this(context, null);
	}
	
	public CustomView(Context context, Object source)
	{
		super(context);
		
		initialize(source);
		loadView();
		loadViewCompleted();
	}
	
	/**
	 * Depth-first walk that adds matches in pre-order; the root view itself is skipped, but
	 * matches nested inside other groups are included.
	 */
	private <T extends View> void getAllSubViewsOfClass(Class<T> type, View view, ArrayList<T> list)
	{
		if ((view != this) && (type.isInstance(view)))
		{
			list.add(type.cast(view));
		}
		
		if (view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				getAllSubViewsOfClass(type, viewGroup.getChildAt(i), list);
			}
		}
	}
	
	public void load()
	{
		_isLoaded = true;
		
		updateState();
	}
	
	public void show()
	{
		_isVisible = true;
	}
	
	public void hide()
	{
		_isVisible = false;
	}
	
	public void unload()
	{
		_isLoaded = false;
	}
	
	public void dispose()
	{
		
	}
	
	public boolean customViewHandlesKeyboard()
	{
		return false;
	}
	
	public void customViewKeyboardDidShowWithHeight(int keyboardHeight)
	{
		
	}
	
	public void customViewKeyboardDidHideWithHeight(int keyboardHeight)
	{
		
	}
	
	protected void initialize(Object source)
	{
		
	}
	
	protected void loadView()
	{
		// Gives the view params before setFrame runs, because setFrame reads the old size from
		// getLayoutParams().
		setLayoutParams(new LayoutParams(0, 0));
		setClipChildren(true);
		setFrame(new Rect(0, 0, _screenSize.width, _screenSize.height));
		
		// Setting a listener makes the view clickable, so taps on it are taken here and not passed
		// to views behind it; the listener is empty, so buttonClicked is reached only from views
		// that register this view as their listener.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				
			}
		});
	}
	
	protected void loadViewCompleted()
	{	
		
	}
	
	protected void updateState()
	{
		
	}
	
	private ViewGroup getParentView()
	{
        // Null when detached or when the parent is not a ViewGroup; the methods below then do
        // nothing.
        if ((getParent() == null) || (!(getParent() instanceof ViewGroup)))
        {
            return null;
        }

        return (ViewGroup)getParent();
	}
	
	public void removeFromSuperview()
	{
		ViewGroup parent = getParentView();
		
		if (parent != null)
		{
			parent.removeView(this);
		}
	}
	
	public void bringToFront()
	{
		ViewGroup parent = getParentView();
		
		if (parent != null)
		{
			parent.bringChildToFront(this);
		}
	}
	
	public void sendToBack()
	{
		ViewGroup parent = getParentView();
		
		if (parent != null)
		{
			// With children [A, B, this, C] the index is 2: moving A and then B to the front
			// leaves [this, C, A, B].
			int totalIndex = parent.indexOfChild(this);
    		
			// Moves every sibling in front of this view to the front, leaving this view first
    		for (int index = 0; index < totalIndex; index++)
    		{
    			parent.bringChildToFront(parent.getChildAt(0));
    		}
		}
	}
	
	public void onClick(View view)
	{
		buttonClicked(view);
	}
	
	protected void buttonClicked(View view)
	{
		
	}
	
	protected void customViewExecuteCommand(Command command)
	{
		customViewExecuteCommand(command, null);
	}
	
	protected void customViewExecuteCommand(Command command, Object parameter)
	{
		// A null command is ignored.
		if (command == null)
		{
			return;
		}
		
		command.execute(parameter);
	}
	
	protected Size customViewMeasureViewWithMaxWidth(View view, int maxWidth)
	{
		// A positive maxWidth caps the width with AT_MOST, and 0 or less leaves it unconstrained;
		// the height is always unconstrained.
		view.measure(MeasureSpec.makeMeasureSpec(maxWidth, maxWidth > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
	}
	
	protected <T extends View> ArrayList<T> customViewGetAllSubViewsOfClass(Class<T> type)
	{
		ArrayList<T> list = new ArrayList<T>();
		
		getAllSubViewsOfClass(type, this, list);
		
		return list;
	}
	
	public Rect getFrame()
	{
		return Rect.getFrame(this);
	}
	
	public void setFrame(int x, int y, int width, int height)
	{
		setFrame(new Rect(x, y, width, height));
	}
	
	public void setFrame(Rect frame)
	{
		// The old size is read before the params are replaced, so the size check below compares
		// old against new.
		Size oldSize = Rect.getBounds(this).size();
		
		// The given Rect becomes the view's params object itself, so later changes to it change
		// this view's params.
		setLayoutParams(frame);
		setMinimumHeight(frame.height);
		setMinimumWidth(frame.width);
		
		if (_listener != null)
		{
			// A pure move with the same size does not notify the listener.
			if (oldSize.width != frame.width || oldSize.height != frame.height)
			{
				_listener.customViewDidUpdateBounds(this);
			}
		}
	}
	
	public Rect getBounds()
	{
		return Rect.getBounds(this);
	}
	
	public Point getCenter()
	{
		return getFrame().center();
	}
	
	public void setCenter(Point center)
	{
		setCenter(center.x, center.y);
	}
	
	public void setCenter(int x, int y)
	{
		Rect frame = Rect.getFrame(this);
		
		// Integer division: width 11 centred at x = 50 gives a left edge of 45.
		setFrame(x - frame.width / 2, y - frame.height / 2, frame.width, frame.height);
	}
	
	public boolean getIsLoaded()
	{
		return _isLoaded;
	}
	
	public boolean getIsVisible()
	{
		return _isVisible;
	}
	
	public void setListener(ICustomViewListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Static, so one size is shared by every instance and used by each later loadView.
	 */
	public static void setScreenSize(Size screenSize)
	{
		_screenSize = screenSize;
	}
}
