package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;
import java.util.Map;

/**
 * The answers of a question, which are right, and what each is worth.
 */
public interface ILEElementQuizDescription {
    void updateValue(String valueType, String value);

    List<String> getCorrectAnswer();

    boolean isCorrectAnswer(String answer);

    List<String> getChoices();

    void setElementType(String elementType);

    String getElementType();

    Map<String, Double> getScores();

    double getMaxScore();

    double getMinScore();
}
