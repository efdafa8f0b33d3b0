package com.ralvavan.dp.connection.model;

/**
 * One title of a request of issues of several titles, with its page.
 */
public class TitleQuery
{
	public enum TitleQueryIssueFilter
	{
		TitleQueryIssueFilterNone
	}

	private final String _titleId;

	private final TitleQueryIssueFilter _issueFilter;

	private final int _startIndex;

	private final int _limit;

	public TitleQuery(String titleId, TitleQueryIssueFilter issueFilter, int startIndex, int limit)
	{
		_titleId = titleId;
		_issueFilter = issueFilter;
		_startIndex = startIndex;
		_limit = limit;
	}

	public String getTitleId()
	{
		return _titleId;
	}

	public TitleQueryIssueFilter getIssueFilter()
	{
		return _issueFilter;
	}

	public int getStartIndex()
	{
		return _startIndex;
	}

	/**
	 * @return the number of issues, 0 or less for all
	 */
	public int getLimit()
	{
		return _limit;
	}
}
