/*
 * Adapts a Cursor to a RecyclerView. The row count and stable ids come from the cursor, and
 * binding passes the cursor to the subclass's bind method with the row position.
 */
package ru.welvedor.acceleration.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor with an "_id" column. Each row is bound with the cursor.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        // Ids from getItemId are declared unique and stable, so the list can track rows by _id.
        setHasStableIds(true);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, cursor, position);
    }

    @Override
    public int getItemCount() {
        // A null cursor shows as an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor, so a bind must position it itself rather than rely on
        // where it was left.
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    /**
     * Shows the new cursor and returns the old one, which the caller closes.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
