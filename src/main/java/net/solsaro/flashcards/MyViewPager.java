/*
 * A ViewPager subclass that adds no behaviour of its own and only hands its layout attributes to
 * the superclass.
 */
package net.solsaro.flashcards;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of activity_main, which MainActivity looks up by R.id.pager.
 */
public class MyViewPager extends ViewPager {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
