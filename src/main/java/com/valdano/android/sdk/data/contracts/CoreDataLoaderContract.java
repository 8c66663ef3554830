/*
 * Declares loaders that deliver Cursor data for a Uri under an integer loaderId, with callbacks
 * reporting each data update and a final completion that carries a success flag, a message and an
 * error code. The loaderId given when loading is the same one removeLoader takes to stop that
 * loader.
 */
package com.valdano.android.sdk.data.contracts;

import android.database.Cursor;
import android.net.Uri;

import com.valdano.phonepecore.provider.uri.VerificationUriFactory;

public interface CoreDataLoaderContract
{
    void load(Uri uri, int loaderId);

    void loadUri(Uri uri, int loaderId, VerificationUriFactory verificationUriFactory, CoreDataLoaderCallback coreDataLoaderCallback);

    /**
     * Same as the four-argument loadUri plus the lookOnlyInDB flag; the shorter overload leaves
     * that choice to the implementation.
     */
    void loadUri(Uri uri, int loaderId, VerificationUriFactory verificationUriFactory, CoreDataLoaderCallback coreDataLoaderCallback, boolean lookOnlyInDB);

    void listenToUri(Uri uri, int loaderId, VerificationUriFactory verificationUriFactory, CoreDataLoaderCallback coreDataLoaderCallback);

    void removeLoader(int loaderId);

    /**
     * Empty implementation for callers that start a load but ignore both the updates and the
     * completion.
     */
    class NoOpCoreDataLoaderCallback implements CoreDataLoaderCallback
    {
        @Override
        public void onDataUpdate(Cursor data)
        {

        }

        @Override
        public void onComplete(boolean loadDataResponse, String message, int errorCode)
        {

        }

    }

    interface CoreDataLoaderCallback
    {
        void onDataUpdate(Cursor data);

        void onComplete(boolean loadDataResponse, String message, int errorCode);
    }

    interface ConfigDataLoaderCallback
    {
        void onDataUpdate(Cursor data);

        void onComplete(boolean loadDataResponse, String message, int errorCode, int responseCode);

    }
}
