/*
 * Builds a three-tab flashcard browser: onCreate reads the sitemap XML into parallel name and path
 * arrays, then connects a pager of three fragments to action-bar tabs. The intro page shows a
 * local HTML page and a store link. The subjects page lists and filters the record names. The
 * questions page shows the chosen record's asset HTML in a shared web view, with next, previous
 * and action-bar toggle buttons that hide after three seconds without input. The pages coordinate
 * through static fields: currentslide indexes the arrays, and cardswebview is set by the questions
 * page but loaded by the subjects list and the home menu item.
 */
package net.solsaro.flashcards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the tab listener so that choosing a tab moves the pager, while the pager's page listener
 * moves the tab back the other way.
 */
public class MainActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter} .
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * fragment1 and fragment2 are assigned when the adapter creates pages 1 and 2; NewWebView
	 * reaches the questions page only through fragment2.
	 */
	static SherlockFragment fragment1, fragment2, fragment3;
	MyViewPager mViewPager;
	/**
	 * 1 while the action bar is shown and 0 while it is hidden; the questions page's toggle button
	 * flips it.
	 */
	public static int menushown = 1;
	static ListView listview;
	static NewWebView cardswebview;
	static ImageView cimageview;
	/**
	 * isnew is set to 1 each time this code starts loading a card page.
	 */
	static int currentcategory, currentqnumber;
	static int isnew, totalnumberofimagesincurrent = 0, isalectureplaying,
			totalnumberofqs = 0;
	public static int isPlaying;
	static String pack;
	public static ArrayAdapter<String> lvsubjadapter;
	public static EditText inputSearch;
	/**
	 * Both arrays hold at most 1001 sitemap records, indices 0 to 1000.
	 */
	public static String[] sitemaparray = new String[1001];
	public static String[] sitemapnames = new String[1001];
	/**
	 * Count of complete name and path pairs; entries from this index upward stay null.
	 */
	public static int numberofrecords;
	private static SharedPreferences mPrefs;
	/**
	 * Index into the sitemap arrays of the card being shown.
	 */
	static int currentslide = 0;
	public static Handler mHandler = new Handler();
	public static Runnable mRunnable;

	/**
	 * Uses reflection to find the public static field of R.drawable named resName and read its int
	 * value; on any failure it logs the error and returns 0.
	 */
	public static int getResId(String resName){
		int drawableId = 0;
		try {
			Class res = R.drawable.class;
			Field field = res.getField(resName);
		    drawableId = field.getInt(null);
		}
		catch (Exception e) {
		    Log.e("MyTag", "Failure to get drawable id.", e);
		}
		return drawableId;
	}

	public static int getressizeh(String resName) {
		// With inJustDecodeBounds set, only the image header is decoded, so the size is known
		// without allocating pixels; this depends on context having been set in onCreate.
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(MainActivity.getAppContext().getResources(), getResId(resName), opt);
		return opt.outHeight;
	}
	
	public static int getressizew(String resName) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(MainActivity.getAppContext().getResources(), getResId(resName), opt);
		return opt.outWidth;	
	}
	
	private static Context context;

	/**
	 * Returns null until onCreate has stored the application context.
	 */
	public static Context getAppContext() {
		return MainActivity.context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = getPreferences(MODE_PRIVATE);

		pack = getApplicationContext().getPackageName();
		MainActivity.context = getApplicationContext();

		XmlResourceParser xrp = getResources().getXml(R.xml.sitemap);

		numberofrecords = 0;
		// Text events alternate between a name and its path, and numberofrecords advances only
		// after the path is stored; for example, texts Biology, bio.html, Chemistry, chem.html
		// give names[0]=Biology, paths[0]=bio.html, names[1]=Chemistry and a count of 2.
		boolean toggle = true;

		try {
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.START_TAG:
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					if (toggle) {
						sitemapnames[numberofrecords] = xrp.getText();
						toggle = false;
						break;
					} else {
						sitemaparray[numberofrecords] = xrp.getText();
						numberofrecords++;
						toggle = true;
						break;
					}
				}
				eventType = xrp.next();
			}
		} catch (IOException e) {
			Log.e("Exception", e.getStackTrace().toString());
		} catch (XmlPullParserException e) {
			Log.e("Exception", e.getStackTrace().toString());
		} finally {
			// Closing in finally releases the parser after an error as well; records read before
			// the error are kept.
			xrp.close();
		}

		// The sitemap is parsed before the pager is built, so every fragment sees filled arrays.
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (MyViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// With three pages, a limit of 2 keeps all of them alive from any tab, so cardswebview and
		// listview stay usable while another tab is selected.
		mViewPager.setOffscreenPageLimit(2);

		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// Tabs are added in page order, so a tab's position equals its page index.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings_home:
			// Home shows the index page, resets currentslide to 0 and switches to the questions
			// tab.
			cardswebview.loadUrl("file:///android_asset/index.html");
			isnew = 1;
			currentslide = 0;
			getSupportActionBar().setSelectedNavigationItem(2);
			return true;
		case R.id.action_settings_exit:
			// Sends the whole task to the background without finishing the activity.
			MainActivity.this.moveTaskToBack(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, and those
	 * are the moments when fragment1 and fragment2 are assigned.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public SherlockFragment getItem(int position) {

			switch (position) {
			case 0:
				SherlockFragment fragment00 = new IntroductionSectionFragment();
				Bundle args00 = new Bundle();
				// Section numbers are 1-based: page 0 gets 1.
				args00.putInt(IntroductionSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment00.setArguments(args00);
				return fragment00;
			case 1:
				fragment1 = new SubjectsSectionFragment();
				Bundle args = new Bundle();
				args.putInt(SubjectsSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment1.setArguments(args);
				return fragment1;
			case 2:
				fragment2 = new QuestionsSectionFragment();
				Bundle args2 = new Bundle();
				args2.putInt(QuestionsSectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment2.setArguments(args2);
				return fragment2;
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				// Titles are upper-cased using the device's default locale.
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	public static class IntroductionSectionFragment extends SherlockFragment implements View.OnClickListener {

		public IntroductionSectionFragment() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";
		private WebView mWebView;
		Button playStore;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_intro, container,
					false);
			int position = getSherlockActivity().getSupportActionBar().getSelectedTab().getPosition();
			return rootView;
		}
		
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			// The web view is found through the activity rather than through this fragment's own
			// view.
			mWebView = (WebView) getActivity().findViewById(R.id.webview);
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.loadUrl("file:///android_asset/introipad.html");
			
			playStore = (Button) view.findViewById(R.id.playstore);
			playStore.setOnClickListener(this);
		}


		@Override
		public void onClick(View arg0) {
			// Opens a store search through the market: URI scheme.
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://search?q=Example Developer"));
			startActivity(marketLaunch);
		}
	    
	}
	
	public static class SubjectsSectionFragment extends SherlockFragment {
		public SubjectsSectionFragment() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_subjects_list,
					container, false);
			return rootView;
		}
		
		public void onViewCreated(View v, Bundle savedInstanceState)
		{
			final Drawable x = getResources().getDrawable(R.drawable.x);
			// Setting bounds is required because setCompoundDrawables draws with the drawable's
			// own bounds.
			x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
			
			listview = (ListView) getActivity().findViewById(R.id.subjlist);

			int position = getSherlockActivity().getSupportActionBar().getSelectedTab().getPosition();

			// copyOf trims the list to the filled records, so the null tail of sitemapnames never
			// reaches the adapter.
			lvsubjadapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1, Arrays.copyOf(sitemapnames, numberofrecords));
			listview.setAdapter(lvsubjadapter);
			listview.setTextFilterEnabled(true);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String tappedname = listview.getItemAtPosition(position)
							.toString();
					int newpos = position;

					// Map the (possibly filtered) list position back to the sitemap index
					for (int i = 0; i < sitemapnames.length; i++) {
						// After filtering, position counts only visible rows. For example, if
						// filtering leaves just Biology at row 0 and Biology is record 5, newpos
						// becomes 5. The first equal name wins, and if no name matches, the list
						// position is used.
						if (tappedname.equals(sitemapnames[i])) {
							newpos = i;
							break;
						}
					}

					cardswebview.loadUrl("file:///android_asset/" + sitemaparray[newpos]);
					isnew = 1;
					currentslide = newpos;
					// Switches to the questions tab so the newly loaded card is visible.
					getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(2);
				}
			});

			inputSearch = (EditText) getActivity().findViewById(R.id.inputSearch);
			// Adding TextChange Listener
			inputSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2,
						int arg3) {
					// When user changed the Text
					lvsubjadapter.getFilter().filter(cs);

					// The clear icon is attached on every text change, including a change to empty
					// text.
					inputSearch.setCompoundDrawables(null, null, x, null);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			
			
			inputSearch.setOnTouchListener(
					new View.OnTouchListener()
				    {
				        @Override
				        public boolean onTouch(View v, MotionEvent event)
				        {
				            // Index 2 is the right-side drawable; with no clear icon shown, the
				            // touch is left alone.
				            if (inputSearch.getCompoundDrawables()[2] == null) {
				                return false;
				            }
				            if (event.getAction() != MotionEvent.ACTION_UP) {
				                return false;
				            }
				            // This tests whether the touch falls on the icon at the right edge;
				            // for example, with width 400, right padding 10 and icon width 32, it
				            // is true for x greater than 358.
				            if (event.getX() > inputSearch.getWidth() - inputSearch.getPaddingRight() - x.getIntrinsicWidth()) {
				            	inputSearch.setText("");
				            	// This must follow setText, because setText fires onTextChanged,
				            	// which would attach the icon again.
				            	inputSearch.setCompoundDrawables(null, null, null, null);
				            }
				            // Returning false lets the EditText still handle the touch itself, for
				            // cursor placement and the keyboard.
				            return false;
				        }

				    }
			);
		}
	}

	public static class QuestionsSectionFragment extends SherlockFragment implements
			View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

		Button nextButton, previousButton, tb;

		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		String currentimagename, currentaudioname;

		public QuestionsSectionFragment() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_questions,
					container, false);

			return rootView;
		}

		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			nextButton = (Button) view.findViewById(R.id.nextbutton);
			previousButton = (Button) view.findViewById(R.id.previousbutton);
			
			tb = (Button) view.findViewById(R.id.toggleButton1);

			// Stored in a static field so the subjects list and the menu can load pages into the
			// same view.
			cardswebview = (NewWebView) getActivity().findViewById(
					R.id.cardswebview);

			cardswebview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Strip the "file:///android_asset/" prefix
					String strippedurl = url.substring(22);
					// The loop has no break, so the last matching index wins; a URL that is not in
					// the sitemap leaves currentslide unchanged.
					for (int i = 0; i < numberofrecords; i++) {
						if (sitemaparray[i].equals(strippedurl)) {
							currentslide = i;
						}
					}
					// The link is loaded in this view, and returning true stops the system from
					// handling the URL.
					view.loadUrl(url);
					isnew = 1;
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				}

			});

			cardswebview.getSettings().setBuiltInZoomControls(true);
			// Overview mode combined with a wide viewport lays the page out at viewport width;
			// setscaleonview then chooses the starting zoom.
			cardswebview.getSettings().setLoadWithOverviewMode(true);
			cardswebview.getSettings().setUseWideViewPort(true);
			setscaleonview();
			
			// Opens whatever currentslide already holds, which is 0 on first start.
			cardswebview.loadUrl("file:///android_asset/" + sitemaparray[currentslide]);
			isnew = 1;
			nextButton.setOnClickListener(this);
			previousButton.setOnClickListener(this);
			tb.setOnClickListener(this);

			cardswebview.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only ACTION_DOWN is handled; without history, BACK leaves the switch and
					// returns false, so the activity receives it.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (cardswebview.canGoBack()) {
								cardswebview.goBack();
								return true;
							}
						}
					}
					return false;
				}
			});

			// Hide the navigation buttons after a period of inactivity
			mRunnable = new Runnable() {
			    @Override public void run() {
			    	nextButton.setVisibility(View.INVISIBLE);
			    	previousButton.setVisibility(View.INVISIBLE);
			    	tb.setVisibility(View.INVISIBLE);
			    }
			}; 
			
			// The first hide comes 3 s after the view is created.
			mHandler.postDelayed(mRunnable, 3000);

			cardswebview.setOnTouchListener(this);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			// Removing before reposting restarts the 3 s countdown from this click, so there is
			// never more than one pending hide.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 3000);
			switch (v.getId()) {
			// Next stops at the last record; for example, with 10 records it returns from index 9
			// without reloading.
			case R.id.nextbutton:
				// Next stops at the last record read from the sitemap.
				if (currentslide >= numberofrecords - 1)
					return;
				currentslide++;
				break;
			case R.id.previousbutton:
				// Previous steps down only as far as index 1; from index 1 or 0 it returns without
				// loading anything.
				if (currentslide < 2)
					return;
				currentslide--;
				break;
			// The toggle only shows or hides the action bar and returns before any page reload.
			case R.id.toggleButton1:
				if (menushown == 1)
				{
					menushown = 0;
					getSherlockActivity().getSupportActionBar().hide();
					return;
				}
				else
				{
					menushown = 1;
					getSherlockActivity().getSupportActionBar().show();
					return;
				}
			}
			// Reached only after Next or Previous has changed currentslide.
			cardswebview.loadUrl("file:///android_asset/" + sitemaparray[currentslide]);
			isnew = 1;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// This handles both down and up events, unlike the card view's own key listener, which
			// checks for ACTION_DOWN.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& cardswebview.canGoBack()) {
				cardswebview.goBack();
				return true;
			}
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the card reveals the buttons and restarts the hide timer; returning
			// false leaves scrolling and zooming to the web view.
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			tb.setVisibility(View.VISIBLE);
			
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 3000);
			return false;
		}

		public void setscaleonview() {

			int widthpixels = MainActivity.getAppContext().getResources()
					.getDisplayMetrics().widthPixels;
			// The scale is the percentage that fits a 500 dp wide page to the screen; for example,
			// 1080 px at density 3 is 360 dp, which gives 72.
			float scale = ((float) pxToDp(widthpixels) / 500) * 100;

			// On release strings starting with "2", the initial scale is 20 points lower, so 72
			// becomes 52.
			if (Build.VERSION.RELEASE.startsWith("2")) {
				cardswebview.setInitialScale(((int) scale) - 20);
			} else
				cardswebview.setInitialScale((int) scale);
				Log.i("Scale is ", String.valueOf(scale));
				Log.i("Density is", String.valueOf(MainActivity.getAppContext().getResources()
						.getDisplayMetrics().density));	
		}

		private int dpToPx(int dp) {
			final float scale = MainActivity.getAppContext().getResources()
					.getDisplayMetrics().density;
			// Multiplies by the display density, so at density 2, 10 dp gives 20 px.
			return Math.round(dp * scale);
		}

		private int pxToDp(int px) {
			final float scale = MainActivity.getAppContext().getResources()
					.getDisplayMetrics().density;
			// Divides by the display density and rounds, so 1080 px at density 3 gives 360 dp.
			return Math.round(px / scale);
		}

	}
}
