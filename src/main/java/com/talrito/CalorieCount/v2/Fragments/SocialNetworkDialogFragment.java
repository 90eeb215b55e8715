/*
 * Shows an alert dialog titled with a social network's name and icon, both looked up from the
 * integer id that newInstance stores in the fragment's arguments along with a username and photo
 * URL. Both buttons close the dialog.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;

public class SocialNetworkDialogFragment extends DialogFragment {
	private ViewGroup mRootView;
	
	/**
	 * Values go into the arguments bundle rather than fields so that they survive when the system
	 * recreates the fragment through the public no-argument constructor.
	 */
	public static SocialNetworkDialogFragment newInstance(int socialnetwork, String username, String photoUrl) {
		SocialNetworkDialogFragment f = new SocialNetworkDialogFragment();

        Bundle args = new Bundle();
        args.putInt("socialnetwork", socialnetwork);
        args.putString("username", username);
        args.putString("photoUrl", photoUrl);
        f.setArguments(args);

        return f;
    }
	
	public SocialNetworkDialogFragment(){}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_social_network, null);
		
		// Both lookups read the "socialnetwork" argument, which Bundle.getInt returns as 0 if
		// absent.
		return new AlertDialog.Builder(getActivity())
        .setTitle(SocialNetworkUtil.getSocialNetworkNameById(this.getArguments().getInt("socialnetwork")))
        .setIcon(SocialNetworkUtil.getSocialNetworkIconById(this.getArguments().getInt("socialnetwork")))
        .setView(mRootView)
        .setPositiveButton(R.string.done,
                new DialogInterface.OnClickListener() {
                // An AlertDialog dismisses itself after a button click, so both buttons, each
                // labelled done, just close it.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }
        )
        .setNegativeButton(R.string.done,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }
        )
        .create();		
	}
}
