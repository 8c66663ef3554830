/*
 * Acts as a single content-provider front that forwards each URI operation to a sub-provider
 * chosen by ProviderRouter, then sends change notifications for written URIs. onCreate sets the
 * authority from the package name, injects the router, initializer, cache and transaction
 * managers, and lets the initializer set them up and fill the router. Insert, update, delete and
 * applyBatch are serialized on one static lock, and query, insert, update and delete throw when
 * called on the main thread. During applyBatch, per-operation notifications are held back and each
 * distinct URI is notified once after the transaction is marked successful.
 */
package com.valdano.phonepecore.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.valdano.networkclient.logging.Logger;
import com.valdano.networkclient.logging.LoggerFactory;
import com.valdano.phonepecore.data.CacheManager;
import com.valdano.phonepecore.data.TransactionManager;
import com.valdano.phonepecore.injection.component.ContentProviderComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PhonePeContentProvider extends ContentProvider {
    
    /**
     * Being static, this lock serializes writes across every instance of this provider in the
     * process.
     */
    private static final Object lock = new Object();
    /**
     * Public and mutable. onCreate replaces this default with the package name plus
     * ".core.provider" whenever a context is available.
     */
    public static String authority = "com.valdano.app.core.provider";

    ProviderRouter providerRouter;
    ProviderInitializer initializer;

    /**
     * True only while applyBatch is running. Operations applied by the batch call back into
     * insert, update or delete, which re-enter the lock on the same thread, and notifyUriChanged
     * stays silent for them.
     */
    private boolean batchInProgress = false;

    private final Logger logger = LoggerFactory.getLogger(PhonePeContentProvider.class);

    CacheManager cacheManager;
    TransactionManager transactionManager;

    /**
     * Throws IllegalThreadStateException whenever the caller's looper is the main looper. The
     * toast appears only when logging is on.
     */
    private void ensureNotOnMainThread(Uri uri) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (logger.isEnabled()) {
                //Show Toast only when logging is enabled
                Toast.makeText(getContext(), uri.toString() + "was accessed on UI Thread", Toast.LENGTH_LONG).show();
            }
            throw new IllegalThreadStateException("This function cannot be called from UI Thread " + uri.toString());
        }
    }

    /**
     * Does nothing while a batch is running or when there is no context. The observer is passed to
     * notifyChange, and every caller here gives null.
     */
    private void notifyUriChanged(Uri uri, ContentObserver observer) {
        if (!batchInProgress) {
            if (getContext() != null) {
                if (logger.isEnabled()) {
                    logger.log("Notifying URI:" + uri.toString());
                }
                getContext().getContentResolver().notifyChange(uri, observer);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureNotOnMainThread(uri);
        synchronized (lock) {
            // A URI the router cannot map gives null, which becomes UnsupportedOperationException;
            // every routed method has the same check.
            ContentProvider contentProvider = providerRouter.getProvider(uri);
            if (contentProvider == null) {
                throw new UnsupportedOperationException(uri.toString() + " is not supported");
            } else {
                int rowsChanged = contentProvider.delete(uri, selection, selectionArgs);
                // Notifies even when zero rows were deleted.
                notifyUriChanged(uri, null);
                return rowsChanged;
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        ContentProvider contentProvider = providerRouter.getProvider(uri);
        if (contentProvider == null) {
            throw new UnsupportedOperationException(uri.toString() + " is not supported");
        } else {
            return contentProvider.getType(uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException {
        synchronized (lock) {
            // Results are filled in place so each operation's apply can read earlier entries, such
            // as a back-reference to a row inserted at an earlier index.
            ContentProviderResult[] results = new ContentProviderResult[ops.size()];
            batchInProgress = true;
            transactionManager.beginTransaction();
            Set<Uri> urisChanged = new HashSet<>();
            int i = 0;
            try {
                while (i < ops.size()) {
                    ContentProviderOperation operation = ops.get(i);
                    results[i] = operation.apply(this, results, i);
                    // Collects the distinct URIs, so five inserts on one URI lead to a single
                    // notification afterwards.
                    if (!urisChanged.contains(operation.getUri())) {
                        urisChanged.add(operation.getUri());
                    }
                    i++;
                }
            } catch (OperationApplicationException | RuntimeException e) {
                e.printStackTrace();
                transactionManager.endTransaction();
                batchInProgress = false;
                throw e;
            }
            // The flag must be cleared before the loop below, or notifyUriChanged would still
            // suppress every notification.
            transactionManager.setTransactionSuccessful();
            transactionManager.endTransaction();
            batchInProgress = false;
            for (Uri uri : urisChanged) {
                notifyUriChanged(uri, null);
            }
            return results;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureNotOnMainThread(uri);
        synchronized (lock) {
            ContentProvider contentProvider = providerRouter.getProvider(uri);
            if (contentProvider == null) {
                throw new UnsupportedOperationException(uri.toString() + " is not supported");
            } else {
                Uri returnUri = contentProvider.insert(uri, values);
                notifyUriChanged(uri, null);
                return returnUri;
            }
        }
    }

    @Override
    public boolean onCreate() {
        if (logger.isEnabled()) {
            logger.log("Creating PhonePeProvider");
        }
        if (getContext() != null) {
            // Builds the authority from the package name, so it differs for each app that hosts
            // this provider.
            authority = getContext().getPackageName() + ".core.provider";
        }
        // Injection must come before the initializer calls, which use the injected managers and
        // router.
        ContentProviderComponent.Initializer.init(getContext()).inject(this);
        initializer.initialize(getContext(), transactionManager, cacheManager);
        initializer.initializeRouter(providerRouter);
        if (logger.isEnabled()) {
            logger.log("Completed Creating PhonePeProvider");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureNotOnMainThread(uri);
        ContentProvider contentProvider = providerRouter.getProvider(uri);
        if(logger.isEnabled()){
            logger.log("TESTING BILL PROVIDER : " + uri + " contentProvider : " + contentProvider );
        }
        if (contentProvider == null) {
            throw new UnsupportedOperationException(uri.toString() + " is not supported");
        } else {
            // Reads are not taken under the lock. The cursor gets this URI as its notification
            // URI, so observers on it hear of later notifyChange calls made by writes.
            Cursor cursor = contentProvider.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                if (getContext() != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureNotOnMainThread(uri);
        synchronized (lock) {
            ContentProvider contentProvider = providerRouter.getProvider(uri);
            if (contentProvider == null) {
                throw new UnsupportedOperationException(uri.toString() + " is not supported");
            } else {
                int rowsChanged = contentProvider.update(uri, values, selection, selectionArgs);
                // Notifies even when no row was changed.
                notifyUriChanged(uri, null);
                return rowsChanged;
            }
        }
    }
}
