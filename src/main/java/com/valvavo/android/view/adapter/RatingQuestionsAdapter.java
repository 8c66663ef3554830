/*
 * Shows each Question as a row with its id, its text, five tappable rating buttons and an image
 * that reflects a rating from 0 to 5. Every rating, whether it comes from a button tap or from
 * binding, goes through updateRating, which swaps the image and reports the question text and the
 * rating to the StringIntListener. Saved answers, keyed by question text, seed the rating shown
 * when a row is bound. The first row instead uses currentRating, which setCurrentRating sets and a
 * saved answer for that question overrides. Taps are not written back into the answers map; only
 * the listener hears about them.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Question;
import com.valvavo.android.view.activity.callbacks.StringIntListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Question> questions;
    private StringIntListener listener;
    /**
     * Keyed by question text, not by id; may be null, which binding treats as no saved answers.
     */
    private HashMap<String, Integer> answers;
    private Context context;
    /**
     * Read only when binding the first row, and overwritten there by a saved answer for that
     * question when one exists.
     */
    private int currentRating;

    public void setAnswers(HashMap<String, Integer> answers) {
        this.answers = answers;
    }
    public void setCurrentRating(int rating){
        currentRating = rating;
    }

    public RatingQuestionsAdapter(StringIntListener listener, ArrayList<Question> questions, Context context) {
        this.questions = questions;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View rowView = inflateRow(parent, R.layout.rating_bar_view);
        return new QuestionHolder(rowView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof QuestionHolder) {
            final QuestionHolder questionHolder = (QuestionHolder) holder;
            questionHolder.idText.setText(questions.get(position).getId());
            questionHolder.questionText.setText(questions.get(position).getQuestion());

            // The first row shows currentRating rather than defaulting to 0, and it reports its
            // rating to the listener on every bind.
            if(position == 0){

                if (answers != null && answers.keySet().size() > 0 && answers.containsKey(questions.get(position).getQuestion())) {
                    currentRating = answers.get(questions.get(position).getQuestion());
                }
                updateRating(questionHolder, currentRating, position);
                if (listener != null) {
                    listener.onQuestionRated(questions.get(position).getQuestion(), currentRating);
                }
            }
            else {
                // Other rows show their saved answer or 0, e.g. with answers {"Q2" → 4} the row
                // for "Q2" shows image 4 and any unanswered row shows image 0; either value is
                // also reported to the listener.
                updateRating(questionHolder, answers != null && answers.keySet().size() > 0 && answers.containsKey(questions.get(position).getQuestion()) ? answers.get(questions.get(position).getQuestion()) : 0, position);
            }


            // Listeners are rebuilt on every bind and capture the holder and the position at bind
            // time; each button sends its own fixed value from 1 to 5.
            questionHolder.ratingButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRating(questionHolder, 1, position);
                }
            });

            questionHolder.ratingButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRating(questionHolder, 2, position);
                }
            });
            questionHolder.ratingButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRating(questionHolder, 3, position);
                }
            });
            questionHolder.ratingButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRating(questionHolder, 4, position);
                }
            });
            questionHolder.ratingButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRating(questionHolder, 5, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // The questions list from the constructor must not be null, since its size is read
        // directly.
        return questions.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {


        public CustomFontTextView idText;
        public CustomFontTextView questionText;
        public ImageView pointImage;
        public RatingBar ratingBar;
        public CustomFontTextView ratingButton1;
        public CustomFontTextView ratingButton2;
        public CustomFontTextView ratingButton3;
        public CustomFontTextView ratingButton4;
        public CustomFontTextView ratingButton5;



        public QuestionHolder(View itemView) {
            super(itemView);

            idText = (CustomFontTextView) itemView.findViewById(R.id.text_id);
            questionText = (CustomFontTextView) itemView.findViewById(R.id.text_question);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar_question);
            pointImage = (ImageView) itemView.findViewById(R.id.point_image);
            ratingButton1 = (CustomFontTextView) itemView.findViewById(R.id.btn_1);
            ratingButton2 = (CustomFontTextView) itemView.findViewById(R.id.btn_2);
            ratingButton3 = (CustomFontTextView) itemView.findViewById(R.id.btn_3);
            ratingButton4 = (CustomFontTextView) itemView.findViewById(R.id.btn_4);
            ratingButton5 = (CustomFontTextView) itemView.findViewById(R.id.btn_5);

        }

    }


    /**
     * Inflating with a null root means the layout_* attributes of the row's root element are not
     * applied against the RecyclerView.
     */
    private View inflateRow(ViewGroup parent, int resId) {

        return LayoutInflater.from(parent.getContext()).inflate(resId, null, false);
    }

    /**
     * Only ratings 0 to 5 change the image; any other value leaves the current image in place but
     * is still reported to the listener.
     */
    private void updateRating(QuestionHolder questionHolder, int rating, int position) {

        switch (rating) {
            case 0:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_0));
                break;
            case 1:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_1));
                break;
            case 2:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_2));
                break;
            case 3:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_3));
                break;
            case 4:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_4));
                break;
            case 5:
                questionHolder.pointImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nps_rating_5));
                break;
        }
        // The listener gets the question text for the position together with the rating.
        if (listener != null)
            listener.onQuestionRated(questions.get(position).getQuestion(), rating);
    }
}
