/*
 * A dialog fragment edits a title, description and date passed in its arguments and returns them
 * to a ProgramDetailsListener when OK is pressed with a non-empty title. calendar holds the chosen
 * date: setDate fills it from the argument or from the date picker through onDateSet, and the OK
 * handler reads it back. The OK listener is attached in onShow, once the dialog has created its
 * buttons, and replaces the default dismiss-on-click, so an empty title keeps the dialog open.
 * setListener must be called before OK is pressed, as the handler calls the listener without a
 * check.
 */
package com.dalrevan.diamante.hmi.android.ui.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrevan.diamante.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgramDetailsDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_DATE = "date";

    TextView title_view;
    TextView description_view;
    TextView date_view;
    Calendar calendar;

    AlertDialog dialog;

    Button cancel_button;
    Button ok_button;

    ProgramDetailsListener listener;

    public interface ProgramDetailsListener
    {
        void onDetailsAccepted(Bundle details);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The arguments are read without a null check, so the fragment must be given a Bundle
        // carrying the KEY_ constants.
        Bundle data = getArguments();

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_program_details, null);

        // Created before setDate, which writes into it.
        calendar = Calendar.getInstance();

        title_view = view.findViewById(R.id.details_title);
        description_view = view.findViewById(R.id.details_description);
        date_view = view.findViewById(R.id.details_date);

        title_view.setText(data.getString(KEY_TITLE));
        description_view.setText(data.getString(KEY_DESCRIPTION));
        // A missing date arrives as null, and setDate then uses the current moment.
        Date date_original = (Date) data.getSerializable(KEY_DATE);
        setDate(date_original);

        // The picker opens on focus rather than on click, and it starts at the date shown.
        date_view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    Calendar c = calendar;
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // Calendar months are zero-based, as the picker expects; the picked date comes
                    // back through onDateSet on this fragment.
                    DatePickerDialog dp = new DatePickerDialog(getContext(),
                            ProgramDetailsDialog.this, year, month, day);
                    dp.show();
                }
            }
        });

        // Null click listeners still create both buttons; the positive one is replaced in onShow,
        // and the negative one dismisses as usual.
        builder.setView(view)
                .setPositiveButton(getString(R.string.button_ok), null)
                .setNegativeButton(getString(R.string.button_cancel), null);

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface d)
            {
                // getButton returns the button only once the dialog is showing, which is why this
                // runs in onShow.
                Button btn_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (title_view.getText().toString().isEmpty())
                        {
                            title_view.setError("Title is required");
                            return;
                        }
                        Bundle data = new Bundle();
                        data.putString(KEY_TITLE, title_view.getText().toString());
                        data.putString(KEY_DESCRIPTION, description_view.getText().toString());
                        // Passes the calendar's moment, whose time of day comes from whatever date
                        // was last set.
                        data.putSerializable(KEY_DATE, calendar.getTime());
                        listener.onDetailsAccepted(data);
                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        // A fresh instance keeps the current time of day; only year, month and day are replaced,
        // so picking 5 March gives 5 March at the time the picker closed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, dayOfMonth);
        setDate(c.getTime());
    }

    private void setDate(Date date)
    {
        // Null stands for "no date yet" and becomes now, so the field and calendar are never
        // empty.
        if (date == null)
        {
            date = new Date();
        }

        calendar.setTime(date);
        // Formatted in the default locale's medium date style, while calendar keeps the full
        // moment.
        date_view.setText(SimpleDateFormat.getDateInstance().format(date));
    }

    public void setListener(ProgramDetailsListener listener)
    {
        this.listener = listener;
    }
}
