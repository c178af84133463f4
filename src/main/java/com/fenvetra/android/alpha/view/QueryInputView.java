/*
 * An autocomplete query field that evaluates typed math in the background and shows the result
 * above the input. Evaluation uses classes found by reflection at setup; each edit or click
 * interrupts earlier worker threads and starts a new one. A worker computes a result, then posts a
 * runnable to the static UI handler that fills `WolframAlpha.instantmath_view` and toggles the top
 * gap view. `setWAActivity` must run first, since it sets the static `app` and the reflected
 * classes that every later path reads.
 */
package com.fenvetra.android.alpha.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fenvetra.android.alpha.PreferenceChangeListener;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlpha;
import com.fenvetra.android.alpha.keyboard.WAKeyListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QueryInputView extends AutoCompleteTextView implements PreferenceChangeListener{

	private WolframAlpha waActivity;
	private boolean isShowingComputeIcon = true;
	private static Handler UIHandler = new Handler();
	private static WolframAlphaApplication app;
	/**
	 * Holds the latest field text; workers compare their input to it by reference to detect stale
	 * results.
	 */
	private static volatile String current_query_text;
	private static View query_text_view_top_gap;
	private List<Thread> runningThreads = new ArrayList<Thread>();
	private static Runnable InstantMath_try_Runnable;
	private static Runnable InstantMath_catch_Runnable;
	
	static Class instantMathClass;
	static Class instantMathResultClass;
	
	public static class InstantMath_thread implements Runnable{

		String current_query_text_thread;
		
		public InstantMath_thread (String current_query_text){
			current_query_text_thread = current_query_text;
		}
		
		public void run() {
			InstantMath(current_query_text_thread);
		}
		
	}
	
	public QueryInputView(Context context) {
		super(context);
	}

	public QueryInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QueryInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWAActivity(final WolframAlpha wolframAlphaActivity, View query_input){
		waActivity = wolframAlphaActivity;
		app = WolframAlphaApplication.getApplication();
		
		// Reset first, so that if either class lookup fails both stay null and
		// `calling_InstantMath_Thread` does nothing.
		instantMathClass = null;
		instantMathResultClass = null;

		try {
			instantMathClass = Class.forName("com.fenvetra.nblite.mcore.InstantMath");
			instantMathResultClass = Class.forName("com.fenvetra.nblite.mcore.InstantMathResult");
			if (instantMathClass != null && instantMathResultClass != null)
			{
				System.loadLibrary("InstantMath");
			}
		} catch (Throwable e1) {}
		
		// The gap view is only looked up in non-docked mode, and later code touches it only under
		// the same check.
		if (!app.useDockedInputField())
		{
			query_text_view_top_gap = query_input.findViewById(R.id.query_text_view_top_gap);
			app.setQuery_text_view_top_gap(query_text_view_top_gap);
		}
		
		setOnKeyListener(wolframAlphaActivity);
		
		if (!app.useDockedInputField()) {
			setKeyListener(new WAKeyListener());
		}
		
		app.addPreferenceChangeListener(this);
		
		setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Clearing the performing-query flag lets later text changes start evaluation
				// again in `onTextChanged`.
				app.setPerformingQuery(false);
				if (!getText().toString().equals("")){
					calling_InstantMath_Thread();
				}	
			}
		});
	}
	
	/**
	 * Interrupts and forgets each tracked worker, drops its pending UI runnables, then posts the
	 * catch runnable so the result view is hidden until a new result arrives.
	 */
	private void stop_InstantMathThreads_Safe()
	{
		if (runningThreads != null)
			// iterate over a copy, since threads are removed from the list while looping
			for (final Thread t : new ArrayList<Thread>(runningThreads))
			{
				final Thread tmpThread = t;
				runningThreads.remove(t);
				if (tmpThread != null)
				{
					tmpThread.interrupt();
					UIHandler.removeCallbacks(InstantMath_try_Runnable);
					UIHandler.removeCallbacks(InstantMath_catch_Runnable);
					UIHandler.post(InstantMath_catch_Runnable);
				}	
			}
	}
	
	private static void InstantMath(final String input)
	{
		try {
			Method getResult = instantMathClass.getMethod("getResult", String.class); 
			final Method getExactResult = instantMathResultClass.getMethod("getExactResult"); 
			final Method getApproximateResult = instantMathResultClass.getMethod("getApproximateResult");
			// `getResult` is invoked with the class object as receiver; any reflection or
			// evaluation failure lands in the catch block below.
			final Object res = getResult.invoke(instantMathClass, input);
			
			InstantMath_try_Runnable = new Runnable()
			{
				public void run() 
				{
					try{
						// An exact result is shown only if it is non-empty and differs from the
						// input. For example, exact "1/2" with approximate "0.5" displays " = 1/2
						// = 0.5"; input "2" with exact "2" falls through to the approximate-only
						// branch.
						if (getExactResult.invoke(res) != null && ((String)getExactResult.invoke(res)).length() > 0 && !input.equals(getExactResult.invoke(res)))
						{
							WolframAlpha.instantmath_view.setVisibility(View.VISIBLE);
							
							if (!app.useDockedInputField())
								query_text_view_top_gap.setVisibility(View.GONE);
							
							if(getApproximateResult.invoke(res) != null && ((String)getApproximateResult.invoke(res)).length() > 0)
								WolframAlpha.instantmath_view.setText(" = " + getExactResult.invoke(res) + " = " + getApproximateResult.invoke(res));
							else	
								WolframAlpha.instantmath_view.setText(" = " + getExactResult.invoke(res));
						}						
							
						else if (getApproximateResult.invoke(res) != null && ((String)getApproximateResult.invoke(res)).length() > 0)
						{
							WolframAlpha.instantmath_view.setVisibility(View.VISIBLE);
							
							if (!app.useDockedInputField())
								query_text_view_top_gap.setVisibility(View.GONE);
							
							WolframAlpha.instantmath_view.setText(" = " + getApproximateResult.invoke(res));
						}
						else 
						{
							WolframAlpha.instantmath_view.setVisibility(View.GONE);
							
							if (!app.useDockedInputField())
								query_text_view_top_gap.setVisibility(View.VISIBLE);
						}
					}
					catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};
			
			// The worker's input is the same String object stored in `current_query_text` when it
			// started. After a newer edit replaces that field, `==` fails and the stale result is
			// never posted.
			if (UIHandler != null && input == current_query_text && !input.equals("")) //only run on the current UI text, else skip the calling of runnable.
			UIHandler.post(InstantMath_try_Runnable);

		} catch (Exception e1) 
		{
			InstantMath_catch_Runnable = new Runnable()
			{
				public void run() 
				{
					if (WolframAlpha.instantmath_view != null)
						WolframAlpha.instantmath_view.setVisibility(View.GONE);
					
					if (!app.useDockedInputField() && query_text_view_top_gap != null)
						query_text_view_top_gap.setVisibility(View.VISIBLE);
				}
			};
			
			if (UIHandler != null && input == current_query_text)
			UIHandler.post(InstantMath_catch_Runnable);
		}
	}
	
	private void calling_InstantMath_Thread()
	{
		if (instantMathClass != null && instantMathResultClass != null)
		{					
			//remove existing threads
			stop_InstantMathThreads_Safe();

			//creating a new instant math thread
			Thread t = new Thread(new InstantMath_thread(current_query_text));		
			t.start();
			if(runningThreads != null)
			runningThreads.add(t);
		}
	}
	
	private void setClearIcon(){	
		// Swaps the drawable only when the icon disagrees with the text. For example, showing
		// compute with 3 characters switches to the clear button and sets the flag false; empty
		// text switches back.
		if (isShowingComputeIcon && getText().length() > 0 || !isShowingComputeIcon && getText().length() == 0) {	
				setCompoundDrawablesWithIntrinsicBounds(0, 0, getText().length() > 0 ? R.drawable.clear_button : R.drawable.wolfram_alpha_equals, 0);
		
				isShowingComputeIcon = getText().length() == 0;
		}
	}
	
	public void setComputeIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wolfram_alpha_equals, 0);
		isShowingComputeIcon = true;
		setCursorVisible(true);
		// Moves the cursor to the end of the existing text.
		setSelection(getText().length());
	}

	/**
	 * Registered in `setWAActivity`; re-installs the custom key listener whenever a preference
	 * changes in non-docked mode.
	 */
	public void preferenceChanged() {
		if (!app.useDockedInputField()) {
			setKeyListener(new WAKeyListener());
		}
	}
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	// Back hides the instant result and restores the gap; returning false lets normal back
    	// handling continue.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	{
    		if (WolframAlpha.instantmath_view != null)
    		{
    			if (query_text_view_top_gap != null)
    				query_text_view_top_gap.setVisibility(View.VISIBLE);
    			
    			WolframAlpha.instantmath_view.setVisibility(View.GONE);
    		}
    	}
    	
    	return false;
    }
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		
		// Stored before starting a worker so its input matches this reference.
		current_query_text = text.toString();
		setClearIcon();

		if(app != null)
			if(!app.getPerformingQuery())
				if(!text.equals("")){
					calling_InstantMath_Thread();
				}
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		// False until `setWAActivity` has set `app`.
		return app != null && app.isHoneycombDeviceandAbove();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		setClearIcon();
		
		// A tap on the clear icon clears the field. The hit area is right of width - height + 8:
		// with width 400 and height 60, x must exceed 348. `current_query_text` is also reset so
		// pending results for the old text are skipped.
		if (!isShowingComputeIcon && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN && WolframAlpha.instantmath_view.getVisibility() == View.VISIBLE) && getText().length() > 0 && event.getX() > getWidth() - getHeight() + 8) {
			setText("");
			current_query_text = "";
    	}

		if(waActivity != null)
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Any touch that ends, by up or cancel, brings up the app's own keyboard.
				waActivity.showWAKeyboard();	
			}

		return super.onTouchEvent(event);
	}
}
