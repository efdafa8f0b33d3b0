package com.ralvavan.dp.kioskwidgets.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Issue model object for kiosk
 */
public class IssueKiosk extends Issue implements Serializable, AFIObservable
{
    /**
     * Keep this value unchanged so that instances serialized earlier still deserialize. Any other
     * value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Observers are not serialized. After deserialization this is null until the next addObserver.
     */
    private transient List<AFIObserver> _observers;
    /**
     * Not transient, so default serialization writes it. A tag that is not Serializable makes
     * writeObject throw NotSerializableException.
     */
    private Object _tag;

    /**
     * Keyed by source id. Foreign sources take precedence, and the service map is used only while
     * this one is empty.
     */
    private HashMap<String, SourceKiosk> _foreignSourcesKiosk;
    private HashMap<String, SourceKiosk> _serviceSourcesKiosk;

    public IssueKiosk()
    {
        _foreignSourcesKiosk = new HashMap<String, SourceKiosk>();
        _serviceSourcesKiosk = new HashMap<String, SourceKiosk>();
    }

    public IssueKiosk(Issue issue)
    {
        updateFromIssue(issue);
    }

    /**
     * Both maps are reset to empty and are not refilled here. They are rebuilt lazily from the
     * sources set at the end, on the next getForeignSourcesKiosk or getSourcesKiosk call.
     */
    public void updateFromIssue(Issue issue)
    {
        _foreignSourcesKiosk = new HashMap<String, SourceKiosk>();
        _serviceSourcesKiosk = new HashMap<String, SourceKiosk>();

        setAvailability(issue.getAvailability());
        setAcquired(issue.isAcquired());
        setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
        setRestrictedAccess(issue.isRestrictedAccess());
        setInLibrary(issue.isInLibrary());
        setSku(issue.getSku());
        setBuying(issue.isBuying());
        setDescription(issue.getDescription());
        setId(issue.getId());
        setManifest(issue.getManifest());
        setName(issue.getName());
        setPublicationDate(issue.getPublicationDate());
        setEndPublicationDate(issue.getEndPublicationDate());
        setRead(issue.isRead());
        setReadDate(issue.getReadDate());
        setTest(issue.isTest());
        setTitle(issue.getTitle());
        setTitleId(issue.getTitleId());
        setTitleBundleId(issue.getTitleBundleId());
        setType(issue.getType());
        setVersion(issue.getVersion());

        setMetadatas(issue.getMetaData());

        setPrice(issue.getPrice());
        setNumber(issue.getNumber());
        setCoverId(issue.getCoverId());
        setCoverIds(issue.getCoverIdsDatas());
        setThumbnailId(issue.getThumbnailId());
        setThumbnailIds(issue.getThumbnailIdsDatas());
        setPreviewId(issue.getPreviewId());
        setPreviewIds(issue.getPreviewIdsDatas());
        setSummaryId(issue.getSummaryId());
        setSummaryIds(issue.getSummaryIdsDatas());

        // Set the sources last, after the maps are reset, so the lazy rebuild reads the copied
        // sources.
        setSources(issue.getForeignSources());
        setSourcesList(issue.getSourcesList());
    }

    public Object getTag()
    {
        return _tag;
    }

    public void setTag(Object tag)
    {
        _tag = tag;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        // Default fields go first, then the foreign map again. readObject reads them back in this
        // same order.
        oos.defaultWriteObject();
        oos.writeObject(_foreignSourcesKiosk);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Default fields are restored first, so the map exists before putAll. The read order must
        // match writeObject exactly.
        ois.defaultReadObject();
        _foreignSourcesKiosk.putAll(((HashMap<String, SourceKiosk>) ois.readObject()));
    }

    @Override
    public String toString()
    {
        return "[IssueKiosk id=" + super.getId() + ", name=" + super.getName() + "]";
    }

    @Override
    public void addObserver(AFIObserver observer) {
        if (_observers == null)
            _observers = new ArrayList<AFIObserver>();
        synchronized (_observers) {
            if(!_observers.contains(observer))
                _observers.add(observer);
        }
    }

    @Override
    public void removeObserver(AFIObserver observer) {
        // Does nothing when no observer was ever added.
        if(_observers != null)
            _observers.remove(observer);
    }

    @Override
    public void notifyObservers()
    {
        // Observers are called in registration order. An observer that adds or removes observers
        // from inside updateModel makes the iterator throw ConcurrentModificationException.
        if (_observers != null)
        {
            for (Iterator<AFIObserver> iterator = _observers.iterator(); iterator.hasNext();)
            {
                AFIObserver tmp = iterator.next();
                tmp.updateModel(this);
            }
        }
    }

    /**
     * Returns the live list, not a copy, and null before the first addObserver.
     */
    public List<AFIObserver> getObservers()
    {
        return _observers;
    }

    /**
     * Picks one source of the given type in four passes, each tried only if the earlier ones found
     * nothing: the preferred kind with a non-empty URL, then any kind with a non-empty URL, then
     * the preferred kind without a URL check, then any source of that type. The preferred kind is
     * MULTI_PART when KioskKitController.MULTI_PART_ACCESS is set, otherwise SINGLE_PART. Returns
     * null when there are no sources.
     */
    public SourceKiosk getSourceKiosk(SourceInfo.SourceType type)
    {
        SourceKiosk res = null;
        // The service map is built from getSourcesList() on the first lookup only (see
        // getSourcesKiosk).
        HashMap<String, SourceKiosk> sourcesKiosk = getSourcesKiosk();
        if (sourcesKiosk != null && !sourcesKiosk.isEmpty())
        {
            if (KioskKitController.MULTI_PART_ACCESS)
            {
                // search for a multi part source with valid url
                for (String sourceId : sourcesKiosk.keySet())
                {
                    // Inside each pass the loop keeps going after a match, so the last match in
                    // HashMap iteration order wins. When several sources qualify, which one is
                    // returned is not defined.
                    if (sourcesKiosk.get(sourceId).getType() == type &&
                            sourcesKiosk.get(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART &&
                            !TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl()))
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            } else
            {
                // search for a single part source with valid url
                for (String sourceId : sourcesKiosk.keySet())
                {
                    if (sourcesKiosk.get(sourceId).getType() == type &&
                            sourcesKiosk.get(sourceId).getKind() == SourceInfo.SourceKind.SINGLE_PART &&
                            !TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl()))
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            }

            if (res == null)
            {
                // search for any source with valid url
                for (String sourceId : sourcesKiosk.keySet())
                {
                    if (sourcesKiosk.get(sourceId).getType() == type &&
                            !TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl()))
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            }

            if (KioskKitController.MULTI_PART_ACCESS && res == null)
            {
                // search for a multi part source
                for (String sourceId : sourcesKiosk.keySet())
                {
                    if (sourcesKiosk.get(sourceId).getType() == type &&
                            sourcesKiosk.get(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART)
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            } else if (res == null)
            {
                // search for a single part source
                for (String sourceId : sourcesKiosk.keySet())
                {
                    if (sourcesKiosk.get(sourceId).getType() == type &&
                            sourcesKiosk.get(sourceId).getKind() == SourceInfo.SourceKind.SINGLE_PART)
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            }

            if (res == null)
            {
                // Search for any source
                for (String sourceId : sourcesKiosk.keySet())
                {
                    if (sourcesKiosk.get(sourceId).getType() == type)
                    {
                        res = sourcesKiosk.get(sourceId);
                    }
                }
            }

            if (res == null)
            {
                res = sourcesKiosk.get(0);
            }
        }

        return res;
    }

    public void updateForeignSourcesKiosk()
    {
        // Cleared before refilling, so sources that were removed do not linger. If mapping throws,
        // the map keeps only the entries put before the failure.
        _foreignSourcesKiosk.clear();
        mapSourcesByIds(getForeignSources(), _foreignSourcesKiosk);
    }

    public void updateServiceSourcesKiosk()
    {
        _serviceSourcesKiosk.clear();
        mapSourcesByIds(getSourcesList(), _serviceSourcesKiosk);
    }

    /**
     * The service map is rebuilt only when no foreign sources exist, mirroring the precedence in
     * getSourcesKiosk.
     */
    public void updateSourcesKiosk()
    {
        updateForeignSourcesKiosk();
        if (_foreignSourcesKiosk.isEmpty())
        {
            updateServiceSourcesKiosk();
        }
    }

    /**
     * A null collection leaves destMap untouched. A later source with an id already present
     * replaces the earlier entry. The first exception stops the loop; it is printed and not
     * rethrown, and the entries already put are kept.
     */
    public static void mapSourcesByIds(Collection<Source> sourceCollection, Map<String, SourceKiosk> destMap)
    {
        if (sourceCollection != null)
        {
            try {
                for (Source source : sourceCollection)
                {
                    destMap.put(source.getId(), new SourceKiosk(source));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Get the source kiosk by id
     *
     * @param sourceId
     *         id of the {@link SourceKiosk} we search for
     * @return {@link SourceKiosk} with the id - sourceId
     */
    public SourceKiosk getSourceKiosk(String sourceId)
    {
        // Returns null when no source has this id. Lookup goes through the same foreign-or-service
        // choice as getSourcesKiosk.
        return getSourcesKiosk().get(sourceId);
    }

    /**
     * Get the map of the kiosk sources.<br>
     * If foreign sources are retrieved it returns the list of foreign sources<br>
     * Otherwise it returns the list of service sources
     *
     * @return {@link Map} of {@link SourceKiosk}
     */
    public HashMap<String, SourceKiosk> getSourcesKiosk()
    {
        // The same map instance is always returned. When there are no foreign sources, the service
        // map is filled on the first call and then kept, so the state set on its sources stays.
        HashMap<String, SourceKiosk> map;
        // Get the sources in the getForeignSourcesKiosk first
        if (getForeignSourcesKiosk() != null && !getForeignSourcesKiosk().isEmpty())
        {
            map = _foreignSourcesKiosk;
        } else
        {
            // no foreign sources, get the service sources
            if (_serviceSourcesKiosk.isEmpty()) {
                updateServiceSourcesKiosk();
            }
            map = _serviceSourcesKiosk;
        }
        return map;
    }

    /**
     * Get the map of the kiosk foreign sources
     *
     * @return {@link Map} of {@link SourceKiosk}
     */
    public HashMap<String, SourceKiosk> getForeignSourcesKiosk()
    {
        // An empty map counts as not loaded. An issue with no foreign sources therefore rebuilds
        // this map on every call.
        if (_foreignSourcesKiosk == null || _foreignSourcesKiosk.isEmpty())
        {
            updateForeignSourcesKiosk();
        }
        return _foreignSourcesKiosk;
    }

    /**
     * @return the global download progress for the content
     */
    @Deprecated
    public int getGlobalDownloadProgress()
    {
        // Delegates to the CONTENT source picked by getSourceKiosk and falls back to 0 when there
        // is none. The other deprecated getters follow the same pattern with false or an empty
        // list.
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.getGlobalDownloadProgress() : 0;
    }

    /**
     * @return the download progress of the first part for this issue
     */
    @Deprecated
    public int getFirstPartDownloadProgress()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.getFirstPartDownloadProgress() : 0;
    }

    /**
     * @return The list of {@link ZavePart} of this issue content
     */
    @Deprecated
    public List<ZavePart> getIssueParts()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        // Without a CONTENT source a new empty list is returned, so changes to it are not kept.
        return content != null ? content.getParts() : new ArrayList<ZavePart>();
    }

    /**
     * @return true if the download is canceling
     */
    @Deprecated
    public boolean isDownloadCancelling()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isDownloadCancelling() : false;
    }

    /**
     * @return the download started state of the content
     */
    @Deprecated
    public boolean isExtracting()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isExtracting() : false;
    }

    /**
     * @return true if the issue is deleting
     */
    @Deprecated
    public boolean isDeleting()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isDeleting() : false;
    }

    /**
     * @return true if the issue is downloading.
     */
    @Deprecated
    public boolean isDownloading()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isDownloading() : false;
    }

    /**
     * @return true if the issue is readable.
     */
    @Deprecated
    public boolean isReadable()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isReadable() : false;
    }

    /**
     * @return true if the download of the content has started.
     */
    @Deprecated
    public boolean isDownloadStarted()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isDownloadStarted() : false;
    }

    /**
     * @param downloadProgress
     *         value to report onto the kiosk
     */
    @Deprecated
    public void setGlobalDownloadProgress(int downloadProgress)
    {
        // Setters silently do nothing when no CONTENT source exists, so the value is lost, not
        // stored for later.
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setGlobalDownloadProgress(downloadProgress);
        }
    }

    /**
     * @param firstPartDownloadProgress
     *         value to report onto the kiosk
     */
    @Deprecated
    public void setFirstPartDownloadProgress(int firstPartDownloadProgress)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setFirstPartDownloadProgress(firstPartDownloadProgress);
        }
    }

    /**
     * <p>
     * Set the list of part of the content
     * </p>
     */
    @Deprecated
    public void setIssueParts(List<ZavePart> issueParts)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setParts(issueParts);
        }
    }

    /**
     * <p>
     * Set the download state.
     * </p>
     *
     * @param isDownloadCancelling
     *         true if the download is canceling
     */
    @Deprecated
    public void setDownloadCancelling(boolean isDownloadCancelling)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setDownloadCancelling(isDownloadCancelling);
        }
    }

    /**
     * <p>
     * Set the readable state of the issue.
     * </p>
     *
     * @param isReadable
     *         true if the user is allowed to read the issue
     */
    @Deprecated
    public void setIsReadable(boolean isReadable)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setReadable(isReadable);
        }
    }

    /**
     * <p>
     * Set the deleting state of the issue.
     * </p>
     *
     * @param isDeleting
     *         true if the issue is being deleted
     */
    @Deprecated
    public void setDeleting(boolean isDeleting)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setDeleting(isDeleting);
        }

    }

    /**
     * <p>
     * Set the downloading boolean state of this {@link IssueKiosk} model
     * </p>
     *
     * @param isDownloading
     *         true if the downloading is running
     */
    @Deprecated
    public void setDownloading(boolean isDownloading)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setDownloading(isDownloading);
        }
    }

    /**
     * <p>
     * Set the downloadStarted boolean state of this {@link IssueKiosk} model
     * </p>
     *
     * @param isDownloadStarted
     *         true if the content download has started
     */
    @Deprecated
    public void setDownloadStarted(boolean isDownloadStarted)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setDownloadStarted(isDownloadStarted);
        }
    }

    /**
     * <p>
     * Set the extracting boolean state of this {@link IssueKiosk} model
     * </p>
     *
     * @param isExtracting
     *         true if the issue is extracting
     */
    @Deprecated
    public void setIsExtracting(boolean isExtracting)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setExtracting(isExtracting);
        }
    }

    /**
     * <p>
     * Set the isDownloaded boolean state of this {@link IssueKiosk} model
     * </p>
     *
     * @param isDownloaded
     *         true if the issue is downloaded
     */
    @Deprecated
    public void setIsDownloaded(boolean isDownloaded)
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        if (content != null) {
            content.setDownloaded(isDownloaded);
        }
    }

    @Deprecated
    public boolean isDownloaded()
    {
        SourceKiosk content = getSourceKiosk(SourceInfo.SourceType.CONTENT);
        return content != null ? content.isDownloaded() : false;
    }

    /**
     * @return the global download progress for the preview
     */
    @Deprecated
    public int getPreviewDownloadProgress() {
        // Same delegation as the content accessors, but for the PREVIEW source, with 0 or false
        // when none exists.
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return preview != null ? preview.getGlobalDownloadProgress() : 0;
    }

    /**
     * @return true if preview is downloaded
     */
    @Deprecated
    public boolean isPreviewDownloaded()
    {
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return preview != null ? preview.isDownloaded() : false;
    }

    /**
     * @return true if the preview is downloading
     */
    @Deprecated
    public boolean isDownloadingPreview()
    {
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        return preview != null ? preview.isDownloading() : false;
    }

    /**
     * <p>
     * Set the preview download progress of this {@link IssueKiosk} model
     * </p>
     *
     * @param previewDownloadProgress
     *         the preview download progress
     */
    @Deprecated
    public void setPreviewDownloadProgress(int previewDownloadProgress) {
        // Does nothing without a PREVIEW source.
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (preview != null) {
            preview.setGlobalDownloadProgress(previewDownloadProgress);
        }
    }

    /**
     * <p>
     * Set isPreviewDownloaded boolean state of this {@link IssueKiosk} model
     * </p>
     *
     * @param isPreviewDownloaded
     *         true if the preview is downloaded
     */
    @Deprecated
    public void setPreviewDownloaded(boolean isPreviewDownloaded)
    {
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (preview != null) {
            preview.setDownloaded(isPreviewDownloaded);
        }
    }

    /**
     * <p>
     * Set the downloading boolean state for the preview
     * </p>
     *
     * @param isDownloadingPreview
     *         true if the preview is downloading
     */
    @Deprecated
    public void setDownloadingPreview(boolean isDownloadingPreview)
    {
        SourceKiosk preview = getSourceKiosk(SourceInfo.SourceType.PREVIEW);
        if (preview != null) {
            preview.setDownloading(isDownloadingPreview);
        }
    }


}
