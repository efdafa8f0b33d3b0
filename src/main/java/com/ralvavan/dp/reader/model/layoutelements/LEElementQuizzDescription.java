package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEParentQuizDescription;

import java.util.List;

/**
 * A question of a quiz: its text and its answers (a choice in a list, or a text to type).
 */
public class LEElementQuizzDescription extends LayoutElementDescription {
    public String _question;
    public LEParentQuizDescription _quizDescription;

    public String getQuestion() {
        return _question;
    }

    public LEParentQuizDescription getQuizDescription() {
        return _quizDescription;
    }

    public List<String> getChoices() {
        return _quizDescription.getChoices();
    }

    public List<String> getCorrectAnswer() {
        return _quizDescription.getCorrectAnswer();
    }
}
