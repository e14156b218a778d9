/*
 * Runs the game screen as a QcActivity whose event dispatch is a NinJump built by
 * createEventDispatch and cast back through getNinJump. onCreate loads SaveData, counts launches
 * and sets up error reporting before handing off to the superclass, then tells NinJump about this
 * activity. createWindows inflates the frame layout, gives the outer frame to the superclass and
 * orders the splash and game views, while hideSplash later removes the splash. onStart opens an
 * analytics session, posts a start event with device details and forwards any crash record left in
 * the CRASH save group; onStop ends the session. Analytics events and toasts are queued on the
 * activity handler rather than run in place.
 */
package cn.jalvilin.jumping;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvilin.jumping.platform.SaveData;

import com.admob.android.ads.InterstitialAd;
import com.admob.android.ads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;
import com.jalvedex.social.PPYSocial;
import com.lanbefen.quickcharge.QcActivity;
import com.lanbefen.quickcharge.QcEventDispatch;
import com.lanbefen.quickcharge.QcHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Acts as its own social delegate and interstitial listener; of the ad callbacks only a failed
 * load changes state, by re-enabling the NinJump dispatch.
 */
public class MainActivity extends QcActivity implements QcHandler,PPYSocial.Delegate,InterstitialAdListener {

	/**
	 * Root frame of the frame layout; createWindows passes it to the superclass and detach empties
	 * it.
	 */
	private ViewGroup m_outerFrame;
	/**
	 * Inner relative frame, brought to the front last in createWindows.
	 */
	private ViewGroup m_viewGroup;
	/**
	 * Splash view found in the layout, or null once hideSplash has removed it.
	 */
	private View m_splash;
    private ErrorReporter errorReporter;
    /**
     * Score saved by twitterPost and read each time the share dialog is prepared.
     */
    int m_score;
    /**
     * Set by hideSplash so that a later createWindows call hides the splash instead of raising it.
     */
    private boolean m_splashHidden = false;

	/**
	 * Each call builds a new NinJump bound to this activity; getNinJump relies on the dispatch
	 * being this type.
	 */
	@Override
	public QcEventDispatch createEventDispatch() {
		return new NinJump(this);
	}

	/**
	 * Removes every child of the outer frame, including what the superclass placed there in
	 * createWindows.
	 */
	public void detach() {
		m_outerFrame.removeAllViews();
	}
	
	
	/**
	 * Drops the cached splash first, then looks the splash up again by id in case the current
	 * layout holds a different view; each one found is hidden, stripped of its background and
	 * removed from the outer frame.
	 */
	public void hideSplash()
	{
		Log.v("MainActivity","Hiding splash");
		if ( m_splash != null)
		{
			m_splash.setVisibility(View.INVISIBLE);
			m_splash.setBackgroundDrawable(null);
			m_outerFrame.removeView(m_splash);
			m_splash = null;
		}
		m_splash = findViewById(R.id.splash);	
		if ( m_splash != null)
		{
			m_splash.setVisibility(View.INVISIBLE);
			m_splash.setBackgroundDrawable(null);
			m_outerFrame.removeView(m_splash);
			m_splash = null;
		}
		m_splashHidden = true;
	}
	
	public ViewGroup getViewGroup() {
		return m_viewGroup;
	}
	
	@Override
    protected void createWindows(final ViewGroup viewGroup) {
		getApplication().setTheme(R.style.runstyle);
		setTheme(R.style.runstyle);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.frame);
		getWindow().getDecorView().setBackgroundDrawable(null);
		getWindow().getDecorView().postInvalidate();
        View theOthercontent = findViewById(android.R.id.content);
        if ( theOthercontent != null)
        {
        	Log.w("MainActivity", "Found content");
        	theOthercontent.setBackgroundDrawable(null);
        }
		m_outerFrame = (ViewGroup)findViewById(R.id.outerframe);
		m_outerFrame.setBackgroundColor(Color.WHITE);
		m_outerFrame.setBackgroundDrawable(null);
		m_viewGroup = (ViewGroup) findViewById(R.id.relativeframe);
		m_viewGroup.setBackgroundDrawable(null);		
		
		// The superclass gets the outer frame, not the relative frame, as its parent view.
		super.createWindows(m_outerFrame);

		// The splash is looked up only after the superclass call; if hideSplash already ran, it is
		// made invisible rather than raised.
		m_splash = findViewById(R.id.splash);	

		if ( m_splashHidden ) {
			m_splash.setVisibility(View.INVISIBLE);
		}
		else if (m_splash!=null) {
			m_splash.bringToFront();
		}
		m_viewGroup.bringToFront();
		
		Log.e("MainActivity","createWindows done");
		


	}

	/**
	 * Builds a report from the stack trace, a Cause marker and the printed causes, then posts
	 * NINJUMP_ERROR with the first 250 characters as Trace, the text from the first "Caused by" as
	 * Cause, and the method name; any exception while building it is only logged.
	 */
	public void logErrorWithFlurry(String method, Exception e, String class_name)
	{
		try
		{
			Log.d("BFS","logErrorWithFlurry",e);
			String myreport="";

			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			myreport+=stacktrace;

			myreport+="\nCause : \n";
			Throwable cause = e.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				myreport+=result.toString();
				cause = cause.getCause();
			}
			printWriter.close();

			int causedBy_loc = myreport.indexOf("Caused by");
			String exception = "empty";
			if( causedBy_loc >= 0 ) {
				// For a 1000-character report with "Caused by" at 400 this takes characters 400 to
				// 650; at 900 it stops at the end, 1000.
				exception = myreport.substring(causedBy_loc,Math.min(causedBy_loc+250,myreport.length()));
			}
			HashMap<String, String> viewErrorParams = new HashMap<String, String>();
			viewErrorParams.put("Trace",myreport.substring(0,Math.min(250,myreport.length())));
			viewErrorParams.put("Cause",exception);
			viewErrorParams.put("In method", method);
			postEvent("NINJUMP_ERROR", viewErrorParams);
		} catch (Exception e3) {
			Log.e("MainActivity","Flurry Post Failed");
		}
	}

	/**
	 * Posts the event with an empty parameter map.
	 */
	public void postEvent(String eventName) {
		postEvent(eventName, new HashMap<String, String>());
	}

	/**
	 * The Flurry call runs through the activity handler. A failure is reported through
	 * logErrorWithFlurry, which posts another event; a failure of that error event is not
	 * reported again.
	 */
	public void postEvent(final String eventName, final HashMap<String, String> params) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				try {
					FlurryAgent.onEvent(eventName, params);
				}
				catch (Exception e) {
					if (!"NINJUMP_ERROR".equals(eventName)) {
						MainActivity.this.logErrorWithFlurry("postEvent", e, "MainActivity");
					}
				}

			}
		});
	}
	
	/**
	 * Shows a short toast from the handler, so this call returns before the toast appears.
	 */
	public void postToast(final String message) {
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}	

	/**
	 * Returns at most the first 250 characters of the printed stack trace; if printing throws, the
	 * fallback text set first is returned.
	 */
	public static String getFirstLineOfException(Exception e) {
		String exception = "exception - getFirstLineOfException";
		try
		{
			Log.d("BFS","getFirstLineOfException",e);

			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();

			int int_exception = Math.min(250,stacktrace.length());
			exception = stacktrace.substring(0,int_exception);
		} catch (Exception e2) {}
		return exception;
	}

	/**
	 * Sends a crash record stored in the CRASH group as one POST_UNCAUGHT_EXCEPTION event, with
	 * each missing field read as "empty", then deletes the group and saves so a later start does
	 * not find it again.
	 */
	private void checkForErrorLog()
	{
		if (SaveData.groupExists("CRASH"))
		{
			String trace = SaveData.read("empty", "trace", "CRASH");
			String cause = SaveData.read("empty", "cause", "CRASH");
			String model = SaveData.read("empty", "model", "CRASH");
			String os = SaveData.read("empty", "os", "CRASH");
			String freeMem = SaveData.read("empty", "freeMem", "CRASH");
			String totalMem = SaveData.read("empty", "TotalMem", "CRASH");
			String myFingerprint = SaveData.read("empty", "myFingerprint", "CRASH");			
			Log.d("BFS","Found crash report: "+trace+cause+model+os+freeMem+totalMem);
			HashMap<String, String> viewErrorParams = new HashMap<String, String>();
			viewErrorParams.put("Trace", trace);
			viewErrorParams.put("Cause",cause);
			viewErrorParams.put("Model",model);
			viewErrorParams.put("OS",os);
			viewErrorParams.put("FreeMem",freeMem);
			viewErrorParams.put("TotalMem",totalMem);
			viewErrorParams.put("Model/OS",model+"/"+os);
			viewErrorParams.put("MyFingerprint",myFingerprint);
			postEvent("POST_UNCAUGHT_EXCEPTION", viewErrorParams);

			// The optional Report key holds longer text that goes out as a separate VIEW_ERROR
			// event, split into pieces keyed by number.
			if(SaveData.keyExists("Report", "CRASH"))
			{
				String Report = SaveData.read("","Report","CRASH");
				String TraceParam = "";
				int length = Report.length();
				int begining = 0;
				int counter = 0;
				HashMap<String, String> viewErrorParams1 = new HashMap<String, String>();
				// Split the report into at most 10 chunks of 250 characters
				while( (length-begining) > 0 && counter < 10 ) {
					// For a 600-character report the pieces are keyed 0, 1 and 2 with 250, 250 and
					// 100 characters; text past 2500 characters is not sent.
					int end = Math.min(250,length-begining);
					TraceParam = Report.substring(0,end);
					viewErrorParams1.put(""+counter, TraceParam);
					Report = Report.substring(end);
					length = Report.length();
					begining = 0;
					counter++;
				}
				postEvent("VIEW_ERROR",viewErrorParams1);
			}
			SaveData.deleteGroup("CRASH");
			SaveData.save();
		}
	}

	/**
	 * SaveData has to be initialised and loaded before the run counter is read; the error reporter
	 * is set up before super.onCreate, and a failure of either is logged rather than thrown.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		boolean startAd = false;

		try
		{
			SaveData.Init(this);
			SaveData.load();
		}
		catch(Exception e)
		{}

		try
		{		
			// The counter defaults to 0, so the first run stores 1; from the third run on startAd
			// is set, and any failure while reading or saving sets it too.
			int timesRun = SaveData.read(0,"timesrun");
			timesRun += 1;
			Log.i("MainActivity","Run "+timesRun+" times");
			if ( timesRun >= 3 )
			{
				startAd = true;

			}
			SaveData.write(timesRun, "timesrun");
			SaveData.save();
		}
		catch(Exception e)
		{
			startAd = true;
		}		

		try
		{
			String[] testDevices = NinJump.ADMOB_TEST_DEVICES;
		}
		catch(Exception e)
		{
		}

		setTheme(R.style.runstyle);
		try
		{
			if ( errorReporter == null)
			{
				errorReporter = new ErrorReporter();
				errorReporter.Init(this);
			}
		}
		catch(Exception e)
		{
			logErrorWithFlurry("onCreate:errorReporter", e, "MainActivity");
		}
		
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch(Exception e)
		{
			logErrorWithFlurry("onCreate:super", e, "MainActivity");
		}

		// Uses the dispatch the superclass obtained from createEventDispatch; NinJump learns of
		// this activity before the dispatch is re-enabled below.
		getNinJump().newActivity(this);

		// A failure of setDisabled here is ignored.
		if ( startAd ) {
			try
			{
				getNinJump().setDisabled(false);
			}
			catch (Exception e)
			{
				
			}
		}
    }

	/**
	 * Any failure in the session block skips its remaining steps but still lets the crash-record
	 * check run.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		try
		{		
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
			HashMap<String, String> viewStartParam = new HashMap<String, String>();
			TelephonyManager telephonyManager =
					((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			String tmDevice;
			tmDevice = telephonyManager.getDeviceId();
			viewStartParam.put("ID", tmDevice);
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			viewStartParam.put("HEIGHT", height+"");
			viewStartParam.put("WIDTHxHEIGHT", width + "x" + height);			
			String PhoneModel = android.os.Build.MODEL;
			String AndroidVersion = android.os.Build.VERSION.RELEASE;
			String Fingerprint = android.os.Build.FINGERPRINT;
			// Joins brand, an empty segment, model and release with slashes; brand B, model M and
			// release 9 give "B//M/9".
			String MyFingerprint = android.os.Build.BRAND +"/"+
			"/"+PhoneModel+"/"+AndroidVersion;

			viewStartParam.put("MODEL/OS", PhoneModel+"/"+AndroidVersion);
			viewStartParam.put("FINGERPRINT", Fingerprint);
			viewStartParam.put("MY_FINGERPRINT",MyFingerprint);
			FlurryAgent.onEvent("USER_START", viewStartParam);	

		}
		catch(Exception e)
		{}

		try
		{
			checkForErrorLog();
		} 
		catch (Exception e3) 
		{}
	}

	public void ignoreNextPause() {
		Log.i("MainActivity","ignoreNextPause");
		QcEventDispatch.qcOnMessage("ignoreNextPause");
	}

	/**
	 * The session is ended even when super.onStop throws, because each step has its own try block.
	 */
	@Override
	protected void onStop() 
	{
		try
		{
			super.onStop();
		}
		catch(Exception e)
		{
			logErrorWithFlurry("onStop", e, "MainActivity");
		}		
		try
		{
			FlurryAgent.onEndSession(this);
		}
		catch(Exception e)
		{}
	}

	/**
	 * A registered id of 0 sends no message.
	 */
	@Override
	public void onAccountChanged(int registeredUid, int currentUid) {
		// called when we detect that the user has changed their PAPAYA id
		if (registeredUid != 0) {
			QcEventDispatch.qcOnMessage("newaccount");
		}
	}

	@Override
	public void onScoreUpdated() {
	}

	@Override
	public void onSessionUpdated() {
	}

	/**
	 * The score is stored before showDialog because onPrepareDialog formats it into the message
	 * each time the dialog is shown.
	 */
	public void twitterPost(int score)
	{
		m_score = score;
		showDialog(R.id.tweetdialog);
	}

	/**
	 * Only the first theme application is forced to runstyle; later ones keep the requested
	 * resource.
	 */
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) 
	{

		super.onApplyThemeResource(theme, first?R.style.runstyle:resid, first);
	}

	@Override
    protected void onNewIntent(Intent i) {
	}

	protected void startAd()
	{
	}

	/**
	 * All three buttons just dismiss and remove the dialog, so the next showDialog builds it
	 * afresh; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog; 
		if(id==R.id.tweetdialog){
			dialog = new Dialog(this);			
			dialog.setContentView(R.layout.tweet);
			dialog.setCancelable(true);			
			dialog.setTitle(getResources().getString(R.string.twitter));

			Button button = (Button) dialog.findViewById(R.id.send);
			EditText et_tweet = (EditText) dialog.findViewById(R.id.tweetcontent);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(R.id.tweetdialog);
					removeDialog(R.id.tweetdialog);
				}
			});
			Button cancelBut = (Button) dialog.findViewById(R.id.cancel);
			cancelBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(R.id.tweetdialog);
					removeDialog(R.id.tweetdialog);
				}
			});			
			Button newuserBut = (Button) dialog.findViewById(R.id.newuser);
			newuserBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(R.id.tweetdialog);
					removeDialog(R.id.tweetdialog);
				}
			});			
		} else {
		    dialog = super.onCreateDialog(id);
		}
		return dialog;  
	}

	@Override
    protected void onPrepareDialog (int id, Dialog dialog) {
    	if(id==R.id.tweetdialog){
    		String tweet = getResources().getString(R.string.tweetmessage);
    		// The tweetmessage resource must accept one integer argument, which m_score fills.
    		tweet = String.format(tweet, m_score);
    		// The formatted message fills the editable content field, and the fixed user text
    		// fills the info field.
    		TextView twitter = (TextView)dialog.findViewById(R.id.tweetcontent);
    		twitter.setText(tweet);
    		TextView twittinfo = (TextView)dialog.findViewById(R.id.tweetinfo);
    		String tweetinfo = getResources().getString(R.string.tweetuser);
    		twittinfo.setText(tweetinfo);
    	} 
    	 
		super.onPrepareDialog(id, dialog);
    }
	
	/**
	 * A failed interstitial load re-enables the dispatch, the same call onCreate makes on a
	 * startAd run.
	 */
	@Override
	public void onFailedToReceiveInterstitial(InterstitialAd ad) {
		getNinJump().setDisabled(false);
	}
	@Override
	public void onReceiveInterstitial(InterstitialAd ad) {
		
	}
	
	/**
	 * Returning from any started activity re-enables the dispatch, whatever the request or result
	 * code.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getNinJump().setDisabled(false);
    }
	
	/**
	 * The cast works only while getEventDispatch returns the object built by createEventDispatch.
	 */
	private NinJump getNinJump()
	{
		return (NinJump)getEventDispatch();
	}
}
