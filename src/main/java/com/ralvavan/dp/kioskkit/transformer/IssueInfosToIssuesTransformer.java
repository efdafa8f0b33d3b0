/*
 * Maps the server's issue infos to Issue and Source entities for storage, and collects the skus of
 * paid issues. The caller builds it with a title, or null, and the infos, calls transform, then
 * reads the three result collections. These stay empty if the infos are null. Every call of
 * transform appends to the same collections, so a second call adds each issue and source again.
 */
package com.ralvavan.dp.kioskkit.transformer;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.FastSerializer;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the server's issue infos into the issues and sources to store, and collects the skus
 * whose store price is to be asked.
 */
public class IssueInfosToIssuesTransformer {

    /**
     * When set, it is attached to every issue, and its id replaces each info's own title id.
     */
    private final Title _title;
    private final List<IssueInfo> _issueInfos;

    /**
     * Filled by transform; the getters return these very collections, not copies.
     */
    private final List<Issue> _issuesToSave = new ArrayList<Issue>();
    private final List<Source> _sourcesToSave = new ArrayList<Source>();
    /**
     * A set, so a sku shared by several paid issues is collected once.
     */
    private final Set<String> _skusToUpdate = new HashSet<String>();

    /**
     * @param title the title of all the issues, or null to take each issue's title id
     */
    public IssueInfosToIssuesTransformer(Title title, List<IssueInfo> issueInfos) {
        _title = title;
        _issueInfos = issueInfos;
    }

    public void transform() {
        if (_issueInfos == null) {
            return;
        }
        for (IssueInfo info : _issueInfos) {
            Issue issue = new Issue();
            issue.setId(info.getId());
            issue.setName(info.getName());
            issue.setDescription(info.getDescription());
            issue.setSku(info.getSku());
            issue.setPrice(info.getPrice());
            issue.setAvailability(info.getAvailability());
            issue.setAcquired(info.isAcquired());
            issue.setAcquirableViaSubscription(info.isAcquirableViaSubscription());
            issue.setRestrictedAccess(info.isRestrictedAccess());
            issue.setInLibrary(info.isInLibrary());
            issue.setTest(info.isTest());
            issue.setPublicationDate(info.getPublicationDate());
            issue.setEndPublicationDate(info.getEndPublicationDate());
            issue.setType(info.getType());
            issue.setKind(info.getKind());
            issue.setVersion(String.valueOf(info.getVersion()));
            issue.setNumber(info.getNumber());
            issue.setCoverId(info.getCoverId());
            // Each id list fills two columns: its first id, or null when the list is null or
            // empty, and the whole list serialized by FastSerializer.
            issue.setThumbnailId(first(info.getThumbnailIds()));
            issue.setThumbnailIds(FastSerializer.toByteArray(info.getThumbnailIds()));
            issue.setPreviewId(first(info.getPreviewIds()));
            issue.setPreviewIds(FastSerializer.toByteArray(info.getPreviewIds()));
            issue.setSummaryId(first(info.getSummaryIds()));
            issue.setSummaryIds(FastSerializer.toByteArray(info.getSummaryIds()));
            issue.setMetadatas(info.getMetadata());

            // Both title columns hold the title id.
            String titleId = _title != null ? _title.getId() : info.getTitleId();
            // With a title, the issue gets the Title object; without one, only the title id read
            // from the info.
            if (_title != null) {
                issue.setTitle(_title);
            } else {
                issue.setTitleId(titleId);
            }
            issue.setTitleBundleId(titleId);

            List<Source> sources = new ArrayList<Source>();
            // Every info must give a non-null source list, since a for-each over null throws
            // NullPointerException; each Source is built with its issue.
            for (SourceInfo sourceInfo : info.getSourceInfos()) {
                sources.add(new Source(issue, sourceInfo));
            }
            issue.setSourcesList(sources);
            _sourcesToSave.addAll(sources);

            // Only issues that Issue.isFree reports as not free have their sku collected.
            if (!issue.isFree()) {
                _skusToUpdate.add(issue.getSku());
            }
            _issuesToSave.add(issue);
        }
    }

    public List<Issue> getIssuesToSave() {
        return _issuesToSave;
    }

    public List<Source> getSourcesToSave() {
        return _sourcesToSave;
    }

    public Set<String> getSkusToUpdate() {
        return _skusToUpdate;
    }

    private static String first(List<String> ids) {
        return ids != null && !ids.isEmpty() ? ids.get(0) : null;
    }
}
