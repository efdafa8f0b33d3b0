/*
 * Empty holder type for article info, with no fields or methods.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

public class JsonArticleInfo {
}
