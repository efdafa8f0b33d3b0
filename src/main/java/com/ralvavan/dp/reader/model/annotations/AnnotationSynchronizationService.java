package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Synchronizes the annotations of a user between the device and the distant store of the factory
 * named in the settings. Of two versions of an annotation the latest modified wins; a deleted one
 * stays, dated, so that its deletion reaches the other side.
 */
public class AnnotationSynchronizationService {

    private final Context _context;
    private final AnnotationsSettings _settings;

    public AnnotationSynchronizationService(Context context, AnnotationsSettings settings) {
        _context = context;
        _settings = settings;
    }

    /**
     * Down: the issues whose distant date differs from the one last received here are merged in.
     * Up: the annotations changed here since the last synchronization (or made before any user,
     * which become the user's) are sent, and the issues they belong to are dated.
     *
     * @param userId the user; nothing is synchronized without one
     * @param appId  the application
     */
    public void synchronize(String userId, String appId) throws Exception {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        SynchronizationServiceFactory factory = (SynchronizationServiceFactory) Class.forName(_settings.getSynchServiceClassName()).newInstance();
        IAnnotationsEntities local = factory.createLocalAnnotationsEntities(_context, _settings.getDistantSettings());
        IAnnotationsEntities distant = factory.createDistantAnnotationsEntities(_context, _settings.getDistantSettings());
        long now = System.currentTimeMillis();
        long lastSynchronization = local.getSynchronizationDate(appId, userId);

        Set<String> received = new HashSet<>();
        if (distant.getSynchronizationDate(appId, userId) != lastSynchronization) {
            Map<String, Long> known = new HashMap<>();
            for (IReferenceCaches reference : local.getReferenceCaches(appId, userId)) {
                known.put(reference.getRefId(), reference.getModificationDate());
            }
            for (IReferenceCaches reference : distant.getReferenceCaches(appId, userId)) {
                Long date = known.get(reference.getRefId());
                if (date == null || date != reference.getModificationDate()) {
                    Map<String, IAnnotation> here = new HashMap<>();
                    for (IAnnotation annotation : local.getAnnotations(userId, reference.getRefId(), 0)) {
                        here.put(annotation.getId(), annotation);
                    }
                    for (IAnnotation annotation : distant.getAnnotations(userId, reference.getRefId(), 0)) {
                        IAnnotation mine = here.get(annotation.getId());
                        if (mine == null || mine.getModificationDate() < annotation.getModificationDate()) {
                            local.saveAnnotation(annotation);
                            received.add(annotation.getId());
                        }
                    }
                    local.saveReferenceCaches(appId, userId, reference.getRefId(), reference.getModificationDate());
                }
            }
        }

        Set<String> sentIssues = new HashSet<>();
        for (IAnnotation annotation : local.getAnnotations(userId, null, lastSynchronization)) {
            if (!received.contains(annotation.getId())) {
                annotation.setUserId(userId);
                distant.saveAnnotation(annotation);
                local.saveAnnotation(annotation);
                sentIssues.add(annotation.getIssueId());
            }
        }
        for (String issueId : sentIssues) {
            distant.saveReferenceCaches(appId, userId, issueId, now);
            local.saveReferenceCaches(appId, userId, issueId, now);
        }
        if (!sentIssues.isEmpty()) {
            distant.saveSynchronizationDate(appId, userId, now);
        }
        local.saveSynchronizationDate(appId, userId, now);
    }
}
