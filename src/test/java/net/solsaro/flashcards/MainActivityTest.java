/*
 * Robolectric tests that start MainActivity and check what it loads and shows: the sitemap, the
 * tabs and pager, the subject list and its search box, card stepping, the auto-hiding buttons,
 * back-key history, menu items, drawable lookup and card zoom. Each test sets any static start
 * state, calls start(), then drives views directly. Results are read from MainActivity's static
 * fields or from the last URL loaded into the static card web view. Delayed work runs only when
 * idle() advances the main looper, so the timing tests pass time explicitly.
 */
package net.solsaro.flashcards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Cards and pages are loaded from the app's asset folder, so every expected URL is built on
	 * this prefix.
	 */
	private static final String ASSET = "file:///android_asset/";

	private MainActivity activity;
	private ActionBar actionBar;

	/**
	 * Tests that want another first card set currentslide before start(), so this reset has to
	 * come first; it runs before every test method.
	 */
	@Before
	public void setUp() {
		// These statics outlive one activity in the sandbox.
		MainActivity.currentslide = 0;
		MainActivity.menushown = 1;
	}

	private void start() {
		// setup() drives the activity through create, start and resume, so views, tabs and lists
		// are filled before any assertion.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		actionBar = activity.getSupportActionBar();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String cardUrl() {
		// The card view is a static field of MainActivity, and the shadow records the URL of its
		// last loadUrl call.
		return shadowOf(MainActivity.cardswebview).getLastLoadedUrl();
	}

	private void click(int id) {
		view(id).performClick();
	}

	private static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task that falls due;
		// idle(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The y coordinate is fixed at 5, so only the action and the x position vary; x decides
	 * whether a touch lands on the search box's clear icon.
	 */
	private static MotionEvent event(int action, float x) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, 5, 0);
	}

	@Test
	public void startReadsTheSitemapAndKeepsTabsAndPagerInStep() {
		start();
		assertEquals(4, MainActivity.numberofrecords);
		// Only the first four slots are compared, so the arrays may be longer than the record
		// count.
		assertArrayEquals(new String[] { "Cells", "Atoms", "Gravity", "Volcanoes" },
				Arrays.copyOf(MainActivity.sitemapnames, 4));
		assertArrayEquals(new String[] { "cells.html", "atoms.html", "gravity.html", "volcanoes.html" },
				Arrays.copyOf(MainActivity.sitemaparray, 4));

		assertEquals(3, actionBar.getTabCount());
		assertEquals("INTRODUCTION", actionBar.getTabAt(0).getText());
		assertEquals("SUBJECTS", actionBar.getTabAt(1).getText());
		assertEquals("QUESTIONS", actionBar.getTabAt(2).getText());

		MyViewPager pager = (MyViewPager) view(R.id.pager);
		// Selecting a tab moves the pager and moving the pager selects the tab, so both directions
		// are checked.
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void introductionShowsItsPage() {
		start();
		assertEquals(ASSET + "introipad.html",
				shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void playStoreButtonOpensTheStore() {
		start();
		click(R.id.playstore);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=Example Developer", intent.getDataString());
	}

	@Test
	public void subjectsListShowsTheSitemapAndOpensATappedCard() {
		start();
		ListView list = (ListView) view(R.id.subjlist);
		assertEquals(4, list.getCount());
		assertEquals("Gravity", list.getItemAtPosition(2));

		// Position 2 is Gravity, so the card view loads gravity.html, the current card becomes 2
		// and the QUESTIONS tab, index 2, is selected.
		list.performItemClick(null, 2, 2);
		assertEquals(ASSET + "gravity.html", cardUrl());
		assertEquals(2, MainActivity.currentslide);
		assertEquals(2, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void searchFiltersTheListAndTheClearIconEmptiesIt() {
		start();
		ListView list = (ListView) view(R.id.subjlist);
		EditText search = (EditText) view(R.id.inputSearch);

		search.setText("Vol");
		idle(0);
		assertEquals(1, list.getCount());
		// Index 2 of the compound drawables is the right-hand one, the clear icon, shown once the
		// box holds text.
		assertNotNull(search.getCompoundDrawables()[2]);

		// In the filtered list Volcanoes is at position 0, yet the card opened is sitemap index 3,
		// so the tapped row is matched by name, not by its position.
		list.performItemClick(null, 0, 0);
		assertEquals(ASSET + "volcanoes.html", cardUrl());
		assertEquals(3, MainActivity.currentslide);

		// A touch left of the icon, or one that is not ACTION_UP, keeps the text.
		search.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1));
		// width - 1 is just inside the right edge, where the clear icon sits.
		search.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, search.getWidth() - 1));
		assertEquals("Vol", search.getText().toString());

		search.dispatchTouchEvent(event(MotionEvent.ACTION_UP, search.getWidth() - 1));
		// Running the due tasks lets the emptied filter refill the list to all four rows.
		idle(0);
		assertEquals("", search.getText().toString());
		assertNull(search.getCompoundDrawables()[2]);
		assertEquals(4, list.getCount());
	}

	@Test
	public void nextAndPreviousStepThroughTheDeck() {
		// Set before start() so the activity opens on card 1, atoms.html.
		MainActivity.currentslide = 1;
		start();
		assertEquals(ASSET + "atoms.html", cardUrl());
		click(R.id.nextbutton);
		assertEquals(ASSET + "gravity.html", cardUrl());
		click(R.id.previousbutton);
		assertEquals(ASSET + "atoms.html", cardUrl());
		assertEquals(1, MainActivity.currentslide);
	}

	@Test
	public void nextAndPreviousStopAtTheirEnds() {
		MainActivity.currentslide = 1;
		start();
		// At card 1 previous leaves both the index and the loaded page unchanged.
		click(R.id.previousbutton);
		assertEquals(1, MainActivity.currentslide);
		assertEquals(ASSET + "atoms.html", cardUrl());

		// Three nexts from card 1 reach card 3 on the second click; the third is ignored at the
		// last of the four records.
		click(R.id.nextbutton);
		click(R.id.nextbutton);
		click(R.id.nextbutton);
		assertEquals(3, MainActivity.currentslide);
		assertEquals(ASSET + "volcanoes.html", cardUrl());
	}

	@Test
	public void toggleButtonHidesAndShowsTheActionBar() {
		start();
		click(R.id.toggleButton1);
		// A second of looper time lets the delayed hide or show of the action bar run.
		idle(1000);
		assertFalse(actionBar.isShowing());
		click(R.id.toggleButton1);
		idle(1000);
		assertTrue(actionBar.isShowing());
	}

	@Test
	public void buttonsHideAfterThreeSecondsAndATouchBringsThemBack() {
		start();
		int[] buttons = { R.id.nextbutton, R.id.previousbutton, R.id.toggleButton1 };
		// With no touch, all three buttons are hidden 3000 ms after start.
		idle(3000);
		for (int id : buttons) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}

		MainActivity.cardswebview.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
		for (int id : buttons) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		// The timer restarts at the touch: visible at 2900 ms after it, hidden at 3000 ms.
		idle(2900);
		assertEquals(View.VISIBLE, view(R.id.nextbutton).getVisibility());
		idle(100);
		assertEquals(View.INVISIBLE, view(R.id.nextbutton).getVisibility());
	}

	@Test
	public void backGoesThroughTheCardHistoryThenToTheActivity() {
		start();
		NewWebView cards = MainActivity.cardswebview;
		ShadowWebView shadow = shadowOf(cards);
		shadow.pushEntryToHistory(ASSET + "cells.html");
		shadow.pushEntryToHistory(ASSET + "atoms.html");
		// Under Robolectric the WebView hands keys to a provider that does nothing, so the app's
		// listener is taken from the view.
		View.OnKeyListener back = ReflectionHelpers.getField(
				ReflectionHelpers.callInstanceMethod(View.class, cards, "getListenerInfo"), "mOnKeyListener");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// With two entries the first back goes to cells.html and consumes the key.
		assertTrue(back.onKey(cards, KeyEvent.KEYCODE_BACK, down));
		assertEquals(ASSET + "cells.html", cards.getUrl());
		// With no earlier entry the listener returns false, leaving the key to the activity, and
		// goBack is not called again, so the count stays 1.
		assertFalse(back.onKey(cards, KeyEvent.KEYCODE_BACK, down));
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void linksInACardMoveTheCurrentCard() {
		start();
		WebView cards = MainActivity.cardswebview;
		// Returning true means the app loads the link itself, into the same card view, and moves
		// the current card to the matching sitemap index.
		assertTrue(shadowOf(cards).getWebViewClient().shouldOverrideUrlLoading(cards, ASSET + "gravity.html"));
		assertEquals(ASSET + "gravity.html", cardUrl());
		assertEquals(2, MainActivity.currentslide);

		// A page that is not in the sitemap leaves the current card where it is.
		shadowOf(cards).getWebViewClient().shouldOverrideUrlLoading(cards, ASSET + "index.html");
		assertEquals(2, MainActivity.currentslide);
		// Because the index stayed at 2, next goes to card 3, volcanoes.html.
		click(R.id.nextbutton);
		assertEquals(ASSET + "volcanoes.html", cardUrl());
	}

	@Test
	public void menuHomeOpensTheIndexAndExitMovesTheTaskBack() {
		MainActivity.currentslide = 2;
		start();
		// Home loads index.html, resets the current card to 0 and selects the QUESTIONS tab.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings_home));
		assertEquals(ASSET + "index.html", cardUrl());
		assertEquals(0, MainActivity.currentslide);
		assertEquals(2, actionBar.getSelectedNavigationIndex());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings_exit));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void drawablesAreLookedUpByName() {
		start();
		// The drawable named x resolves to its resource id and measures 32 by 32.
		assertEquals(R.drawable.x, MainActivity.getResId("x"));
		assertEquals(32, MainActivity.getressizeh("x"));
		assertEquals(32, MainActivity.getressizew("x"));

		// An unknown name gives 0 and writes a failure message under the tag MyTag.
		assertEquals(0, MainActivity.getResId("missing"));
		assertTrue(ShadowLog.getLogsForTag("MyTag").stream()
				.anyMatch(log -> log.msg.equals("Failure to get drawable id.")));
	}

	@Test
	@Config(qualifiers = "w400dp-hdpi")
	public void cardZoomIsFittedToTheScreenWidth() {
		start();
		// 600 px at density 1.5 is 400 dp, which is 80 percent of a 500 dp page.
		assertTrue(ShadowLog.getLogsForTag("Scale is ").stream()
				.anyMatch(log -> log.msg.equals("80.0")));
	}

}
