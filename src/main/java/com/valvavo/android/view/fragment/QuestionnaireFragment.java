/*
 * Shows a dialog that lists rating questions in a RecyclerView and collects each rating into a map
 * keyed by question ID. The adapter writes into that map through onQuestionRated. The questions,
 * listener and initial position come from the setters before the dialog is shown. On recreation
 * they are saved to the Bundle and read back in onViewCreated, before any view is bound. Continue
 * hands the map to the CountsListener and closes through a back press, but only once at least one
 * answer exists. The close icon just backs out.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.Question;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ThankYouActivity;
import com.valvavo.android.view.activity.callbacks.CountsListener;
import com.valvavo.android.view.activity.callbacks.StringIntListener;
import com.valvavo.android.view.adapter.RatingQuestionsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireFragment extends BaseDialogFragment implements View.OnClickListener,
		StringIntListener {
	private LinearLayout continueButton;
	private ImageView closeButton;
	private RecyclerView recyclerView;
	private ArrayList<Question> questions;
	private CountsListener listener;
	private RatingQuestionsAdapter adapter;
	/**
	 * Maps question ID to rating, and the same instance is handed to the adapter, so ratings the
	 * adapter reports land here. It stays null until it is restored or setupRecycler creates it.
	 */
	private HashMap<String, Integer> answers;
	/**
	 * Passed to the adapter's setCurrentRating when the list is built.
	 */
	private int initialPosition;

	public void setInitialPosition(int initialPosition) {
		this.initialPosition = initialPosition;
	}

	public void setListener(CountsListener listener) {
		this.listener = listener;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("questions", questions);
		// Answers are stored as a JSON string, for example {"q1":4}, and onViewCreated rebuilds a
		// HashMap from it.
		outState.putString("answers", new JSONObject(answers).toString());
		outState.putInt("initial", initialPosition);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a saved Bundle, the values given through the setters are used as they are.
		if (savedInstanceState != null) {
			questions = savedInstanceState.getParcelableArrayList("questions");
			initialPosition = savedInstanceState.getInt("initial");
			String answerStr = savedInstanceState.getString("answers");
			if (!StringHelper.isBlank(answerStr))
				try {
					// A map that already exists is kept and not replaced by the saved copy.
					if (answers == null) {
						answers = new HashMap<>();
						JSONObject answObject = new JSONObject(answerStr);
						Iterator<String> iterator = answObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// Blank keys are dropped, and optInt turns a value that is not a
							// number into 0.
							if (!StringHelper.isBlank(key)) {
								answers.put(key, answObject.optInt(key));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
		// The cast needs the host to be a ThankYouActivity whenever no listener was set.
		if (listener == null) {
			listener = (ThankYouActivity) getActivity();
		}
		// The views are bound first, because the click listeners and the recycler setup use those
		// fields.
		bindViews(view);
		setClickListeners();
		setupRecycler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_questionare, container, false);
	}

	private void bindViews(View view) {
		continueButton = (LinearLayout) view.findViewById(R.id.linear_continue);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_question);
		closeButton = (ImageView) view.findViewById(R.id.img_cross);
	}

	private void setClickListeners() {
		continueButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void setupRecycler() {
		// onQuestionRated writes into this map without a null check, so it must exist before the
		// adapter can report answers.
		if (answers == null)
			answers = new HashMap<>();
		adapter = new RatingQuestionsAdapter(this, questions, getActivity().getApplicationContext());
		adapter.setAnswers(answers);
		adapter.setCurrentRating(initialPosition);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				recyclerView.getContext(), 1);
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_cross:
			getActivity().onBackPressed();
			break;
		case R.id.linear_continue:
			// With an empty map the tap does nothing, so the dialog stays open.
			if (listener != null && answers != null && answers.keySet().size() > 0) {
				listener.onCounts(answers);
				getActivity().onBackPressed();
			}
			break;

		}
	}

	@Override
	public void onQuestionRated(String questionID, int answer) {
		answers.put(questionID, answer);
	}
}
