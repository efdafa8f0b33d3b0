package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEParentQuizDescription;

/**
 * A question answered in a text field: typed ("textChoice"), or, in LEMultiChoice, chosen.
 */
public class LEChoice extends LEParentElementQuiz {

    protected EllipsizingTextView _choiceText;
    /** set while the element changes size, so that the text does not lay itself out again */
    protected boolean _layoutElementIsScaling;

    public LEChoice(Context c, LEElementQuizz quizz) {
        super(c, quizz);
    }

    @Override
    public void buildUI() {
        initChoiceTextView();
        _LEElementQuiz.addView(_choiceText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected void initChoiceTextView() {
        _choiceText = new EllipsizingTextView(_context);
        _choiceText.setSingleLine();
    }

    @Override
    public void onPreload() {
        QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
    }

    @Override
    public void stopEdition() {
        super.stopEdition();
        _choiceText.setEnabled(false);
    }

    @Override
    public void resetState() {
        _choiceText.setText("");
    }

    @Override
    public String getAnswer() {
        return _choiceText.getText().toString();
    }

    @Override
    public void setAnswer(String answer) {
        _choiceText.setText(answer);
    }

    /**
     * Right when the answer is one of the right ones; its score is the one given to it (0 when
     * none is), and a question whose answers have no score requires none.
     */
    @Override
    public LEQuizz.SubmitResult getScore() {
        LEElementQuizzDescription description = (LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription();
        LEParentQuizDescription answers = description.getQuizDescription();
        String answer = getAnswer();
        Double score = answers.getScores().get(answer);
        LEQuizz.SubmitResult result = new LEQuizz.SubmitResult();
        result.setScore(score != null ? score : 0);
        result.setIsCorrect(answers.isCorrectAnswer(answer));
        result.setRequireScore(!answers.getScores().isEmpty());
        result.setMaxScore(answers.getMaxScore());
        result.setMinScore(answers.getMinScore());
        result.setQuestion(description.getQuestion());
        result.setObjectId(_LEElementQuiz.getElementQuizId());
        result.setResultsNames(answer);
        result.setIsCompleted(!TextUtils.isEmpty(answer));
        result.setInteractionPattern(buildInteractionPattern(answers.getElementType()));
        return result;
    }
}
