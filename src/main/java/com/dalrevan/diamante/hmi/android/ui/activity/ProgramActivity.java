/*
 * Edits one drill program: a list of up to 16 spots held by ProgramSpotsListFragment, plus loop
 * and batch-edit toggles. The fragment holds the working spots, while saveProgram compares them
 * with the stored spots and writes only the differences, adding the program first when it is new.
 * Saving runs on Back and on the toolbar Up button, and the activity result tells the caller
 * whether anything was written. Premium features decide whether batch editing and spot speed or
 * spin editing are offered.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.dalrevan.diamante.R;
import com.dalrevan.diamante.hmi.android.client.service.data.spot.Spot;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataHelper;
import com.dalrevan.diamante.hmi.android.database.DiamanteDataInterface;
import com.dalrevan.diamante.hmi.android.database.ProgramModel;
import com.dalrevan.diamante.hmi.android.database.SpotModel;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremium;
import com.dalrevan.diamante.hmi.android.license.extras.DiamantePremiumHelper;
import com.dalrevan.diamante.hmi.android.ui.fragment.ProgramSpotsListFragment;

import java.util.ArrayList;
import java.util.List;

public class ProgramActivity extends AppCompatActivity {
    private static final String TAG = "ProgramActivity";
    public static final String EXTRA_PROGRAM_ID = "program_id";
    public static final String EXTRA_PROGRAM_POSITION = "program_position";
    Toolbar toolbar;
    ProgramSpotsListFragment fragment_spots_list;
    ViewGroup loop_toggle_button;
    ViewGroup batch_toggle_button;
    ViewGroup spot_add_button;
    ImageView loop_icon;
    ImageView batch_icon;
    /**
     * Toggle state on screen; loop_checked reaches the program only in saveProgram.
     */
    boolean loop_checked = false;
    boolean batch_checked = false;
    /**
     * Null until a stored program is loaded or saveProgram adds one; its spots are the stored copy
     * used for comparison.
     */
    ProgramModel program;
    int program_position;
    DiamanteDataInterface db;
    DiamantePremium premium;

    MenuItem action_add;
    MenuItem action_delete;

    public void createSpot(){
        // Does nothing once the list holds 16 spots.
        if(fragment_spots_list.getSpots().size() < 16) {
            fragment_spots_list.createSpot();
            fragment_spots_list.refresh();
            fragment_spots_list.scrollBottom();
        }
    }

    /**
     * Clears only the list on screen; saveProgram deletes the rows later when it finds them
     * missing.
     */
    public void deleteSpots(){
        fragment_spots_list.clearSpots();
        fragment_spots_list.refresh();
    }

    /**
     * Returns false only on SQLException, so callers stay on the screen. Example: stored spots
     * with ids 1, 2, 3 and a list of 3, 1 and a new spot give modified 3 and 1 at positions 0 and
     * 1, created new spot at position 2, and deleted spot 2.
     */
    public boolean saveProgram(){
        List<SpotModel> spots = new ArrayList<>();
        List<SpotModel> spots_list = fragment_spots_list.getSpots();
        List<SpotModel> created = new ArrayList<>();
        List<SpotModel> modified = new ArrayList<>();
        List<SpotModel> deleted = new ArrayList<>();
        int position = 0;
        if(this.program != null) {
            deleted.addAll(this.program.getSpots());
            spots.addAll(this.program.getSpots());
        }
        // Positions follow list order and go only to spots that will be written; a listed spot
        // with a positive id that matches no stored spot is skipped.
        for(SpotModel m: spots_list){
            if(m.getId() > 0){
                for(SpotModel s: spots){
                    if(s.getId() == m.getId()){
                        modified.add(m);
                        m.setPosition(position++);
                        // s is the same instance held in deleted, so remove finds it through
                        // equals.
                        deleted.remove(s);
                        break;
                    }
                }
            }else{
                created.add(m);
                m.setPosition(position++);
            }
        }
        boolean edited = false;
        try {
            // The program is added before any spot, because addSpot takes this.program.getId().
            if(this.program == null){
                this.program = new ProgramModel();
                this.program.setPosition(program_position);
                this.program.setTitle("P" + program_position);
                this.program.setLoop(loop_checked);
                db.addProgram(this.program);
                edited = true;
            }else{
                // For an existing program, edited becomes true only through a loop change here or
                // through a spot write below.
                edited = this.program.isLoop() != loop_checked;
                this.program.setLoop(loop_checked);
                db.updateProgram(this.program);
            }
            for(SpotModel m: deleted){
                db.deleteSpot(m.getId());
                edited = true;
            }
            for(SpotModel m: modified){
                db.updateSpot(m);
                edited = true;
            }
            for(SpotModel m: created){
                db.addSpot(m, this.program.getId());
                edited = true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Program not saved", e);
            return false;
        }finally {
            // Runs even after SQLException, so the result reflects the writes made before the
            // failure.
            if(!edited){
                setResult(RESULT_CANCELED);
            }else {
                setResult(RESULT_OK);
            }
        }
        return true;
    }

    /**
     * True when interval, speed, spin, horizontal and vertical all match; ids and positions are
     * not compared.
     */
    public boolean compareSpots(Spot s1, Spot s2){
        if(s1.getInterval() != s2.getInterval()) return false;
        if(s1.getSpeed() != s2.getSpeed()) return false;
        if(s1.getSpin() != s2.getSpin()) return false;
        if(s1.getHorizontal() != s2.getHorizontal()) return false;
        if(s1.getVertical() != s2.getVertical()) return false;
        return true;
    }

    /**
     * Asks before clearing; the No button only dismisses the dialog.
     */
    public void confirmDeleteSpots(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.program_spots_action_delete_confirm_text))
                .setPositiveButton(getString(R.string.program_spots_action_delete_confirm_yes_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSpots();
                    }
                })
                .setNegativeButton(getString(R.string.program_spots_action_delete_confirm_no_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Get the AlertDialog from create()
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fragment_spots_list = (ProgramSpotsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_program_spots_list);
        loop_icon = findViewById(R.id.program_loop_icon);
        batch_icon = findViewById(R.id.program_batch_icon);
        loop_toggle_button = findViewById(R.id.program_loop_togglebutton);
        batch_toggle_button = findViewById(R.id.program_batch_togglebutton);
        spot_add_button = findViewById(R.id.button_spot_add);
        loop_toggle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoop(!loop_checked);
            }
        });
        batch_toggle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBatch(!batch_checked);
            }
        });
        spot_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSpot();
            }
        });
        // Defaults to -1 when absent; any id of 0 or less is treated as a new program with no
        // stored spots.
        long program_id = getIntent().getLongExtra(EXTRA_PROGRAM_ID, -1);
        program_position = getIntent().getIntExtra(EXTRA_PROGRAM_POSITION, -1);
        setTitle(String.format(getString(R.string.program_title_value_text), String.valueOf(program_position)));
        db = DiamanteDataHelper.getInstance();
        premium = DiamantePremiumHelper.getInstance();
        // Without batch-edit premium the toggle is hidden and batch mode is forced off in the
        // fragment.
        if(premium.canBatchEdit()) {
            batch_toggle_button.setVisibility(View.VISIBLE);
        }else{
            setBatch(false);
            batch_toggle_button.setVisibility(View.GONE);
        }
        if(program_id > 0){
            // After a recreation the spots list fragment restores its own, edited spots.
            if(savedInstanceState == null) {
                program = db.loadProgram(program_id, true);
                fragment_spots_list.setSpots(program.getSpots());
            }else{
                // The stored program comes back from onSaveInstanceState, so the later comparison
                // still runs against the database contents.
                program = (ProgramModel)savedInstanceState.getSerializable("program");
            }
            // The loop toggle starts from the program's stored value.
            setLoop(program.isLoop());
        }
        fragment_spots_list.setCanEditSpotSpeed(premium.canEditDrillSpeed());
        fragment_spots_list.setCanEditSpotSpin(premium.canEditDrillSpin());
    }

    /**
     * The snackbar is shown only when batch mode is switched on.
     */
    public void setBatch(boolean status){
        batch_checked = status;
        batch_icon.setSelected(batch_checked);
        fragment_spots_list.setBatchEdit(batch_checked);
        if(batch_checked) {
            Snackbar mySnackbar = Snackbar.make(batch_toggle_button, getString(R.string.programs_batch_info_text), Snackbar.LENGTH_LONG);
            mySnackbar.show();
        }
    }

    public void setLoop(boolean status){
        loop_checked = status;
        loop_icon.setSelected(loop_checked);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // program is null for a program not yet saved.
        outState.putSerializable("program", program);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.program, menu);
        action_add = menu.findItem(R.id.program_button_add);
        action_delete = menu.findItem(R.id.program_button_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected: " + item.getTitle());
        switch (item.getItemId()){
            case android.R.id.home:
                // Up saves first and closes only when the save succeeded; the event still reaches
                // super afterwards.
                if(saveProgram()) {
                    finish();
                }
                break;
            case R.id.program_button_add:
                createSpot();
                break;
            case R.id.program_button_delete:
                confirmDeleteSpots();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A failed save keeps the activity open; a successful one sets the result before the
        // default Back handling finishes it.
        if(!saveProgram()){
            return;
        }
        super.onBackPressed();
    }
}
