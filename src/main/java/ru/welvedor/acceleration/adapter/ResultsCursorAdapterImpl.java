/*
 * Shows stored measurement rows from a cursor in a RecyclerView and tracks which positions the
 * user has selected. The constructor reads localized labels and scales padding and text sizes into
 * static fields, which each ViewHolder then applies when it is built. Binding turns the current
 * cursor row into a Measurement and fills the id, date and result text, marking the row activated
 * when its position is selected. Selection lives in a SparseBooleanArray keyed by adapter position
 * and is read back either as positions or as item ids.
 */
package ru.welvedor.acceleration.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.welvedor.acceleration.R;
import ru.welvedor.acceleration.model.Measurement;

public class ResultsCursorAdapterImpl extends CursorRecyclerViewAdapter<ResultsCursorAdapterImpl.ViewHolder> implements ResultsCursorAdapter {

    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy   HH:mm");
    private final DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols());
    private String SECONDS;
    private String ACCELERATION_TO;

    ViewHolder.MyOnItemClickListener clickListener;
    /**
     * Holds only selected positions, each mapped to true; unselected positions are deleted rather
     * than stored as false, so size() is the number selected.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Static so each ViewHolder can read them without a reference to the adapter; every new
     * adapter overwrites them for all holders built afterwards.
     */
    private static int PADDING_X;
    private static int PADDING_Y;
    private static int TEXT_SIZE_ID;
    private static int TEXT_SIZE_DATE;
    private static int TEXT_SIZE_RESULT;

    public ResultsCursorAdapterImpl(Context context, Cursor cursor, float scaleWidth, float scaleHeight) {
        super(context, cursor);
        SECONDS = context.getString(R.string.seconds);
        ACCELERATION_TO = context.getString(R.string.acceleration_to);
        // The dimension is truncated to int before scaling and then rounded, so 10.6 px at scale
        // 1.5 gives round(10 * 1.5) = 15.
        PADDING_X = Math.round((int) context.getResources().getDimension(R.dimen.item_padding) * scaleWidth);
        PADDING_Y = Math.round((int) context.getResources().getDimension(R.dimen.item_padding) * scaleHeight);
        TEXT_SIZE_ID = Math.round((int) context.getResources().getDimension(R.dimen.item_size_id) * scaleHeight);
        TEXT_SIZE_DATE = Math.round((int) context.getResources().getDimension(R.dimen.item_size_date) * scaleHeight);
        TEXT_SIZE_RESULT = Math.round((int) context.getResources().getDimension(R.dimen.item_size_result) * scaleHeight);
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result_list, parent, false);
        v.setEnabled(true);
        // The holder keeps whatever listener is set at this moment, so setOnItemClickListener must
        // run before holders are created for them to receive it.
        return new ViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor, int position) {
        cursor.moveToPosition(position);
        // Columns 0 to 3 are read as id, date, target speed and result; the point list is left
        // null because the list only shows the summary.
        Measurement item = new Measurement(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getFloat(3), null);

        holder.idTV.setText(item.getId() + "");
        holder.dateTV.setText(sdf.format(new Date(item.getDate())));
        // The result is scaled by 0.001 and printed with two decimals using the default locale's
        // symbols, so 5230 shows as 5.23 followed by the seconds label.
        holder.resultTV.setText(ACCELERATION_TO + item.getTargetSpeed() + " - " + df.format(item.getResult() * 0.001) + " " + SECONDS);

        // Set on every bind so a recycled view never keeps the activated state of the row it
        // showed before.
        holder.itemView.setActivated(selectedItems.get(position, false));

    }

    @Override
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        // Redraws just the toggled row so its activated state follows the change.
        notifyItemChanged(pos);
    }

    @Override
    public void clearSelections() {
        selectedItems.clear();
        // Every row is refreshed because any of them may have been activated.
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    @Override
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // Keys come back in ascending order, so the list is sorted by position.
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public long[] getSelectedIds() {
        long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < ids.length; i++) {
            // Each selected position is turned into the id that getItemId reports for it at the
            // time of this call.
            ids[i] = getItemId(selectedItems.keyAt(i));
        }
        return ids;
    }

    @Override
    public void setOnItemClickListener(ViewHolder.MyOnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView idTV;
        TextView dateTV;
        TextView resultTV;
        MyOnItemClickListener clickListener;
        public ViewHolder(View v,  MyOnItemClickListener clickListener){
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.clickListener = clickListener;
            this.idTV = (TextView) v.findViewById(R.id.item_id);
            this.idTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_ID);
            this.idTV.setPadding(PADDING_X, PADDING_Y, 0, PADDING_Y);
            this.dateTV = (TextView) v.findViewById(R.id.item_date);
            this.dateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_DATE);
            this.resultTV = (TextView) v.findViewById(R.id.item_result);
            this.resultTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_RESULT);
            this.resultTV.setPadding(PADDING_X, PADDING_Y, PADDING_X, PADDING_Y);
        }


        @Override
        public void onClick(View v) {
            if(clickListener != null) clickListener.onClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener this returns false, so the long press is not consumed.
            return clickListener != null && clickListener.onLongClick(v);
        }

        public interface MyOnItemClickListener {
            void onClick(View view);
            boolean onLongClick(View view);
        }
    }
}
