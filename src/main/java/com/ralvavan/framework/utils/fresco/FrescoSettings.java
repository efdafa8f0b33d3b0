/*
 * Builds one Fresco image pipeline configuration, initializes Fresco with it, and keeps the
 * configuration and a bitmap factory made from its pool factory in static fields for the whole app
 * to read. initFresco must run before either getter is used; until then both getters return null.
 * The two setters always throw, so these fields change only through initFresco.
 */
package com.ralvavan.framework.utils.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class FrescoSettings {

    private static ImagePipelineConfig _frescoImagePipelineConfig = null;
    private static PlatformBitmapFactory _platformBitmapFactory = null;

    public static void initFresco(final Context context) {
        _frescoImagePipelineConfig = ImagePipelineConfig.newBuilder(context).build();

        Fresco.initialize(context, _frescoImagePipelineConfig);
        // The bitmap factory is built from the same configuration's pool factory that Fresco was
        // just initialized with.
        _platformBitmapFactory = ImagePipelineFactory.buildPlatformBitmapFactory(_frescoImagePipelineConfig.getPoolFactory());
    }

    public static ImagePipelineConfig getFrescoImagePipelineConfig() {
        return _frescoImagePipelineConfig;
    }

    /**
     * Always throws, so initFresco stays the only way to set the configuration.
     */
    private static void setFrescoImagePipelineConfig(final ImagePipelineConfig frescoImagePipelineConfig) {
        throw new RuntimeException("Do not use setter for pipeline config, it is initialize one time, and must not been modified !");
    }

    public static PlatformBitmapFactory getPlatformBitmapFactory() {
        return _platformBitmapFactory;
    }

    private static void setPlatformBitmapFactory(final PlatformBitmapFactory _platformBitmapFactory) {
        throw new RuntimeException("Do not use setter for platform bitmap factory, it is initialize one time, and must not been modified !");
    }

}
