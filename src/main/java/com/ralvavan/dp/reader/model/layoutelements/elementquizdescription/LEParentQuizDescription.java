/*
 * Base for quiz element descriptions that keeps each answer choice with a correct flag and an
 * optional score, both in insertion order. A score given through updateValue is attached to the
 * answer most recently passed to addAnswer, so each answer must be added before its score.
 * getMaxScore and getMinScore are worked out from those scores and flags on every call.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LEParentQuizDescription implements ILEElementQuizDescription
{

    protected Map<String, Boolean> _answers;
    protected Map<String, Double> _scores;
    protected double _minScore;
    protected double _maxScore;
    protected String _elementType;
    
    /**
     * Holds the last answer given to addAnswer; a score that arrives before any answer is stored
     * under a null key.
     */
    private String _tmpValue;
    
    public LEParentQuizDescription(String elementType)
    {
	this._elementType = elementType;
	_answers = new LinkedHashMap<String, Boolean>();
	_scores = new LinkedHashMap<String, Double>();
	_minScore = 0;
	_maxScore = 0;
    }
    
    @Override
    public void updateValue(String valueType, String value)
    {
	// Type names match without regard to case, and any other value type is ignored.
	if (valueType.equalsIgnoreCase("typeId"))
	{
	    _elementType = value;
	}
	else if (valueType.equalsIgnoreCase("score"))
	{
	    // A null or empty score is skipped, but text that is not a number makes Double.valueOf
	    // throw NumberFormatException.
	    if (!TextUtils.isEmpty(value))
	    {
		_scores.put(_tmpValue, Double.valueOf(value));
	    }
	}
    }
    
    public void addAnswer(String answer, boolean isGoodAnswer)
    {
	_tmpValue = answer;
	// Adding an answer again replaces its flag but keeps its first position in the order.
	_answers.put(answer, isGoodAnswer);
    }

    public void removeAnswer(String answer)
    {
	_scores.remove(answer);
	_answers.remove(answer);
    }

    @Override
    public List<String> getCorrectAnswer()
    {
	List<String> correctAnswers = new ArrayList<String>();
	for (String currentAnswer : _answers.keySet())
	{
	    if (_answers.get(currentAnswer))
	    {
		correctAnswers.add(currentAnswer);
	    }
	}
	return correctAnswers;
    }

    @Override
    public boolean isCorrectAnswer(String answer)
    {
	// The key check keeps unknown answers from unboxing a null Boolean.
	if (_answers.containsKey(answer))
	{
	    return (_answers.get(answer));
	}
	return false;
    }

    @Override
    public List<String> getChoices()
    {
	return new LinkedList<String>(_answers.keySet());
    }

    @Override
    public void setElementType(String elementType)
    {
	_elementType = elementType;
    }

    @Override
    public String getElementType()
    {
	return _elementType;
    }

    @Override
    public Map<String, Double> getScores()
    {
	return _scores;
    }

    @Override
    public double getMaxScore()
    {
	// Starts at 0, so with correct answers scored A=2 and B=5 the result is 5, and if every
	// correct score is negative the result stays 0.
	Double maxScore = 0D;
	List<String> correctAnswers = getCorrectAnswer();
	for (Map.Entry<String, Double> score : _scores.entrySet())
	{
	    if (correctAnswers.contains(score.getKey()))
	    {
		maxScore = Math.max(maxScore, score.getValue());
	    }
	}
	return maxScore;
    }

    @Override
    public double getMinScore()
    {
	// Only wrong answers count, and the value never goes above 0; with a wrong answer C=-1 the
	// result is -1.
	Double minScore = 0D;
	List<String> correctAnswers = getCorrectAnswer();
	for (Map.Entry<String, Double> score : _scores.entrySet())
	{
	    if (!correctAnswers.contains(score.getKey()))
	    {
		minScore = Math.min(minScore, score.getValue());
	    }
	}
	return minScore;
    }
    
}
