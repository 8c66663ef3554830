/*
 * Shows rows of a local item cache in a RecyclerView grid and starts loading the cursor off the
 * main thread in the constructor. Before the query returns, or while the cache database or the
 * cursor is closed, it reports fallbackCount rows and binds none of them. CursorLoadTask hands the
 * result to changeCursor, which installs it, closes the previous cursor and refreshes. Each bind
 * moves the single shared cursor to its row and passes it to the item view.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.storage.ItemCache;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.widget.render.DbGridWidgetItem;

public class GridCursorAdapter extends RecyclerView.Adapter<GridCursorAdapter.CursorViewHolder> {

    private Context context;

    private Cursor cursor;

    private boolean hasData;

    private Product2 widget;

    /**
     * Row count reported while no usable cursor exists, so the grid keeps a size before the data
     * arrives.
     */
    private int fallbackCount;

    /**
     * Column of _ID in the current cursor, or -1 when there is none.
     */
    private int idColumn;

    public GridCursorAdapter(Context context, Product2 widget, int fallbackCount) {
        this.context = context;
        this.widget = widget;
        this.fallbackCount = fallbackCount;
        setHasStableIds(true);

        // The query starts at once; the inner task holds this adapter until it completes.
        new CursorLoadTask().execute();
    }

    @Override
    public CursorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DbGridWidgetItem item = (DbGridWidgetItem) LayoutInflater.from(context)
                .inflate(R.layout.db_grid_widget_item, parent, false);

        return new CursorViewHolder(item);
    }

    @Override
    public void onBindViewHolder(CursorViewHolder holder, int position) {
        // Null while data is not ready, and the holder is then left unbound.
        Cursor c = getCursor(position);
        if (c != null) {
            holder.bindCursor(c, position);
        }
    }

    @Override
    public int getItemCount() {
        return countRows();
    }

    public int countRows() {
        try {
            if (ItemCache.getInstance(context).isDatabaseOpen() && hasData && cursor != null && !cursor
                    .isClosed()) {
                return cursor.getCount();
            }
        }
        catch (Exception exception) {
            // Any exception while checking or counting gives fallbackCount.
            return fallbackCount;
        }

        return fallbackCount;
    }

    public Cursor getCursor(int position) {
        if (ItemCache.getInstance(context).isDatabaseOpen() && hasData && cursor != null && !cursor
                .isClosed()) {
            // Every row shares one cursor, so this position holds only until the next move;
            // callers must read it at once.
            cursor.moveToPosition(position);
            return cursor;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if (ItemCache.getInstance(context).isDatabaseOpen() && hasData && cursor != null && !cursor
                .isClosed()) {
            if (cursor.moveToPosition(position)) {
                // Ids are the hash of the row's _ID text; positions the cursor cannot reach give
                // 0.
                return cursor.getString(idColumn).hashCode();
            }
            else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Leaves the field and hasData set; the isClosed checks then make the adapter fall back to
     * fallbackCount.
     */
    public void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor returns null, so changeCursor won't close the cursor still in
        // use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            // Throws IllegalArgumentException when the cursor lacks an _ID column.
            idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
            hasData = true;
            notifyDataSetChanged();
        }
        else {
            idColumn = -1;
            hasData = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    public class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            return loadCursor(params);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            onCursorLoaded(cursor);
        }

        protected Cursor loadCursor(Void... params) {
            return ItemCache.getInstance(context).queryItems(widget.getDescription());
        }

        protected void onCursorLoaded(Cursor cursor) {
            super.onPostExecute(cursor);
            changeCursor(cursor);
        }
    }

    public class CursorViewHolder extends RecyclerView.ViewHolder {

        private DbGridWidgetItem item;

        public CursorViewHolder(DbGridWidgetItem item) {
            super(item.getView());
            this.item = item;
        }

        public void bindCursor(Cursor cursor, int position) {
            // Spacing is set before binding so the item sizes itself from the widget's layout
            // fields and its position.
            item.applyItemSpacing(widget.getQuantity(), widget.getPackSize(), GridCursorAdapter.this,
                    NavigationHelper.dpToPxFloat(context, widget.getRating()), item, position,
                    widget.getReviewCount());
            item.bindItemWithCursor(widget, position, cursor);
            item.populateViews(cursor);
        }
    }
}
