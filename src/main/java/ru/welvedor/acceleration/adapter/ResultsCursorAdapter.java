/*
 * Declares the operations a results list adapter offers: toggling and reading a set of selected
 * positions and their item ids, swapping its cursor, and registering an item click listener.
 */
package ru.welvedor.acceleration.adapter;

import android.database.Cursor;

import java.util.List;

public interface ResultsCursorAdapter {

    public void toggleSelection(int pos);
    public void clearSelections();
    public int getSelectedItemCount();
    public List<Integer> getSelectedPositions();
    public long[] getSelectedIds();
    public Cursor swapCursor(Cursor cursor);
    public int getItemCount();
    public long getItemId(int i);
    public void setOnItemClickListener(ResultsCursorAdapterImpl.ViewHolder.MyOnItemClickListener clickListener);
}
