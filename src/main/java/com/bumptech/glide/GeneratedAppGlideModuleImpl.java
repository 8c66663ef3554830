/*
 * Forwards Glide's setup calls to one ImageModule held for the object's lifetime. Options,
 * component registration and the manifest-parsing switch all come from that module, and no module
 * class is excluded. The request-manager factory it hands out makes a GlideRequestManager where
 * Glide would otherwise build its plain RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.glide.ImageModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's module (ImageModule), written out
 * because the build runs no annotation processing: Glide finds it by this name, applies the
 * module's options and builds the app's GlideRequestManager for every Glide.with(..).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * Created with this object, so applyOptions, registerComponents and isManifestParsingEnabled
     * all work on the same ImageModule instance.
     */
    private final ImageModule appGlideModule = new ImageModule();

    GeneratedAppGlideModuleImpl() {
    }

    /**
     * The context argument is not used, so both constructors leave the object in the same state.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no other discovered module is left out.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory is made on each call. Every build passes its four arguments straight
        // through, so each manager made by this factory is a GlideRequestManager.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
