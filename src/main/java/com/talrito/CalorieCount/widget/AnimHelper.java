/*
 * Builds a view animation through chained calls: animation loads the resource and attaches one
 * listener, forTarget binds the view, withTrigger makes a button click start it, and closeOnFinish
 * tells the listener to hide the view when it ends. The listener reads the target from the shared
 * helper on start and on end, so forTarget must be called before the animation runs.
 */
package com.talrito.CalorieCount.widget;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public final class AnimHelper {
	private Animation anim;
	private Button trigger;
	private AnimationListenerImplementation listener;
	private Activity context;
	private View target;
	
	private AnimHelper() {
	}
	
	public static AnimHelper animation(Activity context, int animResourceId) {
		AnimHelper instance = new AnimHelper();
		instance.context = context;
		instance.anim = AnimationUtils.loadAnimation(context, animResourceId);
		instance.listener = new AnimationListenerImplementation(instance);
		instance.anim.setAnimationListener(instance.listener);
		return instance;
	}
	
	public AnimHelper forTarget(View view) {
		this.target = view;
		this.target.setAnimation(anim);
		return this;
	}
	
	/**
	 * If the id is not found in the activity or is not a Button, no trigger is set and the helper
	 * is returned unchanged.
	 */
	public AnimHelper withTrigger(int triggerId) {
		View v = this.context.findViewById(triggerId);
		if (v != null && v instanceof Button) {
			return this.withTrigger((Button)v);
		} else {
			return this;
		}
	}
	
	public AnimHelper withTrigger(Button button) {
		this.trigger = button;
		this.trigger.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				anim.startNow();
			}
			
		});
		return this;
	}
	
	public AnimHelper closeOnFinish() {
		this.listener.hideWhenDone = true;
		return this;
	}
	
	public void start() {
		this.anim.start();
	}
	
	private final static class AnimationListenerImplementation implements Animation.AnimationListener {
		
		private AnimHelper instance;
		
		public Boolean hideWhenDone = false;
		
		public AnimationListenerImplementation(AnimHelper value) {
			this.instance = value;
		}

		/**
		 * Makes the target visible at each start, so a view hidden by an earlier run shows again.
		 */
		public void onAnimationStart(Animation animation) {
			this.instance.target.setVisibility(View.VISIBLE);
		}

		public void onAnimationEnd(Animation animation) {
			if (this.hideWhenDone) this.instance.target.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
}
