/*
 * Supplies the rows of a calorie-camp feed list. getView inflates row_calcamp_feed_item only when
 * no recycled row is given, caches its child views in a ViewBinder kept as the row's tag, and
 * calls bind to fill them from one CalCampReportItem. Each row shows either an article panel,
 * built from the item's articleContent and articleDefaults JSON, or a report panel; the member
 * name, avatar, badges, counts and pictures are filled in both cases. Taps are routed to the
 * owning CalorieCampFragment (detail view, adding a comment), to API.calcamp_feed_like, or to
 * browser and photo activities. add(array) passes the batch to the fragment before appending each
 * item here.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.v2.Activities.AbstractActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Controllers.AchievementController;
import com.talrito.CalorieCount.v2.Fragments.CalorieCampFragment;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalCampFeedListAdapter extends ArrayAdapter<CalCampReportItem> {

    /**
     * The shared ImageLoader singleton and the options below are used for every image that bind
     * loads.
     */
    public ImageLoader mImageLoader;
    public DisplayImageOptions options;

    /**
     * The hosting activity is used to inflate rows, create badge views and start intents, and it
     * is returned to the like request's response handler.
     */
    private final AbstractActivity mActivity;
    private CalorieCampFragment mFragment;

    public CalCampFeedListAdapter(AbstractActivity act, CalorieCampFragment fragment, int textViewResourceId) {
        // The superclass gets the application context and the given resource id, but getView
        // always inflates its own layout, so that id does not shape the rows.
        super(act.getApplicationContext(),textViewResourceId);

        // options to load images from web
        mImageLoader = ImageLoader.getInstance();
        mActivity = act;
        mFragment = fragment;

        // Every image shows default_food_icon while it loads, when its URI is empty and when
        // loading fails. Results are cached in memory and on disk, and decoded as RGB_565, which
        // takes 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_food_icon)
                .showImageForEmptyUri(R.drawable.default_food_icon)
                .showImageOnFail(R.drawable.default_food_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        ViewBinder binder;

        // A new row gets a fresh binder, which stores itself as the row's tag. A recycled row gets
        // that same binder back from its tag, so findViewById runs once per row rather than once
        // per bind.
        if (retval == null) {
            retval = LayoutInflater.from(mActivity).inflate(R.layout.row_calcamp_feed_item, null);
            binder = new ViewBinder();
            binder.initialize(retval);
        } else
            binder = (ViewBinder) retval.getTag();

        CalCampReportItem item = (CalCampReportItem) getItem(position);

        binder.bind(item);

        return retval;
    }

    /**
     * Holds one row's child views. Rows are reused for other items, so bind must reset every view
     * it changes conditionally, or the values from the previous item stay visible.
     */
    private class ViewBinder {
        private ViewGroup wrapcontent;
        private ViewGroup wraparticle;
        private TextView name;
        private ImageView image;
        private RelativeLayout badgerwrapper;
        private LinearLayout badges;
        private TextView text;
        private TextView day;
        private TextView grade;
        private TextView calorieCount;
        private TextView goalCount;
        private TextView likes;
        private TextView comments;
        private ViewGroup wrapperImages;
        private ImageView imgPicture1;
        private ImageView imgPicture2;

        private TextView articleTitle;
        private TextView articleSnippet;
        private TextView articleAuthor;
        private ImageView articleAuthorImg;
        private ImageView articleLogo;

        public void initialize(View retval) {
            // The tag has to be set here because getView reads it back when this row is recycled.
            retval.setTag(this);

            wraparticle = (ViewGroup) retval.findViewById(R.id.wraparticle);
            articleAuthor = (TextView) retval.findViewById(R.id.articleAuthor);
            articleTitle = (TextView) retval.findViewById(R.id.articleTitle);
            articleSnippet = (TextView) retval.findViewById(R.id.articleSnippet);
            articleAuthorImg = (ImageView) retval.findViewById(R.id.articleAuthorImg);
            articleLogo = (ImageView) retval.findViewById(R.id.articleLogo);
            wrapcontent = (ViewGroup) retval.findViewById(R.id.wrapcontent);
            name = (TextView) retval.findViewById(R.id.calcamp_feeditem_name);
            image = (ImageView) retval.findViewById(R.id.calcamp_feeditem_image);
            text = (TextView) retval.findViewById(R.id.calcamp_feeditem_text);
            day = (TextView) retval.findViewById(R.id.calcamp_feeditem_day);
            grade = (TextView) retval.findViewById(R.id.calcamp_feeditem_grade);
            calorieCount = (TextView) retval.findViewById(R.id.calcamp_feeditem_caloriecount);
            goalCount = (TextView) retval.findViewById(R.id.calcamp_feeditem_goalcount);
            likes = (TextView) retval.findViewById(R.id.calcamp_feeditem_likes);
            comments = (TextView) retval.findViewById(R.id.calcamp_feeditem_comments);
            badges = (LinearLayout) retval.findViewById(R.id.calcamp_feeditem_badges);
            badgerwrapper = (RelativeLayout) retval.findViewById(R.id.calcamp_feeditem_badges_wrapper);
            wrapperImages = (ViewGroup) retval.findViewById(R.id.wrapperImages);
            imgPicture1 = (ImageView) retval.findViewById(R.id.imgPicture1);
            imgPicture2 = (ImageView) retval.findViewById(R.id.imgPicture2);
        }

        public void bind(final CalCampReportItem item) {

            // Both panels are hidden first and exactly one is shown below, so a recycled row never
            // keeps the previous item's panel.
            wrapcontent.setVisibility(View.GONE);
            wraparticle.setVisibility(View.GONE);

            if (item.isAboutArticle) {
                try {
                    wraparticle.setVisibility(View.VISIBLE);

                    // The author block comes from the "bio" object: its name, its image, and a
                    // link on both when "url" is non-empty.
                    if (item.articleContent != null && item.articleContent.has("bio")) {
                        articleAuthor.setText(item.articleContent.getJSONObject("bio").optString("name", ""));

                        mImageLoader.displayImage(item.articleContent.getJSONObject("bio").optString("image", ""), articleAuthorImg, options);

                        if (item.articleContent.getJSONObject("bio").has("url") && !StringUtil.isEmptyOrNull(item.articleContent.getJSONObject("bio").getString("url"))) {
                            final String authorurl = item.articleContent.getJSONObject("bio").optString("url", "");
                            // The name and the picture each open the author URL with ACTION_VIEW,
                            // which usually launches a browser.
                            articleAuthor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorurl));
                                    mActivity.startActivity(browserIntent);
                                }
                            });
                            articleAuthorImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorurl));
                                    mActivity.startActivity(browserIntent);
                                }
                            });
                        }
                    }

                    // The title and snippet are set to "" when missing, so text from a recycled
                    // row does not carry over. The panel opens content.url only when that URL is
                    // non-empty; otherwise its click listener is removed.
                    if (item.articleContent != null && item.articleContent.has("content")) {
                        JSONObject content = item.articleContent.getJSONObject("content");
                        if (content.has("url") && !StringUtil.isEmptyOrNull(content.getString("url"))) {
                            final String authorurl = content.optString("url", "");
                            wraparticle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorurl));
                                    mActivity.startActivity(browserIntent);
                                }
                            });
                        } else
                            wraparticle.setOnClickListener(null);
                        if (content.has("title") && !StringUtil.isEmptyOrNull(content.getString("title")))
                            articleTitle.setText(content.getString("title"));
                        else
                            articleTitle.setText("");
                        if (content.has("snippet") && !StringUtil.isEmptyOrNull(content.getString("snippet")))
                            articleSnippet.setText(content.getString("snippet"));
                        else
                            articleSnippet.setText("");
                    } else {
                        wraparticle.setOnClickListener(null);
                        articleTitle.setText("");
                        articleSnippet.setText("");
                    }

                    // articleDefaults supplies an optional logo URL and an optional background
                    // given as comma-separated RGB components.
                    if (item.articleDefaults != null) {
                        if (item.articleDefaults.has("logo") && !StringUtil.isEmptyOrNull(item.articleDefaults.getString("logo")))
                            mImageLoader.displayImage(item.articleDefaults.getString("logo"), articleLogo, options);

                        if (item.articleDefaults.has("background") && !StringUtil.isEmptyOrNull(item.articleDefaults.getString("background"))) {
                            // For example, "255, 128, 0" splits into three parts, which are
                            // trimmed and passed to Color.rgb(255, 128, 0). A value that does not
                            // have exactly three parts leaves the background unchanged.
                            String[] temp = item.articleDefaults.getString("background").split(",");
                            if (temp.length == 3)
                                wraparticle.setBackgroundColor(Color.rgb(Integer.valueOf(temp[0].trim()), Integer.valueOf(temp[1].trim()), Integer.valueOf(temp[2].trim())));
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException is only logged. Anything set before the failing lookup stays
                    // as it is, and binding carries on with the shared fields below.
                    e.printStackTrace();
                }
            } else
                wrapcontent.setVisibility(View.VISIBLE);

            // The detail listener is attached for article rows too, although their wrapcontent is
            // hidden.
            wrapcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFragment.loadDetailFragment(item);
                }
            });

            name.setText(item.memberName);
            mImageLoader.displayImage(item.avatarUrl, image, options);

            // Old badges are removed before adding new ones, so a recycled row does not pile them
            // up. Each achievement id becomes an ImageView with a 5-pixel right margin, and
            // AchievementController maps the id to its drawable.
            if (item.achievements != null && item.achievements.length > 0) {
                badgerwrapper.setVisibility(View.VISIBLE);
                badges.removeAllViews();

                for (int i = 0; i < item.achievements.length; i++) {
                    ImageView imageView = new ImageView(mActivity);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 5, 0);
                    imageView.setLayoutParams(params);

                    imageView.setImageResource(AchievementController.getAchivementResourcesByAchivementId(item.achievements[i]));
                    badges.addView(imageView);
                }
            } else
                badgerwrapper.setVisibility(View.GONE);

            // The text goes through ConversionUtil.ellipsize with a limit of 200 and a suffix, and
            // is then parsed by Html.fromHtml, so HTML tags in it are rendered rather than shown.
            String content = ConversionUtil.ellipsize(item.text, 200, "? more");
            text.setText(Html.fromHtml(content));
            day.setText(String.format("Day %1$s", item.day));
            // The grade is blank when it is null, empty or the literal string "null".
            if (item.grade != null && !item.grade.equals("") && !item.grade.equals("null"))
                grade.setText(String.format("%1$s", item.grade));
            else
                grade.setText("");
            calorieCount.setText(String.format("%1$s", item.calorieCount));
            goalCount.setText(String.format("%1$s", item.goalCount));
            likes.setText(String.format("%1$s", item.likeCount));
            likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler runs when the like request completes. It either toasts an error
                    // or reads the response's "alerts" object.
                    final APIResponseHandler responseHandler = new APIResponseHandler() {
                        @Override
                        public AbstractCalorieCountActivity getActivity() {
                            return mActivity;
                        }

                        @Override
                        public Context getContext() {
                            return mActivity.getApplicationContext();
                        }

                        @Override
                        public void handleResponse(APIResponse response) {
                            String mMessage = "";
                            JSONObject alerts = new JSONObject();

                            // An error response is shown through its toString in a long toast, and
                            // the count is not changed.
                            if (response instanceof ErrorResponse) {
                                ErrorResponse err = (ErrorResponse)response;
                                Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                            } else {
                                alerts = response.getJson().optJSONObject("alerts");

                                if (response instanceof ErrorResponse)
                                    mMessage = ((ErrorResponse) response).getMessage();
                                else if (alerts == null || alerts.length() == 0) {
                                    likes.setText(String.valueOf(Integer.valueOf(likes.getText().toString()) + 1));
                                    mMessage = "Report Liked";
                                } else {
                                    try {
                                        // When alerts are present, only the "message" field of the
                                        // first entry in alerts.message is shown. If that field is
                                        // absent, the toast text stays "".
                                        JSONArray msgs = alerts.getJSONArray("message");
                                        if (msgs.length() > 0) {
                                            JSONObject msg = msgs.getJSONObject(0);
                                            if (msg.has("message"))
                                                mMessage = msg.getString("message");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Toast.makeText(mActivity, mMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    // The like is sent for item.Id, and the handler above reacts to the result.
                    API.calcamp_feed_like(item.Id, responseHandler);
                }
            });
            comments.setText(String.format("%1$s", item.commentCount));
            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFragment.addComment(item.Id);
                }
            });

            // Both thumbnails are hidden first, then shown again for the first one or two entries
            // of feedimages.
            imgPicture1.setVisibility(View.GONE);
            imgPicture2.setVisibility(View.GONE);

            if (item.feedimages.length > 0) {
                imgPicture1.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(item.feedimages[0], imgPicture1, options);

                // Tapping the picture area opens ViewPhotoActivity with the first large image as
                // "photourl" and the whole feedlargeimages array as "pictures". This listener is
                // only set when feedimages is non-empty.
                wrapperImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity.getApplicationContext(), ViewPhotoActivity.class);
                        intent.putExtra("photourl", item.feedlargeimages[0]);
                        intent.putExtra("pictures", item.feedlargeimages);
                        mActivity.startActivity(intent);
                    }
                });
            }

            if (item.feedimages.length > 1) {
                imgPicture2.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(item.feedimages[1], imgPicture2, options);
            }
        }
    }

    /**
     * The whole array is handed to the fragment first, then each item is appended to this adapter
     * one at a time.
     */
    public void add(CalCampReportItem[] items) {
        mFragment.setItems(items);
        for (CalCampReportItem item : items)
            add(item);
    }
}
