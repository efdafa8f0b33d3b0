package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * An element that runs generic actions; T is the type of one item of an action's parsed data.
 */
public interface IGenActionExecutor<T> {
    void executeGenAction(AveGenAction genericAction);

    void executeGenAction(View sender, AveGenAction genericAction);

    void executeGenericParserResult(AveGenAction genericAction, List<T> actionData);
}
