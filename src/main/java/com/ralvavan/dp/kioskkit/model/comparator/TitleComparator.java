/*
 * Sort keys for titles, by name ignoring case or by creation date, each with nulls first.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Comparator;

public final class TitleComparator {

    public static final Comparator<Title> NAME_SORT = new Comparator<Title>() {
        @Override
        public int compare(Title first, Title second) {
            // Lowercasing uses the default locale, so names that differ only in case compare
            // equal.
            String firstName = first.getName() != null ? first.getName().toLowerCase() : null;
            String secondName = second.getName() != null ? second.getName().toLowerCase() : null;
            return ComparatorUtil.compareNullable(firstName, secondName);
        }
    };

    public static final Comparator<Title> CREATION_DATE_SORT = new Comparator<Title>() {
        @Override
        public int compare(Title first, Title second) {
            return ComparatorUtil.compareNullable(first.getCreationDate(), second.getCreationDate());
        }
    };

    private TitleComparator() {
    }
}
