package com.ralvavan.dp.reader.parser;

/**
 * A handler in the chain of parsers reading a document.
 */
public interface ParserChainElement {
    ParserChainElement getRootParser();

    ParserChainElement getParentParser();
}
