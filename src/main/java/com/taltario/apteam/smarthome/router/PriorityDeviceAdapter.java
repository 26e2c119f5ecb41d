/*
 * Shows devices as a single-choice radio list for picking one priority device and reports the
 * chosen one to a SaveCallback. The constructor rebuilds the static selectedStates map from the
 * stored priority time and MAC, both read through the activity. An empty or expired time clears
 * every row; otherwise rows whose MAC matches the stored one are selected. A row tap makes the
 * tapped index the only true entry and redraws. Each bind of a selected row calls onSave and,
 * until the first tap after construction, shows the stored end time as HH:mm.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PriorityDeviceAdapter extends BaseAdapter {
    /**
     * Static, so it survives new adapter instances; it holds the last tapped or last bound
     * selected index and only decides whether a tap rewrites the time text.
     */
    private static int lastSelected = -1;
    private List<DeviceItem> devices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static and replaced by each constructor; outside code using getSelectedStates sees the
     * newest instance's map.
     */
    private static HashMap<Integer, Boolean> selectedStates;
    private PriorityDeviceFragment.SaveCallback listener;
    private String logTag = "PriorityDeviceAdapter";
    /**
     * True from construction until the first row tap; while true, a selected row shows the stored
     * end time instead of the tap text.
     */
    static boolean resumeFlag;
    private FollowOutMain activity;

    public PriorityDeviceAdapter(Context context, List<DeviceItem> brandsList, PriorityDeviceFragment.SaveCallback listener,
                                 FollowOutMain activity) {

        this.context = context;
        devices = brandsList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedStates = new HashMap<Integer, Boolean>();
        this.listener = listener;
        this.activity = activity;
        resumeFlag = true;
        //更換follow mode tab後或APP從背景重開，若時間已過期或第一次開起
        if("".equals(getPriorityTime()) || isExpired(getPriorityTime())){
            if(FeatureFlags.mockEnabled){Log.d(logTag,"PriorityDeviceAdapter initDate");}
            resetSelection();
        }
        else{
            if(FeatureFlags.mockEnabled){Log.d(logTag,"PriorityDeviceAdapter initDateReusme");}
            restoreSelection();
        }

    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        final ViewHolder viewHolder;

        //避免每一个item都创建一次，只有第一次的时候创建一次
        if (view == null) {
            //一个Holder就是一个view的业务数据模型
            if(FeatureFlags.mockEnabled){Log.d(logTag, "init convertView, position: "+i);}
            //得到view
            view = inflater.inflate(R.layout.adapter_item, viewGroup, false);
            //建立Holder对象
            viewHolder = new ViewHolder();

            //从view中获取对象
            viewHolder.nameText = (TextView) view.findViewById(R.id.id_name);
            viewHolder.labelText = (TextView) view.findViewById(R.id.id_prioritydevice);
            viewHolder.timeText = (TextView) view.findViewById(R.id.id_time);
            viewHolder.directImage = (ImageView) view.findViewById(R.id.id_direct);
            viewHolder.selectRadio = (RadioButton) view.findViewById(R.id.id_select);
            viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.id_linear);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content);

            //save viewholder
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        //初始化数据
        if(devices.get(i).getName().equalsIgnoreCase("")){  // 沒裝置名稱時
            viewHolder.nameText.setText(devices.get(i).getMac());
        }else{
            viewHolder.nameText.setText(devices.get(i).getName());
        }

        // Listeners are reattached on every bind because holders are reused across positions; each
        // listener captures this bind's index i and its holder.
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FeatureFlags.mockEnabled){Log.d(logTag, "select setOnClickListener position: "+i+", old positon: "+lastSelected);}
                // RadioButton.toggle only turns an unchecked radio on, so tapping the already
                // selected row leaves it selected.
                viewHolder.selectRadio.toggle();//反转CheckBox的选中状态

                // Moving to another row replaces any shown end time with the priority_item_msg2
                // string; tapping the same row again keeps the current text.
                if (lastSelected != i){
                    viewHolder.timeText.setText(context.getResources().getString(R.string.priority_item_msg2));
                }
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                resumeFlag = false;

                //一个item被选中的时候,其他item取消选中
                getSelectedStates().put(i, viewHolder.selectRadio.isChecked());

                //将CheckBox的选中状况记录下来
                for(int j=0; j< getCount();j++){
                    if(FeatureFlags.mockEnabled){Log.d(logTag, "i != position: "+j);}
                        if(j!=i){
                            getSelectedStates().put(j, false);
                        }
                        else{
                            getSelectedStates().put(i, viewHolder.selectRadio.isChecked());
                        }

                }
                //调整选定条目
                lastSelected = i;
                //用户选定了某一个条目
                notifyDataSetChanged();
            }
        });

        //通知Activity或Fragment处理时间点击
        viewHolder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FeatureFlags.mockEnabled){Log.d(logTag, "time setOnClickListener");}
                listener.onTimeClick(viewHolder.timeText);
            }
        });

        //根据isSelected来设置checkbox的選中状況
        viewHolder.selectRadio.setChecked(getSelectedStates().get(i));

        if(FeatureFlags.mockEnabled){
            Log.d(logTag, "readdatatime: "+getPriorityTime());
            Log.d(logTag, "getIsSelected().get(position): "+getSelectedStates().get(i));
        }

        if(getSelectedStates().get(i)){
            viewHolder.contentLayout.setVisibility(View.VISIBLE);

            if(FeatureFlags.mockEnabled){
                Log.d(logTag, "NAME: " + devices.get(i).getName());
                Log.d(logTag, "MAC: " + devices.get(i).getMac());
            }

            // Runs on each bind of the selected row, so every redraw repeats the callback with the
            // same name, MAC and detail.
            listener.onSave(
                    devices.get(i).getName(),
                    devices.get(i).getMac(),
                    devices.get(i).getDetail()
            );

            if(FeatureFlags.mockEnabled){
                Log.d(logTag, "flag: "+resumeFlag);
                Log.d(logTag, "comparetime: "+isExpired(getPriorityTime()));
                Log.d(logTag, "readdatatime: "+ getPriorityTime());
            }
            // For example, a stored "yyyy-MM-dd 21:30:45" that has not yet passed, with no tap
            // since construction, shows the until label and "21:30".
            if(!"".equals(getPriorityTime()) && !isExpired(getPriorityTime()) && resumeFlag == true){
                if(FeatureFlags.mockEnabled){Log.d(logTag, "PriorityDeviceAdapter");}
                viewHolder.labelText.setText(context.getResources().getString(R.string.priority_until_time));
                viewHolder.timeText.setText(trimSeconds(extractTime(getPriorityTime())));
            }

            // Binding a restored selection also records it, so a later tap on that same row keeps
            // its time text.
            lastSelected = i;
        }else{

            // A reused row view may still carry a visible panel from a selected row, so unselected
            // rows hide it explicitly.
            viewHolder.contentLayout.setVisibility(View.GONE);

        }

        return view;
    }

    private void resetSelection()
    {
        for(int i=0;i<devices.size();i++){
            getSelectedStates().put(i, false);
        }
    }

    /**
     * The MAC match ignores case, and every matching row is marked true, so rows sharing the
     * stored MAC are all selected.
     */
    private void restoreSelection()
    {
        for(int i=0;i<devices.size();i++){
            if(FeatureFlags.mockEnabled){Log.d(logTag, "initDateReusme i: "+i+", brandsList.get(i).getmac(): "+devices.get(i).getMac());}
            if(devices.get(i).getMac().equalsIgnoreCase(getPriorityMac())){
                getSelectedStates().put(i, true);
            }
            else{
                getSelectedStates().put(i, false);
            }
        }
    }
    public class ViewHolder {
        TextView nameText;
        TextView labelText;
        TextView timeText;
        ImageView directImage;
        RadioButton selectRadio;
        LinearLayout linearLayout;
        LinearLayout contentLayout;
    }

    public static HashMap<Integer, Boolean>getSelectedStates(){
        return selectedStates;
    }
    // 讀目前 time data
    public String getPriorityTime(){
        // Reads again on every call; getView can call this several times per bind, each time
        // through the activity's data source.
        String result = activity.readData(activity.getDataSource(), AppConstants.PRIORITY_DEVICE_TIME_DATA);
        if(FeatureFlags.mockEnabled){Log.d(logTag, "readdatatime: "+result);}
        return result;
    }

    // 讀目前 mac data
    public String getPriorityMac(){
        // restoreSelection calls this once per device row.
        String result = activity.readData(activity.getDataSource(), AppConstants.PRIORITY_DEVICE_MAC_DATA);
        if(FeatureFlags.mockEnabled){Log.d(logTag, "readdatamac: "+result);}
        return result;
    }

    // 讓目前時間與儲存的 time data 做比較，若過期回 true，反之 false
    private boolean isExpired(String writedatatime) {
        // Now is formatted and reparsed at whole-second precision, like the stored value. Equal
        // seconds count as not expired; a strictly later now or an unparseable value returns true.
        boolean result = false;

        // compare time and date
        Calendar c = Calendar.getInstance(); //Calendar component
        // The stored time must follow this exact pattern, or parsing fails and the value counts as
        // expired.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //Use date format
        String s1 = dateFormatter.format(c.getTime());    //Get Date
        if(FeatureFlags.mockEnabled){Log.d(logTag, "s1: "+s1);}

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(dateFormatter.parse(s1));  //format target date
            c2.setTime(dateFormatter.parse(writedatatime));  //format target date
        } catch (ParseException e) {
            System.err.println("fotmat fail==>"+e.toString());
            return true;
        }

        // Negative and zero results both leave result false; only a positive one, meaning now is
        // later, sets it.
        int flag = c1.compareTo(c2);

        if(flag==0){
            if(FeatureFlags.mockEnabled){Log.d(logTag, "c1 == c2");}
        }else if(flag<0){
            if(FeatureFlags.mockEnabled){Log.d(logTag, "c1 < c2");}
        }else{
            if(FeatureFlags.mockEnabled){Log.d(logTag, "c1 > c2");}
            result = true;
        }

        return result;
    }

    // 從目前存的資料去抓時間
    private String extractTime(String fulldatetimestring) {
        // Takes the part after the first space, so "yyyy-MM-dd 21:30:45" gives "21:30:45"; a value
        // with no space throws ArrayIndexOutOfBoundsException.
        String fulltimearray[] = fulldatetimestring.split(" ");
        return fulltimearray[1];
    }

    // 秒數去掉
    private String trimSeconds(String fulltimestring) {
        // Keeps hours and minutes only: "21:30:45" becomes "21:30".
        String fulltimearray[] = fulltimestring.split(":");
        return fulltimearray[0]+":"+fulltimearray[1];
    }

}
