package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.HashMap;

/**
 * Makes the two stores a synchronization runs between; named in the annotations settings.
 */
public abstract class SynchronizationServiceFactory {

    protected abstract IAnnotationsEntities createDistantAnnotationsEntities(Context context, HashMap<String, Object> settings);

    protected abstract IAnnotationsEntities createLocalAnnotationsEntities(Context context, HashMap<String, Object> settings);
}
