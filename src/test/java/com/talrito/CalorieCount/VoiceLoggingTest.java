package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.ISpeechEditActivity;
import com.talrito.CalorieCount.Activities.ISpeechNoResultsActivity;
import com.talrito.CalorieCount.Activities.ISpeechNoResultsForTextActivity;
import com.talrito.CalorieCount.Activities.ISpeechProcessingActivity;
import com.talrito.CalorieCount.Activities.ISpeechRecordActivity;
import com.talrito.CalorieCount.Activities.ISpeechResultsActivity;
import com.talrito.CalorieCount.Activities.ISpeechVoiceLoggerActivity;
import com.talrito.CalorieCount.Activities.RecipeIngredientsListActivity;
import com.talrito.CalorieCount.Activities.ViewFoodActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;

import org.ispeech.SpeechRecognizer;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Voice logging: what is said (or typed) is parsed by the server into foods, shown and logged. */
public class VoiceLoggingTest extends AbstractAppTest {
	@Test
	public void spokenMealIsParsedAndLogged() throws Exception {
		signIn("talker", "pass1");
		// Fixes the transcript and confidence the recogniser reports for the next recording.
		SpeechRecognizer.setResult("two eggs and a slice of toast", 0.9f);
		ISpeechResultsActivity a = record();
		ListView list = (ListView) a.findViewById(R.ispeech_results.lvResults);
		// Each of the two foods in the phrase gets its own row.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ViewFoodActivity f = next(ViewFoodActivity.class);
		waitFor(() -> "Egg".equals(ActivityLogTest.text(f, R.id.viewFood_info_name)));
		// Lets the detail screen's own API calls finish before the log button on the results
		// screen sends its request.
		waitForApi();
		// The click goes to the results screen a, which is still alive beneath the detail screen,
		// not to f.
		a.findViewById(R.ispeech_results.btnLogItems).performClick();
		next(FoodActivity.class);
		// Each entry reads "description grams mealtime": an egg of 100 g and toast of 22 g, both
		// at mealtime 1, taken from the foodMealTime extra that record passes.
		assertEquals("[Egg, whole, hard-boiled 100 1, Toast, white, commercially prepared 22 1]", foodLog());
	}

	@Test
	public void typedRecipeLetsUserPickAnotherMatch() throws Exception {
		signIn("typist", "pass1");
		// The mealtime 3 given here is the mealtime the logged rice carries at the end.
		ISpeechEditActivity e = start(ISpeechEditActivity.class, new Intent().putExtra("foodMealTime", 3));
		type(e, R.speech_edit.etSpeechTranscription, "a cup of rice");
		e.findViewById(R.speech_edit.btnManualEntry).performClick();
		ISpeechResultsActivity a = next(ISpeechResultsActivity.class);
		ListView list = (ListView) a.findViewById(R.ispeech_results.lvResults);
		// Clicking the first row's matches count opens the list of other matches for that food,
		// not its detail screen.
		list.getChildAt(0).findViewById(R.ispeech_results_row.matchesCount).performClick();
		RecipeIngredientsListActivity r = next(RecipeIngredientsListActivity.class);
		list = (ListView) r.findViewById(R.recipe_ingredients_list.lvResults);
		// Picks the second match, position 1, which opens a new results screen with that match in
		// place of the first, as the 195 g brown rice in the log shows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		a = next(ISpeechResultsActivity.class);
		a.findViewById(R.ispeech_results.btnLogItems).performClick();
		next(FoodActivity.class);
		assertEquals("[Rice, brown, long-grain, cooked 195 3]", foodLog());
	}

	@Test
	public void silenceAndGibberishShowNoResults() throws Exception {
		signIn("mumbler", "pass1");
		// A null transcript with zero confidence must lead to the no-results screen; its edit icon
		// opens the edit screen, where gibberish typed in gets no-results-for-text, and nothing is
		// logged.
		SpeechRecognizer.setResult(null, 0);
		record(ISpeechNoResultsActivity.class).findViewById(R.ispeech_no_results.ivEdit).performClick();
		ISpeechEditActivity e = next(ISpeechEditActivity.class);
		type(e, R.speech_edit.etSpeechTranscription, "zzz qqq");
		e.findViewById(R.speech_edit.btnManualEntry).performClick();
		next(ISpeechNoResultsForTextActivity.class);
		assertEquals("[]", foodLog());
	}

	private ISpeechResultsActivity record() throws Exception {
		return record(ISpeechResultsActivity.class);
	}

	/** Records from the voice logger until the countdown ends, then waits for the recogniser's answer. */
	private <T extends AbstractCalorieCountActivity> T record(Class<T> type) throws Exception {
		ISpeechVoiceLoggerActivity v = start(ISpeechVoiceLoggerActivity.class, new Intent().putExtra("foodMealTime", 1));
		// The record screen finishes itself when its countdown ends, which is what the wait below
		// polls for.
		v.findViewById(R.ispeech_voice_logger.btnRecord).performClick();
		final ISpeechRecordActivity r = next(ISpeechRecordActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return r.isFinishing(); }
		});
		// Advances the main looper's clock by 200 ms, running whatever falls due within that span,
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		next(ISpeechProcessingActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// next checks the class of the started screen, so any other outcome, such as no results
		// when results were expected, fails here.
		return next(type);
	}

	/** The user's food log as the server holds it: "description grams mealtime" per entry. */
	private static String foodLog() throws Exception {
		final APIResponse[] reply = new APIResponse[1];
		// Built by hand to read the whole log, because the app's screens show only part of it; the
		// userid is the one that signIn cached.
		APIMethodInvocation call = new APIMethodInvocation("get_flog_data", APIMethodType.get, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public android.content.Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		call.put("userid", APIMethodInvocation.getCachedUserid());
		// The range is wide enough to take in every entry dated today.
		call.put("date_start", "2000-01-01");
		call.put("date_end", "2100-01-01");
		API.queueAuthorizedCall(call);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
		StringBuilder s = new StringBuilder();
		JSONArray days = reply[0].getJson().getJSONArray("days");
		for (int d = 0; d < days.length(); d++) {
			JSONArray entries = days.getJSONObject(d).getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				// The comma separator is added only when something is already in the builder, so
				// it falls between entries alone, across all days in order; an empty log yields
				// "[]".
				s.append(s.length() == 0 ? "" : ", ").append(entries.getJSONObject(i).getString("description")).append(' ')
						.append(entries.getJSONObject(i).getInt("grams")).append(' ').append(entries.getJSONObject(i).getInt("mealtime"));
			}
		}
		return "[" + s + "]";
	}
}
