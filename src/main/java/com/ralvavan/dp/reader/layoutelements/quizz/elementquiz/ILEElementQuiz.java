package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;

/**
 * The way a question is answered, inside its LEElementQuizz.
 */
public interface ILEElementQuiz {
    void buildUI();

    void onPreload();

    void onItemClick(int position);

    void onLayoutElementClick();

    void stopEdition();

    void resetState();

    String getAnswer();

    void setAnswer(String answer);

    /** the answer given, scored */
    LEQuizz.SubmitResult getScore();
}
