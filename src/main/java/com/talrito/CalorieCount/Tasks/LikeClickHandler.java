/*
 * Handles taps on a like control for one report item. It marks the item liked and bumps its count
 * before sending the like to the server, then undoes both if the server replies with an error. The
 * owner supplies a callback that re-renders the item. setReportItem must be called before the
 * first click, because onClick reads the item without a null check.
 */
package com.talrito.CalorieCount.Tasks;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;

public final class LikeClickHandler implements View.OnClickListener {
    private CalCampReportItem reportItem;
    private AbstractCalorieCountActivity context;
    private final Runnable bindCallback;

    public LikeClickHandler(AbstractCalorieCountActivity context, final Runnable bindCallback)
    {
        this.bindCallback = bindCallback;
        this.context = context;
    }

    public void setReportItem(CalCampReportItem value)
    {
        this.reportItem = value;
    }

    @Override
    public void onClick(View arg0) {
        if( !reportItem.alreadyLiked ) {
            // Update optimistically; rolled back if the request fails
            reportItem.alreadyLiked = true;
            reportItem.likeCount++;
            // Captures the current item so the rollback hits the item that was liked, even if
            // setReportItem swaps in another before the reply.
            final CalCampReportItem likedItem = reportItem;
            API.calcamp_feed_like(reportItem.Id, new APIResponseHandler() {
                @Override
                public void handleResponse(APIResponse response) {
                    String likeText = "Report Liked";
                    if (response instanceof ErrorResponse) {
                        likedItem.likeCount--;
                        likedItem.alreadyLiked = false;
                        // Re-renders so the reverted count and state show; the toast then carries
                        // the error's message instead.
                        bindCallback.run();

                        likeText = ((ErrorResponse) response).getMessage();
                    }
                    Toast.makeText(context, likeText, Toast.LENGTH_SHORT).show();
                }

                @Override
                public AbstractCalorieCountActivity getActivity() {
                    return context;
                }

                @Override
                public Context getContext() {
                    return context.getApplicationContext();
                }
            });
        }
        else {
            // Duration 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(context, "Already Liked", 0).show();
        }

        // Runs on every click, in both branches, so the optimistic change shows before the reply
        // arrives.
        bindCallback.run();
    }
}
