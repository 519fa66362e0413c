/*
 * Binds a list to rows inflated from one layout and keeps the selected positions in a
 * SparseBooleanArray. onBindViewHolder sets each row's activated state from that selection and
 * then calls the subclass's bind. Selection is kept by position, not by item, and removeItem
 * leaves the stored positions as they are.
 */
package com.dravomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the list instance it is given, with the row selection that the fragments
 * drive. A selected row is shown activated.
 */
public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.ViewHolder> {
    protected Context context;
    /**
     * The caller's list itself, so removeItem also removes the item from the caller's list.
     */
    private List<T> items;
    private int rowLayout;
    /**
     * Holds only true entries, because toggleSelection deletes a key instead of storing false, so
     * size() is the number selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    SelectableAdapter(Context context, List<T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows the item in its row.
     */
    abstract void bind(View row, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set on every bind, since a recycled row may still carry the activated state of its
        // earlier position.
        holder.itemView.setActivated(selectedItems.get(position));
        bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound, since any of them may have been activated.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions, in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so keyAt walks them in ascending order.
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    public void removeItem(int position) {
        // position is an int, so this is List.remove(int index), not remove(Object).
        items.remove(position);
        notifyItemRemoved(position);
    }
}
