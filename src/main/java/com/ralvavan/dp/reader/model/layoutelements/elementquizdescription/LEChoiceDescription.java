package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

/**
 * The answers of a question answered by a choice in a list ("multichoice") or by a typed text
 * ("textChoice").
 */
public class LEChoiceDescription extends LEParentQuizDescription {
    public LEChoiceDescription(String elementType) {
        super(elementType);
    }
}
