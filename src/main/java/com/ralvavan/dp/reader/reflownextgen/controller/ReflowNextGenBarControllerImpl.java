/*
 * Turns the start reader's links to the webReflow reader into article entries for the reflow bar.
 * The constructor finds the start reader and that link map once from the reader list. getArticles
 * then looks up each location's path in the map, merges the article numbers without duplicates and
 * hands DTOs to the listener. launchReflowArArticle passes a number on to the reflow service
 * singleton.
 */
package com.ralvavan.dp.reader.reflownextgen.controller;

import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.dp.reader.reflownextgen.dto.JsonArticleInfo;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;
import com.ralvavan.dp.reader.reflownextgen.util.ReflowNextgenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReflowNextGenBarControllerImpl implements ReflowNextGenBarControllerInterface {

    private List<Reader> _readers;
    private Reader _startReader;
    /**
     * Maps a location path to the article numbers linked from it. It is null whenever the list
     * lacks a webReflow reader or a start reader, and getArticles then reports an empty list.
     */
    private Map<String, List<String>> _links;

    public ReflowNextGenBarControllerImpl(List<Reader> readers){
        _readers = readers;
        _startReader = ReflowNextgenUtil.getStartReader(_readers);
        _links = ReflowNextgenUtil.getWebReflowLinks(_readers, _startReader);

    }

    @Override
    public void getArticles(List<ArticleLocation> articleLocations, ReflowNextGenBarControllerListener listener) {



        if (articleLocations != null && !articleLocations.isEmpty() && _links != null) {
            // A set, so an article linked from several locations appears once; a HashSet has no
            // order, so the DTO order need not follow the location order.
            Set<String> targetLinks = new HashSet<String>();

            for (ArticleLocation articleLocation : articleLocations) {
                // A location with no path, or whose path has no entry in the map, adds nothing.
                if (articleLocation.getPath() != null) {
                    List<String> articleLocationLinks = _links.get(articleLocation.getPath());
                    if (articleLocationLinks != null) {
                        targetLinks.addAll(_links.get(articleLocation.getPath()));
                    }
                }
            }

            List<ReflowNextgenArticleDTO> dtos = new ArrayList<>();

            for (String targetLink : targetLinks) {

                ReflowNextgenArticleDTO dto = new ReflowNextgenArticleDTO();
                dto.setArticleNumber(targetLink);
                // The display name is built from the number: article number 12 becomes "Article
                // 12".
                dto.setName("Article " + targetLink);
                dtos.add(dto);
            }

            // The listener is called directly, before this method returns, and gets an empty list
            // when no location matched.
            listener.articlesLoaded(dtos);
        } else {
            listener.articlesLoaded(new ArrayList<ReflowNextgenArticleDTO>(0));
        }



    }


    @Override
    public void launchReflowArArticle(String articleNumber) {

        ReflowNextGenServiceImpl.getInstance().goToReflowArticle(articleNumber);

    }

    private ReflowNextgenArticleDTO transformJsonArticleInfoToReflowNextgenArticleDTO(JsonArticleInfo articleInfo) {
        return new ReflowNextgenArticleDTO();
    }

    private List<ReflowNextgenArticleDTO> transformJsonArticleInfoListToReflowNextgenArticleDTOList(List<JsonArticleInfo> articlesInfo) {
        List<ReflowNextgenArticleDTO> dtos = new ArrayList<>();

        // A null input gives an empty list rather than null.
        if (articlesInfo != null) {
            for (JsonArticleInfo articleInfo : articlesInfo) {
                dtos.add(transformJsonArticleInfoToReflowNextgenArticleDTO(articleInfo));
            }
        }
        return dtos;
    }




}
