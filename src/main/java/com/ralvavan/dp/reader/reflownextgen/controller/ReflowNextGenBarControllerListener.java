package com.ralvavan.dp.reader.reflownextgen.controller;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;

import java.util.List;

/**
 * Given the articles linked to the pages shown.
 */
public interface ReflowNextGenBarControllerListener {
    void articlesLoaded(List<ReflowNextgenArticleDTO> articles);
}
