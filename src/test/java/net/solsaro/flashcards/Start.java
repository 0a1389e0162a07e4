/*
 * Builds MainActivity the same way as MainActivityTest and prints one line per tab title and per
 * subject row. It then prints the last URL loaded into the introduction view and into the card
 * view. It asserts nothing.
 */
package net.solsaro.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its Android host here, and prints what the screen shows.
 * Not a test: run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// setup() runs the activity through resume, so the tabs, list and pages are already filled
		// when they are printed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar actionBar = activity.getSupportActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			System.out.println("tab: " + actionBar.getTabAt(i).getText());
		}
		ListView subjects = (ListView) activity.findViewById(R.id.subjlist);
		for (int i = 0; i < subjects.getCount(); i++) {
			System.out.println("subject: " + subjects.getItemAtPosition(i));
		}
		System.out.println("introduction: "
				+ shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		// The card view is found by its id here rather than through MainActivity's static field.
		System.out.println("card: "
				+ shadowOf((WebView) activity.findViewById(R.id.cardswebview)).getLastLoadedUrl());
	}

}
