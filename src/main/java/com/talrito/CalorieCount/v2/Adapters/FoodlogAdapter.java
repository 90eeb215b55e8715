/*
 * Feeds an expandable list with one day's food log: one group per meal, plus an extra group for
 * entries that match no known meal code. The constructor splits the entries into per-meal lists.
 * It also pulls each meal's notes and photo records out of JSON objects keyed "1" to "4".
 * getChildrenCount, getChildView and getGroupView then read that shared state by group position,
 * in the order breakfast, lunch, dinner, snack, others. Within a group, food rows come first, then
 * note rows, then one totals footer; row taps and header buttons hand work back to the owning
 * fragment or start a photo viewer.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Fragments.FoodlogFragment;
import com.talrito.CalorieCount.v2.Utilities.GradeUtility;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodlogAdapter extends BaseExpandableListAdapter {
	private final String TAG = "FoodlogAdapter";

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final FoodActivity mActivity;
	private final FoodlogFragment mFragment;

	/**
	 * Group labels loaded from resources; getGroupCount returns their length, so this array
	 * decides how many groups the list shows.
	 */
	private final String[] meals;
	/**
	 * Entry buckets filled once by the constructor and only read afterwards; group positions 0 to
	 * 4 index them in this order.
	 */
	private ArrayList<FoodLogEntryData> breakfast = new ArrayList<FoodLogEntryData>();
	private ArrayList<FoodLogEntryData> lunch = new ArrayList<FoodLogEntryData>();
	private ArrayList<FoodLogEntryData> dinner = new ArrayList<FoodLogEntryData>();
	private ArrayList<FoodLogEntryData> snack = new ArrayList<FoodLogEntryData>();
	private ArrayList<FoodLogEntryData> others = new ArrayList<FoodLogEntryData>();

	/**
	 * Notes per meal. Each stays an empty array unless the notes object has its key, and a group's
	 * note rows are placed after its food rows.
	 */
	private JSONArray breakfastnotes = new JSONArray();
	private JSONArray lunchnotes = new JSONArray();
	private JSONArray dinnernotes = new JSONArray();
	private JSONArray snacknotes = new JSONArray();

	/**
	 * Photo records per meal, read by getGroupView. Each element is read as holding a "_picid"
	 * object with "small" and "full" URL strings.
	 */
	private JSONArray breakfastimages = new JSONArray();
	private JSONArray lunchimages = new JSONArray();
	private JSONArray dinnerimages = new JSONArray();
	private JSONArray snackimages = new JSONArray();

	/**
	 * Kinds of child row. getChildView picks one from the child position and from whether it is
	 * the group's last child.
	 */
	private enum RowType {
		Food, Note, Footer
	}

	/**
	 * The image loader instance used for every header thumbnail.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Shared by every thumbnail: the default food icon shows while loading, for an empty URL and
	 * on failure. Results are cached in memory and on disk, and decoded as 16-bit RGB_565 bitmaps
	 * scaled exactly to the view.
	 */
	public DisplayImageOptions options;

	public FoodlogAdapter(FoodActivity activity,
			ArrayList<FoodLogEntryData> objects, JSONObject notes, JSONObject images, FoodlogFragment fragment) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_food_icon)
			.showImageForEmptyUri(R.drawable.default_food_icon)
			.showImageOnFail(R.drawable.default_food_icon)
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).build();

		mFragment = fragment;

		// Meal codes are matched by index: element 0 means breakfast, 1 lunch, 2 dinner and 3
		// snack. An entry whose mealtime equals none of the four goes to others, which is the only
		// list group 4 reads.
		int[] mealsCode = mContext.getResources()
				.getIntArray(
						R.array.mealsCode);

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getMealtime() == mealsCode[0]) {
				breakfast.add(objects.get(i));
			} else if (objects.get(i).getMealtime() == mealsCode[1]) {
				lunch.add(objects.get(i));
			} else if (objects.get(i).getMealtime() == mealsCode[2]) {
				dinner.add(objects.get(i));
			} else if (objects.get(i).getMealtime() == mealsCode[3]) {
				snack.add(objects.get(i));
			}else{
				others.add(objects.get(i));
			}
		}
		
		
		// The mealswithOthers labels are used only when at least one entry fell outside the four
		// meals.
		if (others.size()==0){
			this.meals = mContext.getResources().getStringArray(
					R.array.meals);
		} else{
			this.meals = mContext.getResources().getStringArray(
					R.array.mealswithOthers);
		}
		
		
		// Notes are keyed "1" to "4" for breakfast to snack. A missing key, or a value that is not
		// an array, leaves that meal's notes empty, since the exception is only logged.
		if (notes.has("1")) {
			try {
				breakfastnotes = notes.getJSONArray("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (notes.has("2")) {
			try {
				lunchnotes = notes.getJSONArray("2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (notes.has("3")) {
			try {
				dinnernotes = notes.getJSONArray("3");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (notes.has("4")) {
			try {
				snacknotes = notes.getJSONArray("4");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// Photo lists use the same "1" to "4" keys and fall back to an empty array the same way.
		if (images.has("1")) {
			try {
				breakfastimages = images.getJSONArray("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (images.has("2")) {
			try {
				lunchimages = images.getJSONArray("2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		if (images.has("3")) {
			try {
				dinnerimages = images.getJSONArray("3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (images.has("4")) {
			try {
				snackimages = images.getJSONArray("4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Groups and children carry no backing objects and all ids are 0; every view is built straight
	 * from the adapter's lists.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FoodlogAdapter.RowType rowType;
		ViewGroup rootview;
		final ArrayList<FoodLogEntryData> data;
		final JSONArray notes;

		// Selects the lists for this group. Others never has notes, and any position past 4 gets
		// empty lists.
		switch (groupPosition) {
		case 0:
			data = breakfast;
			notes = breakfastnotes;
			break;
		case 1:
			data = lunch;
			notes = lunchnotes;
			break;
		case 2:
			data = dinner;
			notes = dinnernotes;
			break;
		case 3:
			data = snack;
			notes = snacknotes;
			break;
		case 4:
			data = others;
			notes = new JSONArray();
			break;
		default:
			data = new ArrayList<FoodLogEntryData>();
			notes = new JSONArray();
		}

		// Food rows occupy positions 0 to data.size()-1, and later positions are notes. The last
		// position is always the footer, because getChildrenCount adds one to the food and note
		// count.
		if (childPosition < data.size() && !isLastChild)
			rowType = FoodlogAdapter.RowType.Food;
		else
			rowType = FoodlogAdapter.RowType.Note;

		if (isLastChild) {
			rowType = FoodlogAdapter.RowType.Footer;
			// A new view is inflated on every call instead of reusing convertView, so no listener,
			// visibility or text from an earlier row carries over.
			rootview = (ViewGroup) mInflater.inflate(R.layout.footer_foodlog,
					null);

			TextView txtCarbs = (TextView) rootview.findViewById(R.id.txtCarbs);
			TextView txtFat = (TextView) rootview.findViewById(R.id.txtFat);
			TextView txtProtein = (TextView) rootview
					.findViewById(R.id.txtProtein);
			TextView txtCalories = (TextView) rootview
					.findViewById(R.id.txtCalories);

			int carbs = 0;
			int fat = 0;
			int protein = 0;
			int calories = 0;

			int i;
			// Carbs, fat and protein are cut to whole numbers per entry before summing. For
			// example, entries with 2.7 g and 3.6 g of fat total 5, not 6.
			for (i = 0; i < data.size(); i++) {
				carbs = carbs + Double.valueOf(data.get(i).getCarbs()).intValue();
				fat = fat + Double.valueOf(data.get(i).getFat()).intValue();
				protein = protein
						+ Double.valueOf(data.get(i).getProtein()).intValue();
				calories = calories + data.get(i).getCalories();
			}
			
			// Note calories count toward the footer's calorie total only. A note without a
			// "calories" key, or with a non-numeric value, adds 0 through optInt's default.
			for (i = 0; i < notes.length(); i++) {
				try {
					if (notes.getJSONObject(i).has("calories"))
					calories = calories + Integer.valueOf(notes.getJSONObject(i).optInt("calories", 0));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// Only the carbs total goes through NumberUtility.roundZeroDecimals; fat, protein and
			// calories are shown exactly as summed.
			txtCarbs.setText(String.valueOf(Double.valueOf(NumberUtility.roundZeroDecimals(carbs)).intValue()));
			txtFat.setText(String.valueOf(fat));
			txtProtein.setText(String.valueOf(protein));
			txtCalories.setText(String.valueOf(calories));

		} else {
			rootview = (ViewGroup) mInflater.inflate(
					R.layout.row_food_log_entry, null);
			ImageView imgIcon = (ImageView) rootview
					.findViewById(R.id.imgIcon);
			TextView txtFoodName = (TextView) rootview
					.findViewById(R.id.txtName);
			TextView txtDescription = (TextView) rootview
					.findViewById(R.id.txtDescription);
			TextView txtGrade = (TextView) rootview.findViewById(R.id.txtGrade);

			ViewGroup row = (ViewGroup) rootview
					.findViewById(R.id.foodLog_entry_row);

			if (rowType == FoodlogAdapter.RowType.Food) {

				int[] mealsCode = mContext.getResources()
						.getIntArray(
								R.array.mealsCode);

				// Copied to a final local so the listeners can read it. The code is picked by
				// groupPosition, so opening a food first sets the current meal time to that
				// group's meal code.
				final int[] mealscode = mealsCode;

				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opening the food is skipped once the fragment is detached.
						if (!mFragment.isDetached()) {
							CalorieCountApplication.setCurrentMealTime(mealscode[groupPosition]);
							mFragment.viewFood(data
									.get(childPosition).getFoodId(), data
									.get(childPosition).getGrams());
						}
					}
				});
				row.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						// The long press offers the view_food_options items by index: 0 opens the
						// food the same way as a tap, and 1 deletes the entry by its log id. Any
						// other index does nothing.
						new AlertDialog.Builder(mFragment.getActivity())
								.setTitle(data.get(childPosition).getDescription())
								.setItems(R.array.view_food_options,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												switch (which) {

												// view
												case 0:
													CalorieCountApplication.setCurrentMealTime(mealscode[groupPosition]);
													mFragment.viewFood(data
															.get(childPosition).getFoodId(), data
															.get(childPosition).getGrams());
													break;

												// delete
												case 1:
													mFragment.deleteFood(data
															.get(childPosition)
															.getFlogId());
													break;
												}
											}
										}).create().show();

						// Returning true consumes the long press, so the row's tap listener does
						// not also fire.
						return true;
					}
				});
				if (data.get(childPosition).isFavorited())
					imgIcon.setImageResource(R.drawable.menu_fav_on);
				else
					imgIcon.setImageResource(R.drawable.menu_fav_off);

				
				txtFoodName.setText(data.get(childPosition).getDescription());
				txtGrade.setText(data.get(childPosition).getGrade());

				// The grade is read back from the text view and passed to GradeUtility after the
				// background is cleared, so the colour follows the text actually shown.
				final String grade = txtGrade.getText().toString();
				txtGrade.setBackgroundResource(0);
				GradeUtility.bindGradeColor(grade, txtGrade);

				// Gives text such as "250 calories (100g)" for an entry with 250 calories and 100
				// grams. The word is a literal here, while note rows use R.string.calories.
				txtDescription.setText(String.valueOf(data
						.get(childPosition).getCalories())
						+ " "
						+"calories" + " ("
						+ String.valueOf(data.get(childPosition).getGrams())
						+ "g" + ")");

			} else if (rowType == FoodlogAdapter.RowType.Note) {

				// Worked example: with 3 food entries, child position 4 maps to note index 1.
				final JSONArray tempnotes = notes;
				// notes come after the food entries in the group
				final int noteposition = childPosition - data.size();

				final TextView txtCalories = (TextView) rootview
						.findViewById(R.id.txtCalories);

				imgIcon.setImageResource(R.drawable.icon_note_gray);
				txtGrade.setVisibility(View.GONE);
				// getString throws when a key is missing, and the exception is only logged. So a
				// note without "description" keeps its title but no description, and one without
				// "calories" never shows the calorie line.
				try {

					txtFoodName.setText(tempnotes.getJSONObject(noteposition)
							.getString("title"));
					txtDescription
							.setText(tempnotes.getJSONObject(noteposition)
									.getString("description"));
					// The calorie line becomes visible only for a non-empty calories value;
					// otherwise it keeps the layout's own visibility.
					if (!StringUtil.isEmptyOrNull(tempnotes
							.getJSONObject(noteposition).getString("calories"))) {
						txtCalories.setVisibility(View.VISIBLE);
						txtCalories.setText(tempnotes
								.getJSONObject(noteposition)
								.getString("calories")
								+ " "
								+ mContext.getResources().getString(
										R.string.calories));
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Tap and long press show the same dialog. Whichever item is chosen, the note is
				// deleted by its "id", and a note without "id" is left in place with no message.
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							new AlertDialog.Builder(mFragment.getActivity())
									.setTitle(
											tempnotes.getJSONObject(noteposition)
													.getString("title"))
									.setItems(
											R.array.view_note_options,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														mFragment.deleteNote(tempnotes
																.getJSONObject(
																		noteposition)
																.getString(
																		"id"));
													} catch (JSONException e) {
													}
												}
											}).create().show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				row.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						try {

							new AlertDialog.Builder(mFragment.getActivity())
									.setTitle(
											tempnotes.getJSONObject(noteposition)
													.getString("title"))
									.setItems(
											R.array.view_note_options,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														mFragment.deleteNote(tempnotes
																.getJSONObject(
																		noteposition)
																.getString(
																		"id"));
													} catch (JSONException e) {
													}
												}
											}).create().show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return true;
					}
				});

			}
		}
		return rootview;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int position = 0;
		// A meal with no food and no notes has no children, not even a footer. Otherwise the count
		// is foods plus notes plus one footer: 2 breakfast entries and 1 note give 4 children,
		// with foods at 0 and 1, the note at 2 and the footer at 3.
		switch (groupPosition) {

		case 0:
			if (breakfast.size() > 0 || breakfastnotes.length() > 0)
				position = breakfast.size() + breakfastnotes.length() + 1;
			else
				position = 0;
			break;
		case 1:
			if (lunch.size() > 0 || lunchnotes.length() > 0)
				position = lunch.size() + lunchnotes.length() + 1;
			else
				position = 0;
			break;
		case 2:
			if (dinner.size() > 0 || dinnernotes.length() > 0)
				position = dinner.size() + dinnernotes.length() + 1;
			else
				position = 0;
			break;
		case 3:
			if (snack.size() > 0 || snacknotes.length() > 0)
				position = snack.size() + snacknotes.length() + 1;
			else
				position = 0;
			break;
		case 4:
			// Others always counts its footer and never has notes.
			position = others.size() + 1;
			break;
		default:
			position = 0;
			break;
		}
		return position;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return meals.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroup rootview = (ViewGroup) mInflater.inflate(
				R.layout.header_foodlog, null);

		final int position;

		// maps the group position to a meal
		// case 0 - breakfast
		// case 1 - lunch
		// case 2 - dinner
		// case 3 - snacks
		// case 4 - others
		switch (groupPosition) {
		case 0:
			position = 0;
			break;
		case 1:
			position = 1;
			break;
		case 2:
			position = 2;
			break;
		case 3:
			position = 3;
			break;
		// Every group position past 3 is treated as others.
		default:
			position = 4;
			break;
		}

		// Others has no photos, so its header shows no thumbnails.
		JSONArray images = new JSONArray();

		switch (position) {
		case 0:
			images = breakfastimages;
			break;
		case 1:
			images = lunchimages;
			break;
		case 2:
			images = dinnerimages;
			break;
		case 3:
			images = snackimages;
			break;
		case 4:
			images = new JSONArray();
			break;

		}

		TextView txtMeal = (TextView) rootview.findViewById(R.id.txtMeal);

		// The others header gets a plain label and hides its note and camera buttons. Meal headers
		// get a "+" label that starts adding food for that meal.
		if (position > 3) {
			txtMeal.setText(meals[groupPosition]);
			rootview.findViewById(R.id.btnNote).setVisibility(View.GONE);
			rootview.findViewById(R.id.btnCamera).setVisibility(View.GONE);
		} else {
			txtMeal.setText("+" + meals[groupPosition]);
			txtMeal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code is looked up on each tap by the mapped position, so headers 0 to 3
					// pass mealsCode elements 0 to 3 to the fragment.
					int[] key = mContext.getResources()
							.getIntArray(
									R.array.mealsCode);
					mFragment.AddFoodwithMealTime(key[position]);
				}
			});
		
			ImageView btnNote = (ImageView) rootview.findViewById(R.id.btnNote);
			btnNote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] key = mContext.getResources()
							.getIntArray(
									R.array.mealsCode);
					mFragment.NewNote(key[position]);
				}
			});
		
			ImageView btnCamera = (ImageView) rootview.findViewById(R.id.btnCamera);
			btnCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] key = mContext.getResources()
							.getIntArray(
									R.array.mealsCode);
					// The current meal time is set before the photo flow starts, just as the food
					// row tap does before viewFood.
					CalorieCountApplication.setCurrentMealTime(key[position]);
					mFragment.addMealPhotoClick(key[position]);
				}
			});
		

		// At most two thumbnails are shown, each from a photo's "small" URL. The photo button
		// opens ViewPhotoActivity with the first thumbnail's URL as "photourl" and every photo's
		// "full" URL as "pictures".
		if (images.length() >= 1) {

			try {
				final String imageUrl1 = images.getJSONObject(0)
						.getJSONObject("_picid").getString("small");
				ImageView imgPicture1 = (ImageView) rootview
						.findViewById(R.id.imgPicture1);
				imgPicture1.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(
						imageUrl1, imgPicture1, options);
				
				// A record missing "_picid" or "full" throws here, so the photo button is never
				// wired even though the first thumbnail is already visible.
				final String[] imagesStringArray = new String[images.length()];
				
				for(int i=0;i<images.length();i++){
					imagesStringArray[i] = images.getJSONObject(i)
							.getJSONObject("_picid").getString("full");
				}

				rootview.findViewById(R.id.btnImages).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity, ViewPhotoActivity.class);
								intent.putExtra("photourl", imageUrl1);
								intent.putExtra("pictures", imagesStringArray);
								mActivity.startActivity(intent);
								
							}
						});

				

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The second thumbnail has its own try, so a bad second record still leaves the first
			// one shown.
			if (images.length() >= 2) {
				try {
					String imageUrl2 = images.getJSONObject(1)
							.getJSONObject("_picid").getString("small");
					ImageView imgPicture2 = (ImageView) rootview
							.findViewById(R.id.imgPicture2);
					imgPicture2.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(
							imageUrl2, imgPicture2, options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} 
		
		}
		return rootview;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Only the last child, the totals footer, is unselectable; food and note rows can be
		// selected.
		if (getChildrenCount(groupPosition) - 1 == childPosition)
			return false;
		else
			return true;

	}

}
