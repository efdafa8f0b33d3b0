package com.ralvavan.utils.dao;

/**
 * Converts a value of one type into another.
 */
public interface IMapper<F, T> {

    T convert(F value);
}
