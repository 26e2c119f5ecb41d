/*
 * Edits the first schedule in the host activity's shared state: the days it covers, its start and
 * end times, and whether it is enabled. Days are stored as a comma-separated string of keys taken
 * from string resources. WeekdayUtil converts between that string, a seven-flag boolean array for
 * the picker and a list of indices 0 to 6, and turns an index list into a label. Times are held in
 * TimeOfDay objects, shown in 12-hour form and saved back as "HH:mm"-style text. Only
 * schedules.get(0) is read or written, and the day and time rows do nothing when there is no
 * schedule. WeekdayUtil reads the static context field when it first loads, so onCreateView must
 * set that field before the helper is used.
 */
package com.taltario.apteam.smarthome.router;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This fragment provide the time control of parental control
 */

public class ParentalTimeControlFragment  extends BaseFragment {
    private static String logTag = "ParentalControl";  // debug
    FollowOutMain activity;

    private Switch weekdaySwitch;

    private TextView fromView;
    private TextView untilView;
    private TextView dayView;
    /**
     * Holds the host activity so that WeekdayUtil's static arrays can read string resources when
     * the class loads.
     */
    private static Context context;

    /**
     * Default times of 17:00 and 21:00, used when the schedule has no saved time; 21:00 is shown
     * as 9:00 PM in an English locale.
     */
    TimeOfDay startTime = new TimeOfDay(17,0);
    TimeOfDay endTime = new TimeOfDay (21,0);
    /**
     * Day indices currently ticked in the day picker. The list is rebuilt each time the picker
     * opens.
     */
    ArrayList<Integer> selectedDays = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_timecontrol_tab2, container, false);
        // Sets the static context before anything below touches WeekdayUtil, whose label arrays
        // are built from it on first use.
        ParentalTimeControlFragment.context = activity = (FollowOutMain) getActivity();
        selectedDays = new ArrayList<>();

        fromView =(TextView) view.findViewById(R.id.weekday_from);
        untilView = (TextView)view.findViewById(R.id.weekday_until);


        weekdaySwitch = (Switch)view.findViewById(R.id.weekday_switch);

        dayView = (TextView) view.findViewById(R.id.day_select);
        String days ="";
        if(activity.state.schedules != null &&
           activity.state.schedules.size()>0) {

            // With a null days string, the day label keeps its layout text.
            if(activity.state.schedules.get(0).days != null) {

                // Converts the stored key string to indices, then to a label. For example, keys
                // for indices 5 and 6 give the weekend string.
                ArrayList<Integer> currentDays = WeekdayUtil.parseDayIndices( activity.state.schedules.get(0).days );

               days = WeekdayUtil.describeDays(activity, currentDays);
                dayView.setText(days);
            }

            // The switch is only ever set on here. Any other stored value leaves the layout's
            // default.
            if(activity.state.schedules.get(0).enabled == 1 ) {
                weekdaySwitch.setChecked(true);
            }


            if(! activity.state.schedules.get(0).startTime.equals("")) {
                // Parses the saved "H:mm" text. The start label is only updated when a start time
                // is saved.
                startTime = new TimeOfDay(activity.state.schedules.get(0).startTime);

                fromView.setText(startTime.toDisplayString());
            }
            if(! activity.state.schedules.get(0).endTime.equals("")) {
                endTime = new TimeOfDay(activity.state.schedules.get(0).endTime);

            }
            // The end label is always written, falling back to the 21:00 default when no end time
            // is saved.
            untilView.setText(endTime.toDisplayString());


            // Attached after the initial setChecked so that restoring the switch does not write
            // into state. The switch is left without a listener when there is no schedule.
            weekdaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        activity.state.schedules.get(0).enabled = 1;
                    } else {
                        activity.state.schedules.get(0).enabled = 0;
                    }
                }
            });


        }


        RelativeLayout item1 = (RelativeLayout)view.findViewById(R.id.day_of_week_select);
        item1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each row first checks for a schedule, because the picker and saveTime index
                // schedules.get(0) directly.
                if (!hasSchedule()) return;
                showDayPicker();
            }
        });

        RelativeLayout item2 = (RelativeLayout)view.findViewById(R.id.weekday_item_layout1);
        item2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!hasSchedule()) return;
                // Opens the picker at the current start time and passes the startTime object to
                // update in place. The request code tells saveTime which schedule field to write.
                showTimePicker(startTime.getHour(), startTime.getMinute(),getResources().getString(R.string.parental_time_start),fromView, startTime , WEEKDAY_FROM_ID);
            }
        });

        RelativeLayout item3 = (RelativeLayout)view.findViewById(R.id.weekday_item_layout2);
        item3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!hasSchedule()) return;
                showTimePicker(endTime.getHour(), endTime.getMinute(), getResources().getString(R.string.parental_time_end), untilView,endTime, WEEKDAY_UNTIL_ID);
            }

        });

        return view;
    }

    /**
     * These codes only need to differ from each other; saveTime switches on them.
     */
    private static final int WEEKDAY_FROM_ID = 3;
    private static final int WEEKDAY_UNTIL_ID = 4;

    private boolean hasSchedule() {
        return activity.state.schedules != null && activity.state.schedules.size() > 0;
    }




    /**
     * Opens a 12-hour picker (the false flag). When a time is chosen, it mutates the given
     * TimeOfDay, refreshes the label and saves the zero-padded text, so the next opening starts at
     * the chosen time.
     */
    private void showTimePicker( int hour, int minute, String title,final TextView label, final TimeOfDay time, final int requestCode) {

            TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if( FeatureFlags.mockEnabled ){Log.d(logTag, "Time:"+hourOfDay+":"+minute );}


                    time.setTime(hourOfDay, minute);
                    label.setText(time.toDisplayString());
                    saveTime(time.toTimeString(),requestCode);

                }
            }, hour, minute, false);
            timePickerDialog.setTitle(title);
            timePickerDialog.show();
    }

    /**
     * save the time to profile
     * @param time
     */
    private void saveTime(String time, int which) {
        if( FeatureFlags.mockEnabled ){ Log.d(logTag, "Time value: "+time); }
        // A code that matches neither constant is ignored, and nothing is saved.
        switch (which) {
            case WEEKDAY_FROM_ID:
                activity.state.schedules.get(0).startTime = time;
                break;
            case WEEKDAY_UNTIL_ID:
                   activity.state.schedules.get(0).endTime = time;
                break;
        }
    }




    private void showDayPicker() {
        // The list is rebuilt from the saved days each time, so it matches the boxes the dialog
        // opens with. A null days string is read as no days.
        String savedDays = activity.state.schedules.get(0).days;
        boolean[] defaultDays = WeekdayUtil.parseDays(savedDays == null ? "" : savedDays);
        selectedDays = WeekdayUtil.toIndexList(defaultDays);

        // The boolean array both pre-ticks the boxes and is updated by the dialog as boxes change.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.parental_time_select))

                .setMultiChoiceItems(WeekdayUtil.getDayLabels(), defaultDays, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idx, boolean isChecked) {
                        if( FeatureFlags.mockEnabled ){Log.d(logTag, " Selected index : "+idx);}
                     // Removal uses Integer.valueOf so that remove(Object) is called rather than
                     // remove(int index). With list [0,2] and idx 2, remove(2) by index would
                     // throw.
                     if(isChecked) {
                         selectedDays.add(idx);
                     }else if(selectedDays.contains(idx)) {
                             selectedDays.remove(Integer.valueOf(idx));
                     }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.pair_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If every box is cleared, OK changes nothing, so the previous days and
                        // label stay; a schedule cannot be saved with zero days.
                        if(selectedDays != null && selectedDays.size()>0 ) {

                            if( FeatureFlags.mockEnabled ){Log.d(logTag, " selected items : "+selectedDays.toString());}
                            String status = WeekdayUtil.describeDays(activity, selectedDays);
                            dayView.setText(status);


                            // toDayString sorts selectedDays in place, and then the sorted keys
                            // are joined and stored.
                            activity.state.schedules.get(0).days = WeekdayUtil.toDayString(selectedDays);

                        }


                    }
                })
                .setNegativeButton(getResources().getString(R.string.pair_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing;
                    }
                });

        // Create the AlertDialog object and show it
        builder.create().show();
    }


    /**
     * utility class for the day of week
     */
    private static class WeekdayUtil {

        /**
         * Built once when WeekdayUtil first loads, so the labels keep the resources of that first
         * context for the life of the process. Position i here and in dayKeys refers to the same
         * day.
         */
        private static final CharSequence[] dayLabels =  {
                context.getResources().getString(R.string.parental_time_1),
                context.getResources().getString(R.string.parental_time_2),
                context.getResources().getString(R.string.parental_time_3),
                context.getResources().getString(R.string.parental_time_4),
                context.getResources().getString(R.string.parental_time_5),
                context.getResources().getString(R.string.parental_time_6),
                context.getResources().getString(R.string.parental_time_7)

        };

        private static CharSequence[] getDayLabels()
        {
            return dayLabels;
        }

        /**
         * The tokens actually stored in the schedule's days string. describeDays treats positions
         * 5 and 6 as the weekend pair.
         */
        private static final List<String> dayKeys = Arrays.asList( new String[]{
                context.getResources().getString(R.string.parental_time_11),
                context.getResources().getString(R.string.parental_time_22),
                context.getResources().getString(R.string.parental_time_33),
                context.getResources().getString(R.string.parental_time_44),
                context.getResources().getString(R.string.parental_time_55),
                context.getResources().getString(R.string.parental_time_66),
                context.getResources().getString(R.string.parental_time_77)

        });

        /**
         * Splits on commas and flags the position of each token found in dayKeys. Unknown tokens
         * are skipped, and tokens are not trimmed, so one with a leading space is not matched. A
         * string holding the first and third keys gives true at 0 and 2.
         */
        private static boolean[] parseDays(String data){
            if( FeatureFlags.mockEnabled ){Log.d(logTag, "the days are:"+ data);}
            boolean[] result =new boolean[] {false,false,false,false,false,false,false};

            String[] items = data.split(",");
            for (int i=0; i<items.length; i++) {
                if(dayKeys.contains(items[i])) {
                    // A repeated token just sets the same flag again.
                    result[dayKeys.indexOf(items[i])] = true;
                }
            }
            return result;
        }

        private static ArrayList<Integer> parseDayIndices(String data) {
            return toIndexList(parseDays(data));
        }

        /**
         * Returns the positions of true flags in ascending order; for example, {T,F,T,F,F,F,F}
         * gives [0,2]. Null or empty input gives an empty list.
         */
        private static ArrayList<Integer> toIndexList(boolean[] data) {
            ArrayList<Integer> indices = new ArrayList<Integer>();
            if( data != null && data.length >0 ) {
                for (int i = 0; i < data.length; i++) {
                    if (data[i]) {
                        indices.add(Integer.valueOf(i));
                    }
                }
            }
            return indices;
        }
        /**
         * Sorts the caller's list in place, then joins the matching keys with commas. For example,
         * [2,0] becomes [0,2] and yields key0 then key2. Null or empty input gives "".
         */
        private static String toDayString(ArrayList<Integer> data) {
            String days = "";
            if( data!=null && data.size()>0 ){
                Collections.sort(data);
                for (int i = 0; i < data.size(); i++) {
                    if( !days.equals("")){
                        days = days + "," + dayKeys.get(data.get(i));
                    }else {
                        days = dayKeys.get(data.get(i));
                    }

                }
            }
            return days;
        }

        /**
         * Picks a summary from the index list. Exactly 5 and 6 gives weekend. Five indices with
         * neither 5 nor 6 gives weekday, for example [0,1,2,3,4]. Seven gives all week. Any other
         * list, such as [0,6], falls back to the raw key string, which also sorts the list in
         * place.
         */
        private static String describeDays(Context context, ArrayList<Integer> indices){
            String description = "";

            if( indices != null && indices.size()>0)  {

                if (indices.size() == 2
                        && indices.contains(Integer.valueOf(6))
                        && indices.contains(Integer.valueOf(5))) {
                    description = context.getResources().getString(R.string.weekend);

                } else if (indices.size() == 5
                        && !indices.contains(Integer.valueOf(6))
                        && !indices.contains(Integer.valueOf(5))) {
                    description = context.getResources().getString(R.string.weekday);

                } else if (indices.size() == 7) {
                    description = context.getResources().getString(R.string.all_week);
                } else {
                    description = toDayString(indices);
                }
            }


            return description;

         }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }



    public void reset() {

    }

    /**
     * Keeps hour and minute together with a Date carrying the same wall-clock time, which the
     * formatting methods read.
     */
    public class TimeOfDay {
        private int hour;
        private int minute;
        private Date date;

        /**
         * On a parse failure the error is only logged, leaving hour and minute at 0 and date null.
         */
        public TimeOfDay(String timeText){


            try {
                // "H:mm" accepts both "7:05" and "17:05".
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                date = sdf.parse(timeText);

                long time = date.getTime();
                // Reads the fields back through a Calendar in the default time zone, so they match
                // the parsed text.
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(date);
                hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                minute = mCalendar.get(Calendar.MINUTE);

                if( FeatureFlags.mockEnabled ){Log.d("ControlTime", "Hour:"+hour+" minute:"+minute);}

            } catch (Exception e) {
                Log.d("ControlTime", e.toString());
            }

        }

        /**
         * Builds the Date from the current date and time with only the hour and minute replaced;
         * the formatting ignores the remaining fields.
         */
        public TimeOfDay(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, this.hour);
            cal.set(Calendar.MINUTE, this.minute);
            date = cal.getTime();
        }

        /**
         * Same steps as the int constructor, keeping hour, minute and date in step when a picker
         * result arrives.
         */
        public void setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, this.hour);
            cal.set(Calendar.MINUTE, this.minute);
            date = cal.getTime();
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        public String toTimeString(){
            if( FeatureFlags.mockEnabled ){Log.d("ControlTime", "get Time string :"+hour+minute);}
            // Formats the stored Date as zero-padded 24-hour text; for example, 9:05 gives
            // "09:05", the form saved into the schedule.
            return String.format("%1$tH:%1$tM", date);
        }

        /**
         * Round-trips through text: formats with toTimeString, reparses with "HH:mm" and reformats
         * as "h:mm aa". For example, "21:00" becomes "9:00 PM" in an English locale. If parsing
         * fails, the result is "".
         */
        public String toDisplayString(){
            String displayTime = "";
            String time = toTimeString();
            try{
                SimpleDateFormat parsingFormat = new SimpleDateFormat("HH:mm");
                Date date = parsingFormat.parse(time);
                SimpleDateFormat displayFormat= new SimpleDateFormat("h:mm aa");
                displayTime = displayFormat.format(date);
            }catch(Exception e){
                e.printStackTrace();
            }

            return displayTime;
        }
    }
}
