/*
 * Builds a RelativeLayout frame whose extra child views are made in code rather than in XML. Every
 * constructor first adds a zero-size focusable view. Once inflation ends, three more views are
 * appended after the inflated content: a hidden full-size white holder, a hidden full-size
 * translucent wait overlay and a full-width red bar. Because they are added last and carry no
 * RelativeLayout rules, they sit at the top-left and draw above the inflated children. The two
 * hidden ones get ids so that findViewById can reach them.
 */
package com.talrito.CalorieCount.v2.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrito.CalorieCount.R;

public class AbstractFrameLayout extends RelativeLayout {

	public AbstractFrameLayout(Context context) {
        super(context);
        setupView();
    }
	
    public AbstractFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs );
        setupView();
    }

    public AbstractFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    /**
     * Runs from every constructor, so this view is the first child however the layout is created.
     * It has no size but is focusable in touch mode, so it can take focus without showing
     * anything.
     */
    private void setupView()
    {
    	LinearLayout unfocusedhack = new LinearLayout(this.getContext());
    	unfocusedhack.setLayoutParams(new LinearLayout.LayoutParams(0,0));
    	unfocusedhack.setFocusable(true);
    	unfocusedhack.setFocusableInTouchMode(true);
    	addView(unfocusedhack);
    }
    
	/**
	 * Runs after the XML children have been added, so the views below come after them in child
	 * order and draw over them.
	 */
	public void onFinishInflate() {
        
		LinearLayout fragmentHolder = new LinearLayout(this.getContext());
        // While visible, a clickable full-size container takes touches that would otherwise reach
        // the views beneath it.
        fragmentHolder.setClickable(true);
        fragmentHolder.setBackgroundColor(this.getResources().getColor(android.R.color.white));
        fragmentHolder.setId(R.id.fragmentHolder);
        fragmentHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        // GONE takes no space, so the frame looks unchanged until this holder is made visible.
        fragmentHolder.setVisibility(View.GONE);
        this.addView(fragmentHolder);
		
		
		LinearLayout waitViewContainer = new LinearLayout(this.getContext());
		waitViewContainer.setClickable(true);
		waitViewContainer.setId(R.id.llWaitView);
		waitViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		waitViewContainer.setBackgroundColor(this.getResources().getColor(R.color.translucent_white));
		waitViewContainer.setGravity(Gravity.CENTER);
		// Hidden like the holder; with centre gravity, any child given to it is centred over the
		// whole frame.
		waitViewContainer.setVisibility(View.GONE);
	        
	    this.addView(waitViewContainer);
	        
	    ImageView redbar = new ImageView(this.getContext());
	    redbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    redbar.setContentDescription(getContext().getResources().getString(R.string.app_name));
	    redbar.setBackgroundResource(R.drawable.redline);
	    redbar.bringToFront();
	    this.addView(redbar);
    }
	
	
}
