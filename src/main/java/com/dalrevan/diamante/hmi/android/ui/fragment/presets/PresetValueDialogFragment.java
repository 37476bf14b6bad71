/*
 * Shows a dialog that lists ValueItem entries in a RecyclerView under a title, with one entry
 * marked as selected and scrolled into view. The caller fills it with setValues and setTitle
 * before it is shown. onCreateDialog builds the list from those fields, or from the saved bundle
 * after re-creation, and onSaveInstanceState writes the same three fields back. When the adapter
 * reports a pick, the index goes to the target fragment with its request code, and the dialog
 * closes.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment.presets;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.ui.fragment.adapter.ValuesRecyclerViewAdapter;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ValueItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PresetValueDialogFragment extends DialogFragment implements ValuesRecyclerViewAdapter.ValueItemListener {

    private static String TAG = PresetValueDialogFragment.class.getSimpleName();
    String title = "";
    /**
     * This is always the ArrayList created here, and it is only cleared and refilled, which is why
     * the Serializable cast when saving holds.
     */
    List<ValueItem> values = new ArrayList<>();
    int selected_index;
    RecyclerView recycler_view;

    /**
     * Copies the entries into this dialog's own list, so later changes to the caller's list do not
     * reach it. It must run before onCreateDialog, where the adapter is built from this list.
     */
    public void setValues(List<ValueItem> values, int selected_index) {
        this.values.clear();
        this.values.addAll(values);
        this.selected_index = selected_index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("preset_values", (Serializable) values);
        outState.putInt("selected_index", selected_index);
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog: " + getTargetFragment());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_dialog_values, null);
        recycler_view = view.findViewById(R.id.program_values_list);
        recycler_view.setHasFixedSize(true);

        // On re-creation, the saved title, index and entries replace whatever setValues supplied,
        // before the adapter takes the index.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title", title);
            selected_index = savedInstanceState.getInt("selected_index");
            values.clear();
            values.addAll((List<ValueItem>) savedInstanceState.getSerializable("preset_values"));
        }

        recycler_view.setAdapter(new ValuesRecyclerViewAdapter(values, selected_index, this));
        TextView title_view = view.findViewById(R.id.program_values_title);
        title_view.setText(title);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Brings the selected entry into view. recycler_view is assigned in onCreateDialog, which
        // the DialogFragment lifecycle runs before onStart.
        recycler_view.scrollToPosition(selected_index);
    }

    @Override
    public void onValueSelected(int index) {
        // The target fragment must implement PresetValueDialogFragmentListener. With no target the
        // pick is dropped, but the dialog is still dismissed.
        PresetValueDialogFragmentListener listener = (PresetValueDialogFragmentListener) getTargetFragment();
        if (listener != null) {
            listener.onValueSelected(getTargetRequestCode(), index);
        }
        dismiss();
    }

    public interface PresetValueDialogFragmentListener {
        void onValueSelected(int requestCode, int index);
    }
}
