/*
 * Shows a grid of numbered program slots, lets the user pick one program (or, in multiple mode,
 * several in a drag-ordered sequence), and on confirm turns that choice into a queue schema handed
 * to the listener. Programs come from the data store via loadPrograms, and the fragment keeps two
 * copies of the choice: the pending selection the user is editing and the active one last
 * confirmed. refreshUI compares the two to decide which confirm and cancel buttons appear.
 * refreshPrograms rebuilds the list while keeping both selections; onResume, the details dialog
 * and a licence broadcast all call it. Selection state survives recreation through the saved
 * instance state.
 */
package com.dalrevan.diamante.hmi.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.data.program.Program;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.MultipleProgramsSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.ProgramSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.schema.QueueSchema;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataHelper;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataInterface;
import com.dalrevan.diamante.hmi.android.database.ProgramModel;
import com.dalrevan.diamante.hmi.android.database.SpotModel;
import com.dalrevan.diamante.hmi.android.database.SpotsInfo;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.activity.ProgramActivity;
import com.dalrevan.diamante.hmi.android.ui.dialog.ProgramDetailsDialog;
import com.dalrevan.diamante.hmi.android.ui.fragment.adapter.ProgramItemRecyclerViewAdapter;
import com.dalrevan.diamante.hmi.android.ui.fragment.data.ProgramItem;
import com.dalrevan.diamante.server.service.LicenseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramsCustomFragment extends Fragment implements ProgramDetailsDialog.ProgramDetailsListener {

    private static final String TAG = "ProgramsCustomFragment";

    /**
     * Request code passed to startActivityForResult when the spots list of a program is opened.
     */
    public static final int ACTIVITY_PROGRAM_ID = 1;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Grid column count; stays at 5 unless the fragment arguments carry ARG_COLUMN_COUNT, and a
     * value of 1 or less switches to a vertical list.
     */
    private int mColumnCount = 5;
    ProgramsCustomListener listener;

    DiamanteLocalBroadCastReceiver localReceiver;

    DiamanteDataInterface db;

    RecyclerView recycler_view;
    ItemTouchHelper touch_helper;
    ItemTouchHelper.SimpleCallback touch_handler;
    ProgramItemRecyclerViewAdapter adapter;
    ProgramDetailsDialog detailsDialog;

    TextView program_name_view;
    TextView program_description_view;
    TextView program_date_view;
    TextView program_spots_view;
    Button button_cancel;
    Button button_confirm;
    ImageButton button_spots;
    ImageButton button_details;
    ImageButton button_programs;
    ImageView icon_loop;
    ViewGroup multiple_play_group;
    ImageButton button_shuffle;
    ImageButton button_loop;
    ViewGroup buttons_group;

    /**
     * Pending choice the user is editing; the last element is the program whose details fill the
     * header.
     */
    ArrayList<ProgramItem> selection = new ArrayList<>();
    /**
     * Choice last confirmed through applyChanges; discardChanges copies it back into selection.
     */
    ArrayList<ProgramItem> selection_active = new ArrayList<>();
    /**
     * Fingerprint of the confirmed programs, built as each spots hash followed by 1 or 0 for its
     * loop flag, so edits to a confirmed program show up as a pending update.
     */
    String hash_active = "";
    ArrayList<ProgramItem> programs = new ArrayList<>();

    /**
     * Pending multiple-mode flags; they are saved into the matching Active fields only when
     * applyChanges runs.
     */
    boolean multipleSelect = false;
    boolean multipleRandom = false;
    boolean multipleLoop = false;

    boolean multipleSelectActive = false;
    boolean multipleRandomActive = false;
    boolean multipleLoopActive = false;

    RecyclerView.AdapterDataObserver observer;

    public ProgramsCustomListener getListener(){
        return this.listener;
    }
    public void setListener(ProgramsCustomListener listener){
        this.listener = listener;
    }

    /**
     * Reloads every program from the store and puts back the pending selection by slot position
     * and the confirmed selection by id, because loadPrograms builds new ProgramItem objects. In
     * multiple mode the previous on-screen order is kept: with an old order of positions 3,1,2 and
     * a reload giving 1,2,3,4, the list becomes 3,1,2 and then 4. Items whose slot no longer
     * appears (for example, a slot without spots after switching to multiple mode) drop out of the
     * selection.
     */
    public void refreshPrograms(){
        List<Integer> backup = new ArrayList<>();
        List<Integer> position_backup = new ArrayList<>();
        List<Long> backup_active = new ArrayList<>();

        // Snapshots must be taken before clearProgramSelection and loadPrograms discard the old
        // items.
        for(ProgramItem p : this.programs){
            position_backup.add(p.getPosition());
        }
        for(ProgramItem p : this.selection){
            backup.add(p.getPosition());
        }
        for(ProgramItem p : this.selection_active){
            backup_active.add(p.getId());
        }

        clearProgramSelection();
        loadPrograms();

        if(multipleSelect) {
            // Reorder the programs in order to respect original user selection
            ArrayList<ProgramItem> programs_backup = new ArrayList<>(this.programs);
            this.programs.clear();
            for (Integer position : position_backup) {
                for (ProgramItem program : programs_backup) {
                    if (position == program.getPosition()) {
                        this.programs.add(program);
                        programs_backup.remove(program);
                        break;
                    }
                }
            }
            // Programs that were not in the previous order, such as newly filled slots, go to the
            // end.
            this.programs.addAll(programs_backup);
        }

        // selectProgram toggles, and every freshly loaded item starts unselected, so each call
        // here marks it selected again; in single mode only the last position survives.
        for(Integer position : backup){
            for(ProgramItem p : this.programs){
                if(p.getPosition() == position){
                    selectProgram(p);
                    break;
                }
            }
        }
        for(Long id : backup_active){
            for(ProgramItem p : this.programs){
                if(p.getId() == id){
                    this.selection_active.add(p);
                    break;
                }
            }
        }
        refreshUI();
    }

    public void loadPrograms(){
        this.loadPrograms(this.multipleSelect);
    }

    /**
     * Builds one item per slot from 1 up to the licence's program count, using the stored program
     * at that position or a placeholder with id -1 and empty text. With five slots and stored
     * programs only at 2 and 4, single mode lists five items. Multiple mode keeps only slots that
     * have at least one spot, so it would list 2 alone if 4 had no spots.
     */
    public void loadPrograms(boolean multi){

        ProgramItem program;

        programs.clear();

        List<ProgramModel> db_programs = db.getPrograms();
        for (int i = 1; i <= DiamantePremiumHelper.getInstance().getProgramsNumber(); i++) {
            program = null;
            for (ProgramModel m : db_programs) {
                if(m.getPosition() != i)
                    continue;
                program = new ProgramItem();
                program.setId(m.getId());
                program.setTitle(m.getTitle());
                program.setDescription(m.getDescription());
                program.setDate(m.getDate());
                program.setPosition(i);
                program.setSpotsInfo(db.getSpotsInfo(m.getId()));
                program.setSelected(false);
                program.setLoop(m.isLoop());
                break;
            }
            if(program != null)
                db_programs.remove(program);
            else{
                program = new ProgramItem();
                program.setId(-1L);
                program.setTitle("");
                program.setDescription("");
                program.setDate(new Date());
                program.setPosition(i);
                program.setSpotsInfo(new SpotsInfo());
                program.setSelected(false);
                program.setLoop(false);
            }

            // Placeholders report a spot count of zero, so multiple mode never lists an empty
            // slot.
            if(!multi || program.getSpotsInfo().getCount() > 0)
                this.programs.add(program);
        }
    }

    public void selectPrograms(List<ProgramItem> list){
        for(ProgramItem p : list){
            selectProgram(p);
        }
    }

    /**
     * In single mode a tap on the selected item clears the selection, and a tap on any other item
     * replaces it. In multiple mode a tap toggles the item in or out, and new picks are appended,
     * so the list order is the pick order.
     */
    public void selectProgram(ProgramItem program){
        if(!multipleSelect){
            if(!program.isSelected()){
                for(ProgramItem p : this.selection)
                    p.setSelected(false);
                selection.clear();
                selection.add(program);
                program.setSelected(true);
            }else{
                for(ProgramItem p : this.selection)
                    p.setSelected(false);
                selection.clear();
            }
        }else {
            if(!program.isSelected()) {
                program.setSelected(true);
                selection.add(program);
            }
            else{
                program.setSelected(false);
                selection.remove(program);
            }
        }
        this.refreshUI();
    }

    /**
     * Returns null when nothing is selected; callers use this to disable the spots and details
     * buttons.
     */
    public ProgramItem getLastSelected(){
        if(this.selection.size() > 0)
            return this.selection.get(this.selection.size() - 1);
        return null;
    }

    /**
     * Leaves the selected flags on the items unchanged; refreshPrograms calls this right before
     * loadPrograms replaces the items.
     */
    public void clearProgramSelection(){
        selection_active.clear();
        selection.clear();
    }

    /**
     * Promotes the pending flags and selection to the active state and records the hash
     * fingerprint that refreshUI compares against. If a listener is set, it sends the schema to
     * it.
     */
    public void applyChanges(){
        multipleSelectActive = multipleSelect;
        multipleRandomActive = multipleRandom;
        multipleLoopActive = multipleLoop;

        selection_active.clear();
        selection_active.addAll(selection);

        hash_active = "";
        for(ProgramItem p : selection_active) {
            hash_active += p.getSpotsInfo().getHash();
            hash_active += p.isLoop() ? "1" : "0";
        }

        if (listener != null) {
            QueueSchema schema;
            // In multiple mode, programs are walked in list order rather than selection order, so
            // the order set by dragging in the grid is the play order of the queued programs.
            if (multipleSelect) {
                MultipleProgramsSchema ms = new MultipleProgramsSchema();

                for(ProgramItem p : programs) {
                    if(p.isSelected()) {
                        Program pp = new Program();
                        pp.setTitle(p.getTitle());
                        pp.setDescription(p.getDescription());
                        pp.setDate(SimpleDateFormat.getDateInstance().format(p.getDate()));
                        List<SpotModel> sl = this.db.loadSpots(p.getId());
                        for(Spot s : sl)
                            pp.getSpots().add(Spot.copy(s));
                        ms.getPrograms().add(pp);
                    }
                }

                ms.setTitle(this.getString(R.string.program_title_multiple_programs));
                ms.setRandom(multipleRandom);
                ms.setRepeat(multipleLoop);
                schema = ms;
            }else {
                // Single mode needs a non-empty selection; the confirm button only shows when the
                // selected items hold spots, which implies at least one is selected.
                schema = getProgramSchema(selection.get(selection.size() - 1));
            }
            listener.onProgramSelected(schema);
        }
        refreshUI();
    }

    /**
     * Loads the stored program with its spots and copies each spot into the schema. When details
     * editing is allowed, the title carries the slot prefix, for example "P3: Morning" for
     * position 3.
     */
    public QueueSchema getProgramSchema(ProgramItem program){
        ProgramModel m = db.loadProgram(program.getId(), true);
        ProgramSchema schema = new ProgramSchema();
        if(DiamantePremiumHelper.getInstance().canEditProgramsDetails()) {
            String title = "P" + m.getPosition() + ": " + m.getTitle();
            schema.setTitle(title);
        }else
            schema.setTitle(m.getTitle());
        schema.setRepeat(m.isLoop());
        for(Spot s : m.getSpots())
            schema.add(Spot.copy(s));
        return schema;
    }

    /**
     * Used by discardChanges to clear every flag before the confirmed items are selected again.
     */
    public void unselectAll(){
        for(ProgramItem item : selection)
            item.setSelected(false);
        selection.clear();
    }

    /**
     * Because unselectAll leaves nothing flagged, each selectProgram call adds the item back. In
     * single mode the last confirmed item ends up as the selection.
     */
    public void discardChanges(){
        unselectAll();
        selectPrograms(selection_active);
    }

    /**
     * Redraws the header from the last selected item and decides which buttons show. Confirm shows
     * when the pending choice differs from the active one and the selection holds spots. Cancel
     * shows only when something is already active and the difference is not just edited contents
     * of the same programs.
     */
    public void refreshUI(){
        String name = this.getString(R.string.program_title_select_program);
        String description = "";
        String date = "";
        int spots = 0;
        int count = 0;
        boolean saved = false;
        boolean loop = false;
        ProgramItem program_last = getLastSelected();
        if(program_last != null){
            saved = (program_last.getId() > 0);
            name = "P" + program_last.getPosition();
            if(DiamantePremiumHelper.getInstance().canEditProgramsDetails())
                name += ": " + program_last.getTitle();
            description = program_last.getDescription();
            if(program_last.getDate() != null)
                date = SimpleDateFormat.getDateInstance().format(program_last.getDate());
            count = program_last.getSpotsInfo().getCount();
            loop = program_last.isLoop();
        }
        String hashes = "";
        // Built in the same way as hash_active so that the two strings can be compared directly.
        for(ProgramItem p : selection) {
            spots += p.getSpotsInfo().getCount();
            hashes += p.getSpotsInfo().getHash();
            hashes += p.isLoop() ? "1" : "0";
        }
        this.program_name_view.setText(name);
        this.program_description_view.setText(description);
        this.program_date_view.setText(date);
        this.program_spots_view.setText(String.valueOf(count));
        if (DiamantePremiumHelper.getInstance().canEditProgramsDetails()){
            this.program_description_view.setVisibility(description != null && !description.isEmpty() ? View.VISIBLE : View.GONE);
            this.program_date_view.setVisibility(saved ? View.VISIBLE : View.INVISIBLE);
        }else {
            this.program_description_view.setVisibility(View.GONE);
            this.program_date_view.setVisibility(View.INVISIBLE);
        }

        boolean update_available = false;
        boolean single = false;
        boolean same = false;
        // Example: with nothing confirmed and one program picked, the sizes differ, so an update
        // is available. Confirm then shows if that program has spots, while cancel stays hidden
        // because nothing is active.
        if(selection.size() != selection_active.size())
            update_available = true;
        else {
            // With equal sizes, the selection only counts as unchanged when every active item is
            // still selected; only then is the content fingerprint compared.
            List<ProgramItem> intersection = new ArrayList<>(selection_active);
            intersection.retainAll(selection);
            update_available |= intersection.size() != selection_active.size();

            single = !update_available;

            same = single;
            if (same)
                update_available |= !hashes.equals(hash_active);
        }
        // Toggling shuffle or loop alone is enough to offer confirm, as long as the selection
        // still holds spots.
        update_available |= (multipleRandom != multipleRandomActive);
        update_available |= (multipleLoop != multipleLoopActive);

        this.button_confirm.setVisibility(update_available && spots > 0 ? View.VISIBLE : View.GONE);
        this.button_cancel.setVisibility(update_available && !same && selection_active.size() > 0 ? View.VISIBLE : View.GONE);

        this.buttons_group.setVisibility(button_confirm.getVisibility() == View.VISIBLE || button_cancel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        this.multiple_play_group.setVisibility(DiamantePremiumHelper.getInstance().canPlayPrograms() ? View.VISIBLE : View.GONE);

        this.button_spots.setEnabled(program_last != null);
        this.button_details.setVisibility(DiamantePremiumHelper.getInstance().canEditProgramsDetails() ? View.VISIBLE : View.GONE);
        this.button_details.setEnabled(program_last != null);

        this.button_spots.setAlpha(program_last != null ? 1 : 0.2f);
        this.button_details.setAlpha(program_last != null ? 1 : 0.2f);

        this.icon_loop.setAlpha(loop ? 1 : 0.2f);

        this.button_programs.setVisibility(DiamantePremiumHelper.getInstance().canPlayPrograms() ? View.VISIBLE : View.GONE);

        this.button_shuffle.setVisibility(multipleSelect ? View.VISIBLE : View.INVISIBLE);
        this.button_shuffle.setAlpha(multipleRandom ? 1 : 0.2f);

        this.button_loop.setVisibility(multipleSelect ? View.VISIBLE : View.INVISIBLE);
        this.button_loop.setAlpha(multipleLoop ? 1 : 0.2f);

        // Dragging is only possible while multiple mode is on and the licence allows playing
        // programs; detaching with null turns it off otherwise.
        if(DiamantePremiumHelper.getInstance().canPlayPrograms() && multipleSelect)
            this.touch_helper.attachToRecyclerView(this.recycler_view);
        else
            this.touch_helper.attachToRecyclerView(null);

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Requires a selection; the spots button is enabled only then. An empty slot passes id -1
     * together with its position.
     */
    public void openSpotsList(){
        ProgramItem program_last = getLastSelected();
        Intent intent = new Intent( this.getContext().getApplicationContext(), ProgramActivity.class);
        intent.putExtra("program_id", program_last.getId());
        intent.putExtra("program_position", program_last.getPosition());
        startActivityForResult(intent, ACTIVITY_PROGRAM_ID);
    }

    /**
     * The dialog gets the current title, description and date, and reports back through
     * onDetailsAccepted.
     */
    public void openProgramDetails(){
        ProgramItem program_last = getLastSelected();
        if(program_last != null) {
            this.detailsDialog = new ProgramDetailsDialog();
            Bundle data = new Bundle();
            data.putString("title", program_last.getTitle());
            data.putString("description", program_last.getDescription());
            data.putSerializable("date", program_last.getDate());
            this.detailsDialog.setArguments(data);
            this.detailsDialog.setListener(this);
            this.detailsDialog.show(this.getActivity().getSupportFragmentManager(), "details");
        }
    }

    /**
     * Switching mode resets shuffle and loop. It also reloads the list, because multiple mode
     * hides slots without spots, and refreshPrograms drops any selected slot that is no longer
     * listed.
     */
    public void toggleMultipleProgramPlayMode(){

        multipleSelect = !multipleSelect;
        multipleRandom = false;
        multipleLoop = false;

        if(multipleSelect) {
            // The hint about multiple play is shown only when entering multiple mode.
            Snackbar mySnackbar = Snackbar.make(this.getView(), getString(R.string.programs_multiple_info_text), Snackbar.LENGTH_LONG);
            mySnackbar.show();
        }

        this.refreshPrograms();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programs_custom, container, false);

        this.recycler_view = view.findViewById(R.id.programs_list);
        this.program_name_view = view.findViewById(R.id.program_name);
        this.program_description_view = view.findViewById(R.id.program_description);
        this.program_date_view = view.findViewById(R.id.program_date);
        this.program_spots_view = view.findViewById(R.id.program_spots);
        this.buttons_group = view.findViewById(R.id.buttons_group);
        this.multiple_play_group = view.findViewById(R.id.multiple_programs_section);
        this.button_confirm = view.findViewById(R.id.button_confirm);
        this.button_cancel = view.findViewById(R.id.button_cancel);
        this.button_spots = view.findViewById(R.id.button_spots);
        this.button_details = view.findViewById(R.id.button_details);
        this.button_programs = view.findViewById(R.id.button_programs);
        this.icon_loop = view.findViewById(R.id.icon_loop);
        this.button_shuffle = view.findViewById(R.id.button_shuffle);
        this.button_loop = view.findViewById(R.id.button_loop);

        this.button_shuffle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Flips the pending shuffle flag; it takes effect in the queue only after confirm.
                multipleRandom ^= true;
                refreshUI();
            }
        });

        this.button_loop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Flips the pending repeat flag for the whole multiple-program queue.
                multipleLoop ^= true;
                refreshUI();
            }
        });

        this.button_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                applyChanges();
            }
        });

        this.button_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                discardChanges();
            }
        });

        this.button_spots.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The enabled check matters because the button stays clickable while it is dimmed.
                if(button_spots.isEnabled())
                    openSpotsList();
            }
        });

        this.button_details.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(button_details.isEnabled())
                    openProgramDetails();
            }
        });

        // Restores deserialized copies of the selections. They are not the items in the list, so
        // onResume calls refreshPrograms to map them back to live items by position and id.
        if(savedInstanceState != null){
            selection.addAll((List<ProgramItem>) savedInstanceState.getSerializable("programs_selection"));
            selection_active.addAll((List<ProgramItem>) savedInstanceState.getSerializable("programs_active"));

            multipleSelect = savedInstanceState.getBoolean("multipleSelection", false);
            multipleRandom = savedInstanceState.getBoolean("multipleRandom", false);
            multipleLoop = savedInstanceState.getBoolean("multipleLoop", false);
            hash_active = savedInstanceState.getString("hash_active", "");
            multipleSelectActive = savedInstanceState.getBoolean("multipleSelectActive", false);
            multipleRandomActive = savedInstanceState.getBoolean("multipleRandomActive", false);
            multipleLoopActive = savedInstanceState.getBoolean("multipleLoopActive", false);

            // A details dialog restored with the activity answers this fragment again.
            Fragment details = getActivity().getSupportFragmentManager().findFragmentByTag("details");
            if (details instanceof ProgramDetailsDialog)
                ((ProgramDetailsDialog) details).setListener(this);
        }

        this.button_programs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toggleMultipleProgramPlayMode();
            }
        });

        loadPrograms();

        // Drag is enabled in all four directions for the grid, and swipe directions are 0, so
        // items can only be reordered, never swiped away.
        this.touch_handler = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                // The item is moved in the backing list first, so the adapter and applyChanges
                // both see the new order.
                ProgramItem p = programs.remove(fromPos);
                programs.add(toPos, p);
                recycler_view.getAdapter().notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }
        };
        this.touch_helper = new ItemTouchHelper(this.touch_handler);

        // Set the layout manager and the adapter
        if (mColumnCount <= 1) {
            recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recycler_view.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }

        // The adapter shares the programs list itself, which is why refreshUI only needs to call
        // notifyDataSetChanged after the list is rebuilt.
        adapter = new ProgramItemRecyclerViewAdapter(programs, new ProgramItemsListener() {
            @Override
            public void onProgramSelected(int position, ProgramItem program) {
                Log.d(TAG, "onProgramSelected: ID: " + program.getId());
                Log.d(TAG, "onProgramSelected: Position: " + program.getPosition());
                Log.d(TAG, "onProgramSelected: Position: " + program.getPosition());
                selectProgram(program);
            }
        });

        recycler_view.setAdapter(adapter);
        refreshUI();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        this.db = DiamanteDataHelper.getInstance();

        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(LicenseService.BROADCAST_LICENSE_UPDATED);

        this.localReceiver = new DiamanteLocalBroadCastReceiver();
        // Registered on the application context, and onDestroy unregisters it through the same
        // manager, so the receiver is registered for the same span as the fragment.
        LocalBroadcastManager.getInstance(this.getContext().getApplicationContext()).registerReceiver(this.localReceiver, localFilter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        LocalBroadcastManager.getInstance(this.getContext().getApplicationContext()).unregisterReceiver(this.localReceiver);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("programs_selection", selection);
        outState.putSerializable("programs_active", selection_active);

        outState.putBoolean("multipleSelection", multipleSelect);
        outState.putBoolean("multipleRandom", multipleRandom);
        outState.putBoolean("multipleLoop", multipleLoop);
        outState.putString("hash_active", hash_active);
        outState.putBoolean("multipleSelectActive", multipleSelectActive);
        outState.putBoolean("multipleRandomActive", multipleRandomActive);
        outState.putBoolean("multipleLoopActive", multipleLoopActive);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume(){
        super.onResume();
        this.refreshPrograms();
        this.refreshUI();
    }

    @Override
    public void onDetailsAccepted(Bundle data) {
        ProgramItem p = getLastSelected();
        p.setTitle(data.getString("title"));
        p.setDescription(data.getString("description"));
        p.setDate((Date)data.getSerializable("date"));

        ProgramModel m;
        if(p.getId() > 0)
            m = this.db.loadProgram(p.getId(), false);
        else
            m = new ProgramModel();
        m.setTitle(p.getTitle());
        m.setDescription(p.getDescription());
        m.setDate(p.getDate());
        m.setPosition(p.getPosition());

        if(p.getId() > 0)
            this.db.updateProgram(m);
        else
            this.db.addProgram(m);

        this.refreshPrograms();
    }

    /**
     * Receives the queue built on confirm: a single program schema or a multiple-programs schema.
     */
    public interface ProgramsCustomListener {
        public void onProgramSelected(QueueSchema program);
    }

    /**
     * Reacts only to licence updates, since those can change the slot count, the title format and
     * which store is used.
     */
    class DiamanteLocalBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Broadcast received: " + intent.getAction());

            if(intent.getAction().equals(LicenseService.BROADCAST_LICENSE_UPDATED)){

                Log.d(TAG, "Processing: " + intent.getAction());

                // The licence reload also chose the store (applyPremium), per user when saving is allowed.
                db = DiamanteDataHelper.getInstance();
                refreshPrograms();
            }
        }
    }

    /**
     * Called by the adapter when an item is tapped, with its adapter position and the item.
     */
    public interface ProgramItemsListener{
        public void onProgramSelected(int position, ProgramItem item);
    }
}
