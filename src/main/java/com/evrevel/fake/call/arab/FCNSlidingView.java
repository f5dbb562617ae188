package com.evrevel.fake.call.arab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to answer: a tab at each end of the view. A tab dragged to the far end triggers its
 * handle, 1 for the left tab and 2 for the right; released short, it goes back home.
 */
public class FCNSlidingView extends View
{
	/**
	 * onGrabbedStateChange gets 1 or 2 on a grab and 0 on release; onTrigger comes after that
	 * release, and only when the drag reached the target.
	 */
	public interface OnTriggerListener
	{
		void onTrigger(View v, int whichHandle);

		void onGrabbedStateChange(View v, int grabbedState);
	}

	/** One tab's drawables, in the order the set...TabResources calls give them. */
	private static class Tab
	{
		Drawable icon, target, bar, tab;
	}

	// Index 0 is the left tab (handle 1), index 1 the right tab (handle 2).
	private final Tab[] tabs = { new Tab(), new Tab() };
	private OnTriggerListener listener;

	// The grabbed handle, 0 when none; offset is how far it has been dragged from home.
	private int grabbed = 0;
	private float downX, offset;

	public FCNSlidingView(Context context)
	{
		super(context);
	}

	public FCNSlidingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FCNSlidingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnTriggerListener(OnTriggerListener listener)
	{
		this.listener = listener;
	}

	public void setLeftTabResources(int iconId, int targetId, int barId, int tabId)
	{
		setTabResources(tabs[0], iconId, targetId, barId, tabId);
	}

	public void setRightTabResources(int iconId, int targetId, int barId, int tabId)
	{
		setTabResources(tabs[1], iconId, targetId, barId, tabId);
	}

	private void setTabResources(Tab t, int iconId, int targetId, int barId, int tabId)
	{
		Context c = getContext();
		t.icon = c.getDrawable(iconId);
		t.target = c.getDrawable(targetId);
		t.bar = c.getDrawable(barId);
		t.tab = c.getDrawable(tabId);
		invalidate();
	}

	/** A tab takes a quarter of the width. */
	private int tabWidth()
	{
		// Integer division: a view 403 wide gets tabs 100 wide.
		return getWidth() / 4;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth(), h = getHeight(), tw = tabWidth();
		for (int i = 0; i < 2; i++)
		{
			Tab t = tabs[i];
			// While one tab is dragged the other gives way to its target.
			if (t.tab == null || (grabbed != 0 && grabbed != i + 1))
				continue;

			// Home is x 0 for the left tab and w - tw for the right; only the grabbed tab is
			// shifted by offset.
			int left = (i == 0 ? 0 : w - tw) + (grabbed == i + 1 ? (int) offset : 0);
			if (grabbed == i + 1)
			{
				// The bar runs from the tab's home end to the tab; the target waits at the far end.
				if (i == 0)
				{
					t.bar.setBounds(0, h / 4, left + tw / 2, h * 3 / 4);
					t.target.setBounds(w - tw, 0, w, h);
				}
				else
				{
					t.bar.setBounds(left + tw / 2, h / 4, w, h * 3 / 4);
					t.target.setBounds(0, 0, tw, h);
				}
				t.bar.draw(canvas);
				t.target.draw(canvas);
			}
			t.tab.setBounds(left, 0, left + tw, h);
			t.tab.draw(canvas);
			t.icon.setBounds(left + tw / 4, h / 4, left + tw * 3 / 4, h * 3 / 4);
			t.icon.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int w = getWidth(), tw = tabWidth();
		float x = event.getX();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// The left zone is tested first, so it wins where the two overlap. A down outside both
			// tabs returns false, and the view then gets no more events of that gesture.
			if (x < tw && tabs[0].tab != null)
				grabbed = 1;
			else if (x >= w - tw && tabs[1].tab != null)
				grabbed = 2;
			else
				return false;
			downX = x;
			offset = 0;
			if (listener != null)
				listener.onGrabbedStateChange(this, grabbed);
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE:
			if (grabbed == 0)
				return false;
			// The left tab moves only rightwards and the right tab only leftwards, up to the far end.
			offset = grabbed == 1 ? Math.max(0, Math.min(w - tw, x - downX))
					: Math.min(0, Math.max(tw - w, x - downX));
			invalidate();
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (grabbed == 0)
				return false;
			// With w 400 and tw 100, a tab moves up to 300 and triggers from 200, where its edge
			// meets the target at 300, or at 100 for the right tab. CANCEL never triggers.
			int which = grabbed;
			// Past the target means the tab has reached the target's inner edge.
			boolean triggered = event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(offset) >= w - 2 * tw;
			// Cleared before the listener runs, so a listener that ends the screen finds the view
			// back at rest.
			grabbed = 0;
			offset = 0;
			invalidate();
			if (listener != null)
			{
				listener.onGrabbedStateChange(this, 0);
				if (triggered)
					listener.onTrigger(this, which);
			}
			return true;
		}
		return false;
	}
}
