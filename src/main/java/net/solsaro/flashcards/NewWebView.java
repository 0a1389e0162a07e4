/*
 * A WebView that forwards each touch it receives to the questions page's fragment, held in
 * MainActivity.fragment2, after doing its own handling, so touching a card reveals the navigation
 * buttons.
 */
package net.solsaro.flashcards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NewWebView extends WebView implements View.OnTouchListener {

	public NewWebView(Context context) {
		super(context);
	}
	
	public NewWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
	
	public NewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// WebView's own result is returned, so forwarding the touch does not change its handling.
		boolean result = super.onTouchEvent(event);
		onTouch(this, event);
		return result;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((MainActivity.QuestionsSectionFragment) MainActivity.fragment2)
				.onTouch(v, event);
		return false;
	}
	
}
