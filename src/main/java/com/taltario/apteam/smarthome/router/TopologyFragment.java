/*
 * Draws a router mesh as the single row of a ListView: the cap router at the top, each RE with
 * status on placed by the router it attaches to, and counts of routers that are off. onCreateView
 * installs TopologyAdapter; its getView inflates the row, binds every view into this fragment's
 * fields, reads the router list from the host activity and runs updateCapUI, then setREui.
 * setREui, or showLayout2 for shapes not attached straight to the cap, shows sub-layouts and fills
 * the shared labels and images arrays, one slot per on RE in list order, then writes names and
 * icons into them. isOverScreenFlag, set in that pass, decides whether getView fits the row to the
 * screen.
 */
package com.taltario.apteam.smarthome.router;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.mesh.router.data.model.RouterInfo;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.util.ArrayList;

/**
 * The host activity must be a FollowOutMain: onCreate casts to it, and getView reads the router
 * list and screen metrics through it. Every diagram view is a fragment field: the inner adapter
 * binds them in getView and the private methods here read them afterwards, so each getView call
 * repoints all of them to the newly inflated row.
 */
public class TopologyFragment extends BaseFragment {
    /**
     * Set once in onCreate. getView dereferences it, so it must be set before the list asks for
     * its row, and the order of onCreate before onCreateView gives that.
     */
    private FollowOutMain mainActivity;
    //model router
    private ArrayList<RouterInfo> routers;

    /**
     * Parallel slot arrays: slot n of labels and slot n of images hold the name and icon views for
     * the n-th router with type re and status on, in the order of routers. For on counts from 1 to
     * 5, setREui or showLayout2 replaces both with new arrays of that length before the fill loop
     * in setREui writes into them.
     */
    private TextView labels[] = null;
    private TextView spares[] = null;
    private ImageView spare_images[] = null;
    private ImageView images[] = null;
    private ImageView earthImage;
    private TextView capName;
    private ImageView capImage;
    /**
     * overLayout and overCount appear only when more than five REs are on; the count is then shown
     * in place of a per-RE diagram and no RE names are written.
     */
    private LinearLayout overLayout;
    private TextView overCount;
    // these five are never bound to a view
    private LinearLayout unusedLayout1;
    private LinearLayout unusedLayout2;
    private LinearLayout unusedLayout3;
    private LinearLayout unusedLayout4;
    private LinearLayout unusedLayout5;
    /**
     * These three are made visible only when at least one router, the cap included, has status
     * off; offCount then displays that number.
     */
    private LinearLayout offLayout;
    private TextView offCount;
    private TextView offTitle;
    /**
     * showLayout2 uses the single-chain layouts: linear1re2reLayout for the lone floor-2 RE when
     * floors 1 and 2 each hold one RE, linear2re3reLayout and linear3re4reLayout for the matching
     * floor-3 and floor-4 cases, and linear4re5reLayout for any on RE that the floor passes leave
     * unplaced.
     */
    private LinearLayout cap1reLayout;
    private LinearLayout linear1re2reLayout;
    private LinearLayout linear2re3reLayout;
    private LinearLayout linear3re4reLayout;
    private LinearLayout linear4re5reLayout;
    private TextView capRe1Name;
    private TextView re1Re2Name;
    private TextView re2Re3Name;
    private TextView re3Re4Name;
    private TextView re4Re5Name;
    /**
     * cap2re to cap5re hold two to five name and icon pairs. setREui shows the one matching the on
     * count when every on RE attaches straight to the cap. In mixed shapes showLayout2 also shows
     * cap1re to cap4re for the REs one hop from the cap.
     */
    private LinearLayout cap2reLayout;
    private LinearLayout cap3reLayout;
    private LinearLayout cap4reLayout;
    private LinearLayout cap5reLayout;

    private LinearLayout linear23re4re5reLayout;
    private TextView re23re4re5reRe5Name;
    private ImageView re23re4re5reRe5Icon;

    private ImageView capRe1Icon;
    private ImageView re1Re2Icon;
    private ImageView re2Re3Icon;
    private ImageView re3Re4Icon;
    private ImageView re4Re5Icon;
    private TextView cap2reRe1Name;
    private TextView cap2reRe2Name;
    private TextView cap3reRe1Name;
    private TextView cap3reRe2Name;
    private TextView cap3reRe3Name;
    private TextView cap4reRe1Name;
    private TextView cap4reRe2Name;
    private TextView cap4reRe3Name;
    private TextView cap4reRe4Name;
    private TextView cap5reRe1Name;
    private TextView cap5reRe2Name;
    private TextView cap5reRe3Name;
    private TextView cap5reRe4Name;
    private TextView cap5reRe5Name;

    private ImageView cap2reRe1Icon;
    private ImageView cap2reRe2Icon;
    private ImageView cap3reRe1Icon;
    private ImageView cap3reRe2Icon;
    private ImageView cap3reRe3Icon;
    private ImageView cap4reRe1Icon;
    private ImageView cap4reRe2Icon;
    private ImageView cap4reRe3Icon;
    private ImageView cap4reRe4Icon;
    private ImageView cap5reRe1Icon;
    private ImageView cap5reRe2Icon;
    private ImageView cap5reRe3Icon;
    private ImageView cap5reRe4Icon;
    private ImageView cap5reRe5Icon;
    /**
     * Made visible only from the catch in setREui, after which hideAllLayouts hides the cap, the
     * counts and every diagram layout.
     */
    private TextView failText;

    /**
     * Each group from here on is one layout that showLayout2 can show, with one name and one icon
     * per RE slot it holds; the branches in showLayout2 that read a group's fields decide which
     * floor counts select it.
     */
    private LinearLayout linear12re3reLayout;
    private TextView re12re3reRe3Name;
    private ImageView re12re3reRe3Icon;

    private LinearLayout linear12re3re4reLayout;
    private TextView re12re3re4reRe4Name;
    private ImageView re12re3re4reRe4Icon;

    private LinearLayout linear12re4reLayout;
    private TextView re12re4reRe4Name;
    private ImageView re12re4reRe4Icon;

    private LinearLayout linear123re4reLayout;
    private TextView re123re4reRe4Name;
    private ImageView re123re4reRe4Icon;

    private LinearLayout linear123re4re5reLayout;
    private TextView re123re4re5reRe5Name;
    private ImageView re123re4re5reRe5Icon;

    private LinearLayout linear123re5reLayout;
    private TextView re123re5reRe5Name;
    private ImageView re123re5reRe5Icon;

    private LinearLayout linear1234re5reLayout;
    private TextView re1234re5reRe5Name;
    private ImageView re1234re5reRe5Icon;

    private LinearLayout linear12re3re4re5reLayout;
    private TextView re12re3re4re5reRe5Name;
    private ImageView re12re3re4re5reRe5Icon;

    private LinearLayout linear23re4reLayout;
    private TextView re23re4reRe4Name;
    private ImageView re23re4reRe4Icon;

    private LinearLayout linear23re5reLayout;
    private TextView re23re5reRe5Name;
    private ImageView re23re5reRe5Icon;

    private LinearLayout linear23re45reLayout;
    private TextView re23re45reRe4Name;
    private TextView re23re45reRe5Name;
    private ImageView re23re45reRe4Icon;
    private ImageView re23re45reRe5Icon;

    private LinearLayout linear1re23reLayout;
    private TextView re1re23reRe2Name;
    private TextView re1re23reRe3Name;
    private ImageView re1re23reRe2Icon;
    private ImageView re1re23reRe3Icon;

    private LinearLayout linear12re34reLayout;
    private TextView re12re34reRe3Name;
    private TextView re12re34reRe4Name;
    private ImageView re12re34reRe3Icon;
    private ImageView re12re34reRe4Icon;

    private LinearLayout linear2re34reLayout;
    private TextView re2re34reRe3Name;
    private TextView re2re34reRe4Name;
    private ImageView re2re34reRe3Icon;
    private ImageView re2re34reRe4Icon;

    private LinearLayout linear1re234reLayout;
    private TextView re1re234reRe2Name;
    private TextView re1re234reRe3Name;
    private TextView re1re234reRe4Name;
    private ImageView re1re234reRe2Icon;
    private ImageView re1re234reRe3Icon;
    private ImageView re1re234reRe4Icon;

    private LinearLayout linear234re5reLayout;
    private TextView re234re5reRe5Name;
    private ImageView re234re5reRe5Icon;

    private LinearLayout linear1re2345reLayout;
    private TextView re1re2345reRe2Name;
    private TextView re1re2345reRe3Name;
    private TextView re1re2345reRe4Name;
    private TextView re1re2345reRe5Name;
    private ImageView re1re2345reRe2Icon;
    private ImageView re1re2345reRe3Icon;
    private ImageView re1re2345reRe4Icon;
    private ImageView re1re2345reRe5Icon;

    private LinearLayout linear12re34re5reLayout;
    private TextView re12re34re5reRe3Name;
    private TextView re12re34re5reRe4Name;
    private TextView re12re34re5reRe5Name;
    private ImageView re12re34re5reRe3Icon;
    private ImageView re12re34re5reRe4Icon;
    private ImageView re12re34re5reRe5Icon;

    private LinearLayout linear34re5reLayout;
    private TextView re34re5reRe5Name;
    private ImageView re34re5reRe5Icon;

    private LinearLayout linear2re34re5reLayout;
    private TextView re2re34re5reRe5Name;
    private ImageView re2re34re5reRe5Icon;

    private LinearLayout linear12re345reLayout;
    private TextView re12re345reRe3Name;
    private TextView re12re345reRe4Name;
    private TextView re12re345reRe5Name;
    private ImageView re12re345reRe3Icon;
    private ImageView re12re345reRe4Icon;
    private ImageView re12re345reRe5Icon;

    private LinearLayout linear2re345reLayout;
    private TextView re2re345reRe3Name;
    private TextView re2re345reRe4Name;
    private TextView re2re345reRe5Name;
    private ImageView re2re345reRe3Icon;
    private ImageView re2re345reRe4Icon;
    private ImageView re2re345reRe5Icon;

    private LinearLayout linear123re45reLayout;
    private TextView re123re45reRe4Name;
    private TextView re123re45reRe5Name;
    private ImageView re123re45reRe4Icon;
    private ImageView re123re45reRe5Icon;

    private LinearLayout linear3re45reLayout;
    private TextView re3re45reRe4Name;
    private TextView re3re45reRe5Name;
    private ImageView re3re45reRe4Icon;
    private ImageView re3re45reRe5Icon;

    private LinearLayout linear2re3re45reLayout;
    private TextView re2re3re45reRe4Name;
    private TextView re2re3re45reRe5Name;
    private ImageView re2re3re45reRe4Icon;
    private ImageView re2re3re45reRe5Icon;

    private ListView listView;
    private TopologyAdapter routerAdapter;

    /**
     * Log tag. Every Log.d call in this class is guarded by FeatureFlags.mockEnabled, so nothing
     * is logged while that flag is false.
     */
    private static String tag = "topology";
    /**
     * Set from routers.size() in getView; within this class it is only logged.
     */
    private int total_router = 0;  //re total count
    /**
     * Carries a result out of showLayout2, through setREui, to the sizing check in getView. True
     * means that at least one RE was placed four hops from the cap.
     */
    private boolean isOverScreenFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mainActivity = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false and returned so the framework attaches it. The diagram
        // is built later, when the list asks the adapter for its single item.
        View view = inflater.inflate(R.layout.fragment_topology_main, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter uses the activity as its Context only to obtain a LayoutInflater. Each
        // recreated view gets a new adapter.
        routerAdapter = new TopologyAdapter(getActivity());
        listView.setAdapter(routerAdapter);

        return view;
    }

    /**
     * Masks the size bits out of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE. The
     * size constants rise with screen size, so large and xlarge screens give true and small,
     * normal or undefined sizes give false.
     */
    public static boolean isPad2(Context mContext) {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Converts dp to whole pixels by scaling with the display density and adding 0.5 before the
     * int cast truncates, which rounds positive values to the nearest pixel. Example: 20 dp at
     * density 2.625 is 52.5 + 0.5 = 53.0, so 53 px; 100 dp gives 262.5 + 0.5 = 263 px.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Chooses the diagram for on_count REs with status on and offcount routers with status off,
     * then writes names and icons. The off section is handled on its own and does not depend on
     * the branch chosen for the on REs. For on counts 1 to 5 it either shows a capNre layout, when
     * every on RE attaches to the cap's mac, or hands the shape to showLayout2; both leave labels
     * and images with on_count slots. When on_count is 0, no branch matches and the fill loop
     * finds no on RE, so no RE views are changed.
     */
    private void setREui(int on_count, int offcount) {
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "setREui, on_count==>" + on_count + ", offcount==>" + offcount);
        }

        try {
            // A zero or negative offcount leaves the off views as the inflated row declares them.
            if (offcount > 0) {
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "offcount > 0");
                }

                offTitle.setVisibility(View.VISIBLE);
                offLayout.setVisibility(View.VISIBLE);
                offCount.setVisibility(View.VISIBLE);
                offCount.setText(String.valueOf(offcount));
            }

            // A single on RE always uses cap1reLayout, even when its connectedMac names another
            // router, because this branch does not call count_routerConnected2Cap.
            if (on_count == 1) {
                labels = new TextView[1];
                labels[0] = capRe1Name;
                images = new ImageView[1];
                images[0] = capRe1Icon;
                cap1reLayout.setVisibility(View.VISIBLE);
            } else if (on_count == 2) {
                // Equality with on_count means every on RE attaches straight to the cap. Example:
                // on_count 2 with both connectedMac values matching the cap's mac gives 2 and
                // picks cap2reLayout. If one RE attaches to the other, the count is 1 and
                // showLayout2 places both.
                if (count_routerConnected2Cap() == 2) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "2 re connected to cap");
                    }
                    labels = new TextView[2];
                    labels[0] = cap2reRe1Name;
                    labels[1] = cap2reRe2Name;
                    images = new ImageView[2];
                    images[0] = cap2reRe1Icon;
                    images[1] = cap2reRe2Icon;

                    cap2reLayout.setVisibility(View.VISIBLE);
                } else {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "1 re connected to cap, the other 1 re connected to re");
                    }
                    // showLayout2 sizes labels and images from count_reOn(), the same value
                    // getView passed in as on_count, so the arrays match the number of REs the
                    // fill loop below will visit.
                    showLayout2();
                }
            } else if (on_count == 3) {
                if (count_routerConnected2Cap() == 3) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "3 re connected to cap");
                    }
                    labels = new TextView[3];
                    labels[0] = cap3reRe1Name;
                    labels[1] = cap3reRe2Name;
                    labels[2] = cap3reRe3Name;
                    images = new ImageView[3];
                    images[0] = cap3reRe1Icon;
                    images[1] = cap3reRe2Icon;
                    images[2] = cap3reRe3Icon;
                    cap3reLayout.setVisibility(View.VISIBLE);
                } else {
                    showLayout2();
                }
            } else if (on_count == 4) {
                if (count_routerConnected2Cap() == 4) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "4 re connected to cap");
                    }
                    labels = new TextView[4];
                    labels[0] = cap4reRe1Name;
                    labels[1] = cap4reRe2Name;
                    labels[2] = cap4reRe3Name;
                    labels[3] = cap4reRe4Name;
                    images = new ImageView[4];
                    images[0] = cap4reRe1Icon;
                    images[1] = cap4reRe2Icon;
                    images[2] = cap4reRe3Icon;
                    images[3] = cap4reRe4Icon;
                    cap4reLayout.setVisibility(View.VISIBLE);
                } else {
                    showLayout2();
                }
            } else if (on_count == 5) {
                if (count_routerConnected2Cap() == 5) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "5 re connected to cap");
                    }
                    labels = new TextView[5];
                    labels[0] = cap5reRe1Name;
                    labels[1] = cap5reRe2Name;
                    labels[2] = cap5reRe3Name;
                    labels[3] = cap5reRe4Name;
                    labels[4] = cap5reRe5Name;
                    images = new ImageView[5];
                    images[0] = cap5reRe1Icon;
                    images[1] = cap5reRe2Icon;
                    images[2] = cap5reRe3Icon;
                    images[3] = cap5reRe4Icon;
                    images[4] = cap5reRe5Icon;
                    cap5reLayout.setVisibility(View.VISIBLE);
                } else {
                    showLayout2();
                }
            }

            // Above five, none of the branches above match, so no slot arrays are built. The fill
            // loop is skipped and only the number of on REs is shown.
            if (on_count > 5) {
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "on_count > 5");
                }

                overLayout.setVisibility(View.VISIBLE);
                overCount.setVisibility(View.VISIBLE);
                overCount.setText(String.valueOf(on_count));
            } else {
                // k_on walks the slots in step with the list: the n-th router of type re and
                // status on writes into slot n. This is the same order in which showLayout2
                // assigned slots and count_reOn counted. Each slot must hold a view by now. A null
                // slot, or an index past the array length, throws, and the catch below then shows
                // failText instead of the diagram.
                int k_on = 0;
                for (int i = 0; i < routers.size(); i++) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "router.get(i).type==>" + routers.get(i).type + ", router.get(i).status==>" + routers.get(i).status);
                    }
                    // This is the same case-insensitive type and status test that count_reOn uses,
                    // so k_on stays below on_count as long as routers has not changed since
                    // getView counted it.
                    if (routers.get(i).type.equalsIgnoreCase("re") && routers.get(i).status.equalsIgnoreCase("on")) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "k_on==>" + k_on + ", router.get(i).name==>" + routers.get(i).name);
                        }
                        labels[k_on].setText(routers.get(i).name);
                        // Only models starting with "H7A", compared case-sensitively, get the
                        // ic_h7a_s icon. Other models keep whatever icon the inflated layout gives
                        // that view.
                        if (routers.get(i).model.startsWith("H7A")) {
                            images[k_on].setImageResource(R.drawable.ic_h7a_s);
                        }

                        k_on++;
                    }
                }
            }
        } catch (Exception e) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "Exception==>" + e.toString());
            }
            // Any exception thrown inside the try ends here, including one from a slot lookup.
            // failText is shown, and hideAllLayouts hides everything else, including layouts this
            // call had already made visible.
            failText.setVisibility(View.VISIBLE);
            hideAllLayouts();
        }
    }

    /**
     * Counts routers of any type, the cap included, whose status is "off" ignoring case. A status
     * other than on or off is counted neither here nor by count_reOn. Example: the cap off and two
     * REs off give 3.
     */
    private int count_routerOff() {
        int k_off = 0;
        for (int i = 0; i < routers.size(); i++) {
            if (routers.get(i).status.equalsIgnoreCase("off")) {
                k_off++;
            }
        }
        return k_off;
    }

    /**
     * Counts REs whose status is on, the same REs the fill loop in setREui names. An offline cap is
     * not among them.
     */
    private int count_reOn() {
        int k_on = 0;
        for (int i = 0; i < routers.size(); i++) {
            if (routers.get(i).type.equalsIgnoreCase("re") && routers.get(i).status.equalsIgnoreCase("on")) {
                k_on++;
            }
        }
        return k_on;
    }

    /**
     * Counts on REs whose connectedMac equals, ignoring case, the mac that getCapMac returns for
     * the first cap. setREui compares the result with on_count to tell whether every on RE hangs
     * directly off the cap.
     */
    private int count_routerConnected2Cap() {
        int k_on = 0;
        for (int i = 0; i < routers.size(); i++) {
            if (routers.get(i).type.equalsIgnoreCase("re")) {
                if (routers.get(i).status.equalsIgnoreCase("on")) {
                    if (routers.get(i).connectedMac.equalsIgnoreCase(getCapMac())) {
                        k_on++;
                    }
                }
            }
        }
        return k_on;
    }

    /**
     * Places on REs that do not all attach to the cap. It gives each on RE a floor, the hop count
     * from the cap from 1 to 4, or 0 if unplaced, and counts the REs on each floor. It then finds
     * floor-1 or floor-2 REs that are the parent of two or three others. Finally it walks the REs
     * in list order and picks a layout and slot for each from those counts. Slots that depend on
     * leftMac, which the walk may record only later, are filled after the walk.
     */
    private void showLayout2() {
        // twoREconnectedsame and threeREconnectedsame record that some floor-1 RE is named as
        // connectedMac by exactly two or three on REs; twoREconnectedsame_re2 records the same for
        // two REs under a floor-2 RE. They are set only for certain floor counts, in the loop
        // after the floor passes.
        boolean twoREconnectedsame = false;
        boolean threeREconnectedsame = false;
        // This is the mac of the floor-1 RE with exactly two children. It is recorded only when
        // floorcount1 is 2, and later branches of that shape compare floor-1 macs and
        // floor2connect entries with it.
        String connectedSameMac = "";
        boolean twoREconnectedsame_re2 = false;

        // The size is the on_count getView passes, so each per-RE array has one slot per on RE.
        int[] connectedFloor = new int[count_reOn()];
        // connectedFloor[i] ends as the floor of entry i, or 0 if it is unplaced. macs[i] is the
        // entry's own mac. connectedMacs[i] is its parent's mac, or an empty string for floor-1
        // entries.
        String[] macs = new String[count_reOn()];
        String[] connectedMacs = new String[count_reOn()];

        // floorNmac[i] holds the entry's own mac when entry i sits on floor N, and
        // floorNconnect[i] holds its parent's mac for floors 2 and 3. All other entries hold an
        // empty string, which the floor passes skip through their isEmpty checks.
        String floor1mac[] = new String[count_reOn()];

        String floor2mac[] = new String[count_reOn()];
        String floor2connect[] = new String[count_reOn()];

        String floor3mac[] = new String[count_reOn()];
        String floor3connect[] = new String[count_reOn()];

        String floor4mac[] = new String[count_reOn()];
        String floor4connect[] = new String[count_reOn()];

        // New arrays replace any views from an earlier row. Every slot starts null and must be set
        // by the walk or by the fills after it.
        labels = new TextView[count_reOn()];
        images = new ImageView[count_reOn()];

        // These are the numbers of on REs placed on each floor. The first pass fills floorcount1
        // and the floor passes fill the rest; the layout choices below are keyed on these four
        // counts.
        int floorcount1 = 0;
        int floorcount2 = 0;
        int floorcount3 = 0;
        int floorcount4 = 0;

        // k is the slot index of the current on RE. It advances only for routers that pass the
        // type and status test, so it matches the slot order used by labels and by the fill loop
        // in setREui.
        int k = 0;

        // Set when any on RE does not attach to the cap. While it stays false the floor passes are
        // skipped and floorcount2 to floorcount4 remain 0.
        boolean hashigherfloor = false;
        // First pass. An RE whose connectedMac equals the cap's mac gets floor 1. Any other on RE
        // gets 0 for now and keeps its parent's mac in connectedMacs, to be matched against the
        // upper floors.
        for (int i = 0; i < routers.size(); i++) {
            if (routers.get(i).type.equalsIgnoreCase("re") && routers.get(i).status.equalsIgnoreCase("on")) {
                if (routers.get(i).connectedMac.equalsIgnoreCase(getCapMac())) {
                    connectedFloor[k] = 1;
                    macs[k] = routers.get(i).mac;
                    connectedMacs[k] = "";
                    floor1mac[k] = routers.get(i).mac;
                    floor2mac[k] = "";
                    floor2connect[k] = "";
                    floor3mac[k] = "";
                    floor3connect[k] = "";
                    floor4mac[k] = "";
                    floor4connect[k] = "";
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "floor1mac[k]==>" + floor1mac[k]);
                    }
                    k++;
                    floorcount1++;
                } else {
                    //floor 2 or more
                    hashigherfloor = true;
                    connectedFloor[k] = 0;
                    macs[k] = routers.get(i).mac;
                    connectedMacs[k] = routers.get(i).connectedMac;
                    floor1mac[k] = "";
                    floor2mac[k] = "";
                    floor2connect[k] = "";
                    floor3mac[k] = "";
                    floor3connect[k] = "";
                    floor4mac[k] = "";
                    floor4connect[k] = "";
                    k++;
                }
            }
        }

        // There are three passes, run in a fixed order. Each pass promotes pending REs whose
        // parent sits on the floor just settled: floor 2 matches against floor1mac, floor 3
        // against floor2mac and floor 4 against floor3mac, so each pass needs the one before it.
        // Example: cap C, RE A attached to C, B attached to A, D attached to B, listed D, B, A.
        // The first pass gives [0, 0, 1], then [0, 2, 1], then [3, 2, 1], with counts 1, 1, 1, 0.
        // An RE five or more hops out, or whose parent is not a placed on RE, keeps floor 0.
        if (hashigherfloor) {
            floorcount2 = 0;
            for (int i = 0; i < connectedFloor.length; i++) {
                if (connectedFloor[i] == 0) {
                    for (int l = 0; l < floor1mac.length; l++) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "i==>" + i + ", k==>" + l + ", floorconnect[i]==>" + connectedMacs[i] + ", floor1mac[k]==>" + floor1mac[l]);
                        }
                        // Both isEmpty checks stop blank entries from matching each other. The
                        // inner loop visits every floor-1 entry, so if two floor-1 entries share a
                        // mac, the RE adds 2 to floorcount2.
                        if (!connectedMacs[i].isEmpty() && !floor1mac[l].isEmpty() && connectedMacs[i].equalsIgnoreCase(floor1mac[l])) {
                            connectedFloor[i] = 2;
                            floor2mac[i] = macs[i];
                            floor2connect[i] = connectedMacs[i];
                            floorcount2++;
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "floor2mac[i]==>" + floor2mac[i]);
                            }
                        }
                    }
                }
            }

            // This pass reads floor2mac, so it must follow the floor-2 pass. An RE promoted to 2
            // above is no longer 0 and is skipped here.
            floorcount3 = 0;
            for (int i = 0; i < connectedFloor.length; i++) {
                if (connectedFloor[i] == 0) {
                    for (int l = 0; l < floor2mac.length; l++) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "i==>" + i + ", k==>" + l + ", floorconnect[i]==>" + connectedMacs[i] + ", floor2mac[k]==>" + floor2mac[l]);
                        }
                        if (!connectedMacs[i].isEmpty() && !floor2mac[l].isEmpty() && connectedMacs[i].equalsIgnoreCase(floor2mac[l])) {
                            connectedFloor[i] = 3;

                            floor3mac[i] = macs[i];
                            floor3connect[i] = connectedMacs[i];
                            floorcount3++;
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "floor3mac[i]==>" + floor3mac[i]);
                            }
                        }
                    }
                }
            }

            // Last pass. After it, connectedFloor values range from 0 to 4, and entries still at 0
            // are drawn with linear4re5reLayout in the walk below.
            floorcount4 = 0;
            for (int i = 0; i < connectedFloor.length; i++) {
                if (connectedFloor[i] == 0) {
                    for (int l = 0; l < floor3mac.length; l++) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "i==>" + i + ", k==>" + l + ", floorconnect[i]==>" + connectedMacs[i] + ", floor3mac[k]==>" + floor3mac[l]);
                        }
                        if (!connectedMacs[i].isEmpty() && !floor3mac[l].isEmpty() && connectedMacs[i].equalsIgnoreCase(floor3mac[l])) {
                            connectedFloor[i] = 4;

                            floor4mac[i] = macs[i];
                            floor4connect[i] = connectedMacs[i];

                            floorcount4++;
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "floor4mac[i]==>" + floor4mac[i]);
                            }
                        }
                    }
                }
            }

        }
        //we need to check the connected mac counts


        for (int i = 0; i < connectedFloor.length; i++) {
            // Looks for shared parents with countConnectedMacSame, which gives how many on REs
            // name a mac as their connectedMac. Example: floorcount1 is 2 with floor-1 REs A and
            // B, and both floor-2 REs are attached to A. The count for A is 2, so connectedSameMac
            // becomes A and twoREconnectedsame is set; B's count of 0 sets nothing.
            if (connectedFloor[i] == 1) {
                //count the same mac
                if (floorcount1 == 2) {
                    int count_connectedsame = countConnectedMacSame(connectedMacs, floor1mac[i]);
                    if (count_connectedsame == 2) {
                        connectedSameMac = floor1mac[i];
                        twoREconnectedsame = true;
                    } else if (countConnectedMacSame(connectedMacs, floor1mac[i]) == 3) {
                        // The count is recomputed rather than reusing count_connectedsame. With
                        // two floor-1 REs, a value of 3 means one of them carries three children.
                        threeREconnectedsame = true;
                    }
                } else if (floorcount1 == 3) {
                    // With three floor-1 REs only the two-children flag is set. connectedSameMac
                    // is left unchanged, and the branches for this shape do not read it.
                    int count_connectedsame = countConnectedMacSame(connectedMacs, floor1mac[i]);
                    if (count_connectedsame == 2) {
                        twoREconnectedsame = true;
                    }
                }
            } else {
                // For floor-2 entries the check runs only when floorcount2 is 2. Its flag is read
                // only by the floor-3 branch for floor counts 1, 2 and 2.
                if (connectedFloor[i] == 2) {
                    if (floorcount2 == 2) {
                        int count_connectedsame = countConnectedMacSame(connectedMacs, floor2mac[i]);
                        if (count_connectedsame == 2) {
                            twoREconnectedsame_re2 = true;
                        }
                    }
                }
            }
        }

        // leftMac records one parent mac. In the fills after the walk, children of that parent get
        // one layout's view and children of other parents get the other. It is set when the walk
        // visits the first floor-1 RE with children, or the first floor-2 RE with children in the
        // shape with one floor-1 RE, or connectedSameMac's RE in the shape with two floor-1 and
        // three floor-2 REs.
        String leftMac = "";
        boolean isfloorindex3 = false;
        boolean isfloorindex2 = false;
        // The flags isfloorindex1_1, _2 and _3 hand out slots in turn within one layout. The first
        // RE to reach a branch takes the first slot and sets a flag, and the next RE takes the
        // following slot. They are shared by all floors within one call. Some floor-2 and floor-3
        // branches begin at _2, and in the shapes they serve the lower-floor REs have already set
        // _1.
        boolean isfloorindex1_1 = false;
        boolean isfloorindex1_2 = false;
        boolean isfloorindex1_3 = false;


        // j advances once per entry, in step with i, so labels[j] is always the slot of entry i.
        int j = 0;


        for (int i = 0; i < connectedFloor.length; i++) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "i==>" + i + ", floor[i]==>" + connectedFloor[i]);
            }
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "floor1count==>" + floorcount1);
            }
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "floor2count==>" + floorcount2);
            }

            // Floor-1 REs: the layout follows floorcount1. Within that layout, the slot depends on
            // whether the RE has children, tested with compareNextFloorConnectedMac on floor 2.
            if (connectedFloor[i] == 1) {
                if (floorcount1 == 1) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "1 re connected to cap");
                    }
                    labels[j] = capRe1Name;
                    images[j] = capRe1Icon;

                    cap1reLayout.setVisibility(View.VISIBLE);
                } else if (floorcount1 == 2) {
                    // With two floor-1 REs, cap2reLayout is shown and each of them gets either the
                    // Re1 or the Re2 slot. The branches below differ only in which test picks the
                    // RE for Re1.
                    cap2reLayout.setVisibility(View.VISIBLE);

                    // Here three REs sit on floor 2 and one floor-1 RE carries two of them. That
                    // RE, matched by connectedSameMac, takes Re1 and becomes leftMac.
                    if (floorcount2 == 3 && twoREconnectedsame) {
                        if (connectedSameMac.equalsIgnoreCase(floor1mac[i])) {
                            leftMac = floor1mac[i];
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "leftMac==>" + leftMac);
                            }
                            labels[j] = cap2reRe1Name;
                            images[j] = cap2reRe1Icon;
                        } else {
                            labels[j] = cap2reRe2Name;
                            images[j] = cap2reRe2Icon;
                        }
                    } else {
                        // Here the two floor-2 REs have different parents and there is one floor-3
                        // RE. compareNextNextFloorConnectedMac reports whether this RE's child has
                        // a child of its own, and if so this RE takes Re1. Example: A has child X,
                        // X has child Y, and B has child Z. The call returns true for A and false
                        // for B.
                        if (floorcount2 == 2 && floorcount3 == 1 && !twoREconnectedsame) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected to cap, 2 re connected different floor1 and floor3 has 1 re");
                            }
                            if (compareNextNextFloorConnectedMac(connectedFloor, macs, connectedMacs, 2, floor1mac[i])) {
                                labels[j] = cap2reRe1Name;
                                images[j] = cap2reRe1Icon;
                            } else {
                                labels[j] = cap2reRe2Name;
                                images[j] = cap2reRe2Icon;
                            }
                        } else if (floorcount2 == 2 && twoREconnectedsame) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected to cap, 2 re connected same floor1");
                            }

                            // Both floor-2 REs share one floor-1 parent. The parent takes Re1 and
                            // the childless floor-1 RE takes Re2.
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                                labels[j] = cap2reRe1Name;
                                images[j] = cap2reRe1Icon;
                            } else {
                                labels[j] = cap2reRe2Name;
                                images[j] = cap2reRe2Icon;
                            }
                        } else {
                            // Remaining two-RE shapes. The first RE with children takes Re1 and
                            // sets leftMac and isfloorindex1_1. A later RE with children, or any
                            // RE without them, takes Re2.
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                                if (!isfloorindex1_1) {
                                    leftMac = floor1mac[i];
                                    if (FeatureFlags.mockEnabled) {
                                        Log.d(tag, "leftMac==>" + leftMac);
                                    }
                                    isfloorindex1_1 = true;
                                    labels[j] = cap2reRe1Name;
                                    images[j] = cap2reRe1Icon;
                                } else {
                                    labels[j] = cap2reRe2Name;
                                    images[j] = cap2reRe2Icon;
                                }
                            } else {
                                labels[j] = cap2reRe2Name;
                                images[j] = cap2reRe2Icon;
                            }
                        }
                    }
                } else if (floorcount1 == 3) {
                    // Three floor-1 REs. With one floor-2 RE, or with two floor-2 REs sharing a
                    // parent, the parent takes Re1 and the others fill Re2 then Re3. Otherwise the
                    // first RE with children takes Re1 and becomes leftMac, the second such RE
                    // takes Re2, and a childless RE takes Re3.
                    cap3reLayout.setVisibility(View.VISIBLE);
                    if (floorcount2 == 1) {
                        if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                            labels[j] = cap3reRe1Name;
                            images[j] = cap3reRe1Icon;
                        } else {
                            if (!isfloorindex1_1) {
                                labels[j] = cap3reRe2Name;
                                images[j] = cap3reRe2Icon;
                                isfloorindex1_1 = true;
                            } else {
                                labels[j] = cap3reRe3Name;
                                images[j] = cap3reRe3Icon;
                            }
                        }
                    } else {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "twoREconnectedsame==>" + twoREconnectedsame);
                        }
                        if (twoREconnectedsame) {
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                                labels[j] = cap3reRe1Name;
                                images[j] = cap3reRe1Icon;
                            } else {
                                if (!isfloorindex1_1) {
                                    labels[j] = cap3reRe2Name;
                                    images[j] = cap3reRe2Icon;
                                    isfloorindex1_1 = true;
                                } else {
                                    labels[j] = cap3reRe3Name;
                                    images[j] = cap3reRe3Icon;
                                }
                            }
                        } else {
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                                if (!isfloorindex1_1) {
                                    leftMac = floor1mac[i];
                                    if (FeatureFlags.mockEnabled) {
                                        Log.d(tag, "leftMac==>" + leftMac);
                                    }
                                    isfloorindex1_1 = true;
                                    labels[j] = cap3reRe1Name;
                                    images[j] = cap3reRe1Icon;
                                } else {
                                    labels[j] = cap3reRe2Name;
                                    images[j] = cap3reRe2Icon;
                                }
                            } else {
                                labels[j] = cap3reRe3Name;
                                images[j] = cap3reRe3Icon;
                            }
                        }
                    }
                } else if (floorcount1 == 4) {
                    // Four floor-1 REs are drawn only when there is exactly one floor-2 RE. The
                    // parent takes Re1 and the rest fill Re2, Re3 and Re4 in list order. Other
                    // floor-2 counts assign these REs no slot here.
                    if (floorcount2 == 1) {
                        cap4reLayout.setVisibility(View.VISIBLE);
                        if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 2, floor1mac[i])) {
                            labels[j] = cap4reRe1Name;
                            images[j] = cap4reRe1Icon;
                        } else {
                            if (!isfloorindex1_1) {
                                labels[j] = cap4reRe2Name;
                                images[j] = cap4reRe2Icon;
                                isfloorindex1_1 = true;
                            } else {
                                if (!isfloorindex1_2) {
                                    labels[j] = cap4reRe3Name;
                                    images[j] = cap4reRe3Icon;
                                    isfloorindex1_2 = true;
                                } else {
                                    labels[j] = cap4reRe4Name;
                                    images[j] = cap4reRe4Icon;
                                }
                            }
                        }
                    }
                }
            } else if (connectedFloor[i] == 2) {
                if (floorcount1 == 1) {
                    if (floorcount2 == 1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "1 re connected to floor 1");
                        }
                        labels[j] = re1Re2Name;
                        images[j] = re1Re2Icon;
                        linear1re2reLayout.setVisibility(View.VISIBLE);
                    } else if (floorcount2 == 2) {
                        //two re connected to re
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "2 re connected to re1");
                        }
                        linear1re23reLayout.setVisibility(View.VISIBLE);
                        // With one or two floor-3 REs, the first floor-2 RE with children takes
                        // Re2 and sets leftMac, which the floor-3 fill after the walk reads; the
                        // other floor-2 RE takes Re3. With no floor-3 REs, or three or more, the
                        // two floor-2 REs take Re2 then Re3 in list order.
                        if (floorcount3 == 1 || floorcount3 == 2) {
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 3, floor2mac[i])) {
                                if (!isfloorindex1_1) {
                                    leftMac = floor2mac[i];
                                    if (FeatureFlags.mockEnabled) {
                                        Log.d(tag, "leftMac==>" + leftMac);
                                    }
                                    isfloorindex1_1 = true;
                                    labels[j] = re1re23reRe2Name;
                                    images[j] = re1re23reRe2Icon;
                                } else {
                                    labels[j] = re1re23reRe3Name;
                                    images[j] = re1re23reRe3Icon;
                                }
                            } else {
                                labels[j] = re1re23reRe3Name;
                                images[j] = re1re23reRe3Icon;
                            }

                        } else {
                            if (!isfloorindex1_1) {
                                labels[j] = re1re23reRe2Name;
                                images[j] = re1re23reRe2Icon;
                                isfloorindex1_1 = true;
                            } else {
                                labels[j] = re1re23reRe3Name;
                                images[j] = re1re23reRe3Icon;
                            }
                        }
                    } else if (floorcount2 == 3) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "3 re connected to re1");
                        }
                        // Three floor-2 REs. With one floor-3 RE, its parent takes Re2 and the
                        // others take Re3 then Re4. Otherwise all three take Re2, Re3 and Re4 in
                        // list order.
                        linear1re234reLayout.setVisibility(View.VISIBLE);
                        if (floorcount3 == 1) {
                            if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 3, floor2mac[i])) {
                                labels[j] = re1re234reRe2Name;
                                images[j] = re1re234reRe2Icon;
                            } else {
                                if (!isfloorindex1_1) {
                                    labels[j] = re1re234reRe3Name;
                                    images[j] = re1re234reRe3Icon;
                                    isfloorindex1_1 = true;
                                } else {
                                    labels[j] = re1re234reRe4Name;
                                    images[j] = re1re234reRe4Icon;
                                }
                            }
                        } else {
                            if (!isfloorindex1_1) {
                                labels[j] = re1re234reRe2Name;
                                images[j] = re1re234reRe2Icon;
                                isfloorindex1_1 = true;
                            } else {
                                if (!isfloorindex1_2) {
                                    labels[j] = re1re234reRe3Name;
                                    images[j] = re1re234reRe3Icon;
                                    isfloorindex1_2 = true;
                                } else {
                                    labels[j] = re1re234reRe4Name;
                                    images[j] = re1re234reRe4Icon;
                                }
                            }
                        }
                    } else if (floorcount2 == 4) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "4 re connected to re1");
                        }
                        // Four floor-2 REs under one floor-1 RE fill Re2 to Re5 in list order,
                        // using the three flags in turn.
                        linear1re2345reLayout.setVisibility(View.VISIBLE);
                        if (!isfloorindex1_1) {
                            labels[j] = re1re2345reRe2Name;
                            images[j] = re1re2345reRe2Icon;
                            isfloorindex1_1 = true;
                        } else {
                            if (!isfloorindex1_2) {
                                labels[j] = re1re2345reRe3Name;
                                images[j] = re1re2345reRe3Icon;
                                isfloorindex1_2 = true;
                            } else if (!isfloorindex1_3) {
                                labels[j] = re1re2345reRe4Name;
                                images[j] = re1re2345reRe4Icon;
                                isfloorindex1_3 = true;
                            } else {
                                labels[j] = re1re2345reRe5Name;
                                images[j] = re1re2345reRe5Icon;
                            }
                        }
                    }
                } else if (floorcount1 == 2) {
                    // Two floor-1 REs. The branches split by floorcount2 and by whether the
                    // floor-2 REs share a parent.
                    if (floorcount2 == 1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "2 re connected to cap, 1re connected to floor 1");
                        }
                        labels[j] = re12re3reRe3Name;
                        images[j] = re12re3reRe3Icon;
                        linear12re3reLayout.setVisibility(View.VISIBLE);
                    } else if (floorcount2 == 2) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "2 re connected to cap, 2re connected to floor 1");
                        }
                        if (twoREconnectedsame) {
                            //two re connected to the same re
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected same re");
                            }
                            linear12re34reLayout.setVisibility(View.VISIBLE);
                            if (floorcount3 == 1) {
                                if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 3, floor2mac[i])) {
                                    labels[j] = re12re34reRe3Name;
                                    images[j] = re12re34reRe3Icon;
                                } else {
                                    labels[j] = re12re34reRe4Name;
                                    images[j] = re12re34reRe4Icon;
                                }
                            } else {
                                if (!isfloorindex1_1) {
                                    labels[j] = re12re34reRe3Name;
                                    images[j] = re12re34reRe3Icon;
                                    isfloorindex1_1 = true;
                                } else {
                                    labels[j] = re12re34reRe4Name;
                                    images[j] = re12re34reRe4Icon;
                                }
                            }
                        } else {
                            // The parents differ and there is one floor-3 RE. Each floor-2 RE gets
                            // its own layout: linear12re3reLayout for the RE with a child and
                            // linear12re4reLayout for the other, so both layouts end up shown.
                            if (floorcount3 == 1) {
                                if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 3, floor2mac[i])) {
                                    linear12re3reLayout.setVisibility(View.VISIBLE);
                                    labels[j] = re12re3reRe3Name;
                                    images[j] = re12re3reRe3Icon;
                                } else {
                                    linear12re4reLayout.setVisibility(View.VISIBLE);
                                    labels[j] = re12re4reRe4Name;
                                    images[j] = re12re4reRe4Icon;
                                }
                            } else {
                                if (FeatureFlags.mockEnabled) {
                                    Log.d(tag, "2 re connected different re, wait floor 1");
                                }
                                // Which floor-2 RE goes to which layout depends on leftMac, and
                                // the floor-1 RE that sets leftMac may come later in the walk.
                                // This slot is therefore left empty until the fill after the loop.
                                isfloorindex3 = true;
                            }
                        }

                    } else if (floorcount2 == 3) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "2 re connected to cap, 3re connected to floor 1");
                        }
                        // Three floor-2 REs. If all share one parent, they use
                        // linear12re345reLayout, filled in list order starting at isfloorindex1_2.
                        // If two share connectedSameMac, those two take Re3 then Re4 and the third
                        // takes Re5. Otherwise the slot is deferred like the two-RE case.
                        if (threeREconnectedsame) {
                            //3 re connected to same re
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "3 re connected same re");
                            }
                            linear12re345reLayout.setVisibility(View.VISIBLE);
                            if (!isfloorindex1_2) {
                                labels[j] = re12re345reRe3Name;
                                images[j] = re12re345reRe3Icon;
                                isfloorindex1_2 = true;
                            } else {
                                if (!isfloorindex1_3) {
                                    labels[j] = re12re345reRe4Name;
                                    images[j] = re12re345reRe4Icon;
                                    isfloorindex1_3 = true;
                                } else {
                                    labels[j] = re12re345reRe5Name;
                                    images[j] = re12re345reRe5Icon;
                                }
                            }
                        } else {
                            if (twoREconnectedsame) {
                                if (FeatureFlags.mockEnabled) {
                                    Log.d(tag, "2 re connected same re, 1 re connected another");
                                }
                                linear12re34re5reLayout.setVisibility(View.VISIBLE);
                                if (floor2connect[i].equalsIgnoreCase(connectedSameMac)) {
                                    if (!isfloorindex1_1) {
                                        labels[j] = re12re34re5reRe3Name;
                                        images[j] = re12re34re5reRe3Icon;
                                        isfloorindex1_1 = true;
                                    } else {
                                        labels[j] = re12re34re5reRe4Name;
                                        images[j] = re12re34re5reRe4Icon;
                                    }
                                } else {
                                    labels[j] = re12re34re5reRe5Name;
                                    images[j] = re12re34re5reRe5Icon;
                                }
                            } else {
                                if (FeatureFlags.mockEnabled) {
                                    Log.d(tag, "2 re connected different re, wait floor 1");
                                }
                                isfloorindex3 = true;
                            }
                        }
                    }
                } else if (floorcount1 == 3) {
                    // Three floor-1 REs. One floor-2 RE uses linear123re4reLayout. Two floor-2 REs
                    // on the same parent use linear123re45reLayout, starting at isfloorindex1_2
                    // because the floor-1 REs of this shape already set _1. Two on different
                    // parents are deferred.
                    if (floorcount2 == 1) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "3 re connected to cap, 1re connected to floor 1");
                        }
                        labels[j] = re123re4reRe4Name;
                        images[j] = re123re4reRe4Icon;
                        linear123re4reLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "3 re connected to cap, 2re connected to floor 1");
                        }
                        if (twoREconnectedsame) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected same re");
                            }
                            linear123re45reLayout.setVisibility(View.VISIBLE);
                            if (!isfloorindex1_2) {
                                labels[j] = re123re45reRe4Name;
                                images[j] = re123re45reRe4Icon;
                                isfloorindex1_2 = true;
                            } else {
                                labels[j] = re123re45reRe5Name;
                                images[j] = re123re45reRe5Icon;
                            }
                        } else {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected different re, wait floor 1");
                            }
                            isfloorindex3 = true;
                        }
                    }
                } else if (floorcount1 == 4) {
                    if (FeatureFlags.mockEnabled) {
                        Log.d(tag, "4 re connected to cap, 1re connected to floor 1");
                    }
                    // With four floor-1 REs, a floor-2 RE is drawn in linear1234re5reLayout
                    // whatever floorcount2 is.
                    labels[j] = re1234re5reRe5Name;
                    images[j] = re1234re5reRe5Icon;
                    linear1234re5reLayout.setVisibility(View.VISIBLE);
                }
            } else if (connectedFloor[i] == 3) {
                if (floorcount1 == 1) {
                    if (floorcount2 == 1) {
                        if (floorcount3 == 1) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "1 re connected to floor 2");
                            }
                            labels[j] = re2Re3Name;
                            images[j] = re2Re3Icon;
                            linear2re3reLayout.setVisibility(View.VISIBLE);
                        } else if (floorcount3 == 2) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "2 re connected to floor 2");
                            }
                            // Two floor-3 REs under one floor-2 RE use linear2re34reLayout. With
                            // one floor-4 RE, the floor-3 RE with a child takes Re3 and the other
                            // takes Re4; otherwise they take Re3 then Re4 in list order.
                            linear2re34reLayout.setVisibility(View.VISIBLE);
                            if (floorcount4 == 1) {
                                if (compareNextFloorConnectedMac(connectedFloor, connectedMacs, 4, floor3mac[i])) {
                                    labels[j] = re2re34reRe3Name;
                                    images[j] = re2re34reRe3Icon;
                                } else {
                                    labels[j] = re2re34reRe4Name;
                                    images[j] = re2re34reRe4Icon;
                                }
                            } else {
                                if (!isfloorindex1_1) {
                                    labels[j] = re2re34reRe3Name;
                                    images[j] = re2re34reRe3Icon;
                                    isfloorindex1_1 = true;
                                } else {
                                    labels[j] = re2re34reRe4Name;
                                    images[j] = re2re34reRe4Icon;
                                }
                            }
                        } else if (floorcount3 == 3) {
                            if (FeatureFlags.mockEnabled) {
                                Log.d(tag, "3 re connected to floor 2");
                            }
                            // Three floor-3 REs take Re3, Re4 and Re5 in list order.
                            linear2re345reLayout.setVisibility(View.VISIBLE);
                            if (!isfloorindex1_1) {
                                labels[j] = re2re345reRe3Name;
                                images[j] = re2re345reRe3Icon;
                                isfloorindex1_1 = true;
                            } else if (!isfloorindex1_2) {
                                labels[j] = re2re345reRe4Name;
                                images[j] = re2re345reRe4Icon;
                                isfloorindex1_2 = true;
                            } else {
                                labels[j] = re2re345reRe5Name;
                                images[j] = re2re345reRe5Icon;
                            }
                        }
                    } else if (floorcount2 == 2) {
                        // Two floor-2 and two floor-3 REs. If one floor-2 RE carries both, they
                        // share linear23re45reLayout. If each floor-2 RE carries one, the slot
                        // waits for leftMac and the fill after the loop.
                        if (floorcount3 == 2) {
                            if (twoREconnectedsame_re2) {
                                linear23re45reLayout.setVisibility(View.VISIBLE);
                                if (!isfloorindex1_2) {
                                    labels[j] = re23re45reRe4Name;
                                    images[j] = re23re45reRe4Icon;
                                    isfloorindex1_2 = true;
                                } else {
                                    labels[j] = re23re45reRe5Name;
                                    images[j] = re23re45reRe5Icon;
                                }
                            } else {
                                if (FeatureFlags.mockEnabled) {
                                    Log.d(tag, "2 re connected different re, wait floor 2");
                                }
                                isfloorindex2 = true;
                            }
                        } else {
                            // With two floor-2 REs and a floor-3 count other than 2, the floor-3
                            // RE is drawn in linear23re4reLayout.
                            labels[j] = re23re4reRe4Name;
                            images[j] = re23re4reRe4Icon;
                            linear23re4reLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (floorcount2 == 3) {
                        labels[j] = re234re5reRe5Name;
                        images[j] = re234re5reRe5Icon;
                        linear234re5reLayout.setVisibility(View.VISIBLE);
                    }
                } else if (floorcount1 == 2) {
                    // Two floor-1 REs. With one floor-2 RE and one floor-3 RE,
                    // linear12re3re4reLayout is used; with more floor-3 REs they share
                    // linear3re45reLayout, Re4 then Re5. With two or more floor-2 REs,
                    // twoREconnectedsame picks between linear12re3re4reLayout and
                    // linear34re5reLayout.
                    if (floorcount2 == 1) {
                        if (floorcount3 == 1) {
                            labels[j] = re12re3re4reRe4Name;
                            images[j] = re12re3re4reRe4Icon;
                            linear12re3re4reLayout.setVisibility(View.VISIBLE);
                        } else {
                            linear3re45reLayout.setVisibility(View.VISIBLE);
                            if (!isfloorindex1_2) {
                                labels[j] = re3re45reRe4Name;
                                images[j] = re3re45reRe4Icon;
                                isfloorindex1_2 = true;
                            } else {
                                labels[j] = re3re45reRe5Name;
                                images[j] = re3re45reRe5Icon;
                            }
                        }
                    } else {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "2re connected cap, 2 re connected same floor1, 1 re connected to floor 2");
                        }
                        if (!twoREconnectedsame) {
                            labels[j] = re12re3re4reRe4Name;
                            images[j] = re12re3re4reRe4Icon;
                            linear12re3re4reLayout.setVisibility(View.VISIBLE);
                        } else {
                            labels[j] = re34re5reRe5Name;
                            images[j] = re34re5reRe5Icon;
                            linear34re5reLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (floorcount1 == 3) {
                    // With three floor-1 REs, any floor-3 RE uses linear123re4re5reLayout.
                    labels[j] = re123re4re5reRe5Name;
                    images[j] = re123re4re5reRe5Icon;
                    linear123re4re5reLayout.setVisibility(View.VISIBLE);
                }
            } else if (connectedFloor[i] == 4) {
                // Any RE four hops out sets the flag, and getView then skips fitting the row to
                // the screen on screens smaller than large. getView clears it before each build, so
                // it holds only for the row being built.
                isOverScreenFlag = true;
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "1 re connected to floor 3");
                }
                // With one RE on each of floors 1 and 2: two floor-3 REs select
                // linear2re34re5reLayout, otherwise two floor-4 REs select linear2re3re45reLayout,
                // and otherwise linear3re4reLayout is used. With one floor-1 RE but a different
                // floor-2 count, linear23re4re5reLayout is used. Any other floor-1 count selects
                // linear12re3re4re5reLayout.
                if (floorcount1 == 1) {
                    if (floorcount2 == 1) {
                        if (floorcount3 == 2) {
                            labels[j] = re2re34re5reRe5Name;
                            images[j] = re2re34re5reRe5Icon;
                            linear2re34re5reLayout.setVisibility(View.VISIBLE);
                        } else if (floorcount4 == 2) {
                            linear2re3re45reLayout.setVisibility(View.VISIBLE);
                            if (!isfloorindex1_1) {
                                labels[j] = re2re3re45reRe4Name;
                                images[j] = re2re3re45reRe4Icon;
                                isfloorindex1_1 = true;
                            } else {
                                labels[j] = re2re3re45reRe5Name;
                                images[j] = re2re3re45reRe5Icon;
                            }
                        } else {
                            labels[j] = re3Re4Name;
                            images[j] = re3Re4Icon;
                            linear3re4reLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        labels[j] = re23re4re5reRe5Name;
                        images[j] = re23re4re5reRe5Icon;
                        linear23re4re5reLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    labels[j] = re12re3re4re5reRe5Name;
                    images[j] = re12re3re4re5reRe5Icon;
                    linear12re3re4re5reLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // not placed on floors 1 to 4
                labels[j] = re4Re5Name;
                images[j] = re4Re5Icon;
                linear4re5reLayout.setVisibility(View.VISIBLE);
            }

            j++;
        }

        // Deferred floor-2 fill. Every entry whose floor2connect equals leftMac takes the first
        // layout's view. Every other floor-2 entry, recognised by a non-blank floor2connect, takes
        // the second. Entries on other floors keep the slots the walk gave them, and both layouts
        // are shown.
        if (isfloorindex3) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "set floor2, leftMac==>" + leftMac);
            }
            if (floorcount1 == 2) {
                linear12re3reLayout.setVisibility(View.VISIBLE);
                linear12re4reLayout.setVisibility(View.VISIBLE);

                // i indexes the same slots as j did in the walk. Example: floor-1 REs A, which set
                // leftMac, and B, with children X of A and Y of B. X gets re12re3reRe3Name and Y
                // gets re12re4reRe4Name.
                for (int i = 0; i < connectedFloor.length; i++) {
                    if (floor2connect[i].equalsIgnoreCase(leftMac)) {
                        labels[i] = re12re3reRe3Name;
                        images[i] = re12re3reRe3Icon;
                    } else {
                        if (!floor2connect[i].isEmpty()) {
                            labels[i] = re12re4reRe4Name;
                            images[i] = re12re4reRe4Icon;
                        }

                    }
                }
            } else if (floorcount1 == 3) {
                // Same rule for three floor-1 REs, using linear123re4reLayout for children of
                // leftMac and linear123re5reLayout for the others.
                linear123re4reLayout.setVisibility(View.VISIBLE);
                linear123re5reLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < connectedFloor.length; i++) {
                    if (floor2connect[i].equalsIgnoreCase(leftMac)) {
                        labels[i] = re123re4reRe4Name;
                        images[i] = re123re4reRe4Icon;
                    } else {
                        if (!floor2connect[i].isEmpty()) {
                            labels[i] = re123re5reRe5Name;
                            images[i] = re123re5reRe5Icon;
                        }

                    }
                }
            }
        }

        // Deferred floor-3 fill for two floor-2 REs with one child each. The child of leftMac, the
        // first floor-2 RE found with children, takes re23re4reRe4Name, and the other child takes
        // re23re5reRe5Name.
        if (isfloorindex2) {
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "set floor3, leftMac==>" + leftMac);
            }
            if (floorcount2 == 2) {
                linear23re4reLayout.setVisibility(View.VISIBLE);
                linear23re5reLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < connectedFloor.length; i++) {
                    if (floor3connect[i].equalsIgnoreCase(leftMac)) {
                        labels[i] = re23re4reRe4Name;
                        images[i] = re23re4reRe4Icon;
                    } else {
                        if (!floor3connect[i].isEmpty()) {
                            labels[i] = re23re5reRe5Name;
                            images[i] = re23re5reRe5Icon;
                        }

                    }
                }
            }
        }
    }


    /**
     * Returns the mac of the first router whose type is cap, ignoring case, in list order. If no
     * router has that type, it returns the empty string it starts with.
     */
    private String getCapMac() {
        String cap_mac = "";
        int i;
        for (i = 0; i < routers.size(); i++) {
            if (routers.get(i).type.equalsIgnoreCase("cap")) {
                cap_mac = routers.get(i).mac;
                break;
            }
        }
        return cap_mac;
    }

    /**
     * Visits every router of type cap without stopping, so each one overwrites the same two views
     * and the last in list order is what shows. Models starting with "H7A" get ic_h7a_s_green and
     * all others get ic_router_s. getView binds capName and capImage before calling this.
     */
    private void updateCapUI() {
        int i;
        for (i = 0; i < routers.size(); i++) {
            if (routers.get(i).type.equalsIgnoreCase("cap")) {
                if (routers.get(i).model.startsWith("H7A")) {
                    capImage.setImageResource(R.drawable.ic_h7a_s_green);
                } else {
                    capImage.setImageResource(R.drawable.ic_router_s);
                }
                capName.setText(routers.get(i).name);
            }
        }
    }

    /**
     * Returns true when at least one entry of floorindex equals floor and connected_mac occurs,
     * ignoring case, anywhere in macindex; the inner scan does not depend on p. Callers pass
     * connectedMacs as macindex and the floor above the RE's own, so it reports whether any on RE
     * names connected_mac as its parent. Example: floors [1, 1, 2] with connectedMacs ["", "", A]:
     * asked with floor 2 and A it returns true, with B false.
     */
    private boolean compareNextFloorConnectedMac(int floorindex[], String macindex[], int floor, String connected_mac) {
        boolean connectedsamefloor = false;
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "compareNextFloorConnectedMac, floorindex==>" + floor + ", connected_mac==>" + connected_mac);
        }
        for (int p = 0; p < floorindex.length; p++) {
            if (floorindex[p] == floor) {
                for (int k = 0; k < macindex.length; k++) {
                    if (macindex[k].equalsIgnoreCase(connected_mac)) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "connected_mac==>" + connected_mac);
                        }
                        return true;
                    }
                }
            }
        }
        return connectedsamefloor;
    }

    /**
     * Works in two steps. While floor has any entry, it stores in connect_mac2 the mac of an RE
     * whose parent is connected_mac, keeping the last such RE in list order if there are several.
     * Then, if floor + 1 has any entry, it returns true when some RE names connect_mac2 as its
     * parent. The result tells whether connected_mac has a grandchild through that recorded child.
     */
    private boolean compareNextNextFloorConnectedMac(int floorindex[], String macindex[], String connectedmacindex[], int floor, String connected_mac) {
        boolean connectedsamefloor = false;
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "compareNextNextFloorConnectedMac, floorindex==>" + floor + ", connected_mac==>" + connected_mac);
        }
        String connect_mac2 = "";
        for (int p = 0; p < floorindex.length; p++) {
            if (floorindex[p] == floor) {
                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "floorindex==>" + floor);
                }
                for (int k = 0; k < connectedmacindex.length; k++) {
                    if (connectedmacindex[k].equalsIgnoreCase(connected_mac)) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "connected_mac==>" + connected_mac);
                        }
                        //comparing with the connect mac
                        connect_mac2 = macindex[k];
                    }
                }
            }
        }

        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "nextFloorMac==>" + connect_mac2);
        }
        for (int p = 0; p < floorindex.length; p++) {
            if (floorindex[p] == floor + 1) {
                for (int k = 0; k < connectedmacindex.length; k++) {
                    if (connectedmacindex[k].equalsIgnoreCase(connect_mac2)) {
                        if (FeatureFlags.mockEnabled) {
                            Log.d(tag, "return true");
                        }
                        return true;
                    }
                }
            }
        }
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "return false");
        }
        return connectedsamefloor;
    }


    /**
     * Counts entries of connectedMatch equal to connected_mac, ignoring case. Called with
     * connectedMacs, it gives how many on REs name that mac as their parent. Example:
     * connectedMacs of ["", A, A, B] asked about A gives 2.
     */
    private int countConnectedMacSame(String connectedMatch[], String connected_mac) {
        int k_count = 0;
        if (FeatureFlags.mockEnabled) {
            Log.d(tag, "compareConnectedMacCount, connected_mac==>" + connected_mac);
        }
        for (int k = 0; k < connectedMatch.length; k++) {
            if (connectedMatch[k].equalsIgnoreCase(connected_mac)) {
                k_count++;
            }
        }
        return k_count;
    }

    /**
     * Runs only from the catch in setREui, and leaves failText as the one visible message. Every
     * field it touches without a null check must already be bound by getView; otherwise this call
     * throws from inside the catch.
     */
    private void hideAllLayouts() {
        overLayout.setVisibility(View.GONE);
        overCount.setVisibility(View.GONE);
        offLayout.setVisibility(View.GONE);
        offCount.setVisibility(View.GONE);
        earthImage.setVisibility(View.GONE);
        capName.setVisibility(View.GONE);
        capImage.setVisibility(View.GONE);
        cap1reLayout.setVisibility(View.GONE);

        linear1re2reLayout.setVisibility(View.GONE);
        linear2re3reLayout.setVisibility(View.GONE);
        linear3re4reLayout.setVisibility(View.GONE);
        linear4re5reLayout.setVisibility(View.GONE);

        cap2reLayout.setVisibility(View.GONE);
        cap3reLayout.setVisibility(View.GONE);
        cap4reLayout.setVisibility(View.GONE);
        cap5reLayout.setVisibility(View.GONE);

        offTitle.setVisibility(View.GONE);

        if (unusedLayout1 != null) unusedLayout1.setVisibility(View.GONE);
        if (unusedLayout2 != null) unusedLayout2.setVisibility(View.GONE);
        if (unusedLayout3 != null) unusedLayout3.setVisibility(View.GONE);
        if (unusedLayout4 != null) unusedLayout4.setVisibility(View.GONE);
        if (unusedLayout5 != null) unusedLayout5.setVisibility(View.GONE);

        linear12re3reLayout.setVisibility(View.GONE);
        linear12re3re4reLayout.setVisibility(View.GONE);

        linear123re4reLayout.setVisibility(View.GONE);

        linear12re4reLayout.setVisibility(View.GONE);
        linear123re4re5reLayout.setVisibility(View.GONE);
        linear123re5reLayout.setVisibility(View.GONE);

        linear12re3re4re5reLayout.setVisibility(View.GONE);

        linear23re4reLayout.setVisibility(View.GONE);
        linear23re5reLayout.setVisibility(View.GONE);
        linear1234re5reLayout.setVisibility(View.GONE);

        linear1re23reLayout.setVisibility(View.GONE);
        linear23re4re5reLayout.setVisibility(View.GONE);
        linear23re45reLayout.setVisibility(View.GONE);

        linear12re34reLayout.setVisibility(View.GONE);
        linear2re34reLayout.setVisibility(View.GONE);
        linear1re234reLayout.setVisibility(View.GONE);
        linear234re5reLayout.setVisibility(View.GONE);
        linear1re2345reLayout.setVisibility(View.GONE);

        linear12re34re5reLayout.setVisibility(View.GONE);
        linear34re5reLayout.setVisibility(View.GONE);
        linear2re34re5reLayout.setVisibility(View.GONE);
        linear12re345reLayout.setVisibility(View.GONE);
        linear2re345reLayout.setVisibility(View.GONE);
        linear123re45reLayout.setVisibility(View.GONE);
        linear3re45reLayout.setVisibility(View.GONE);
        linear2re3re45reLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
    }


    /**
     * As a non-static inner class, the adapter's getView writes the fragment's view fields and
     * calls its private methods directly.
     */
    public class TopologyAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public TopologyAdapter(Context context) {
            layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One item: the whole diagram is a single row.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; there is no separate item data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each call rebinds
            // every fragment field to fresh views. Visibilities therefore start from the layout
            // file, and setREui only needs to turn layouts on.
            View row = layoutInflater.inflate(R.layout.fragment_topology_view, parent, false);
            earthImage = (ImageView) row.findViewById(R.id.im_earth);
            // Tints the earth icon with a fixed, fully opaque colour.
            earthImage.setColorFilter(Color.argb(255, 6, 160, 154));
            capName = (TextView) row.findViewById(R.id.cap_name);
            capImage = (ImageView) row.findViewById(R.id.cap_image);
            failText = (TextView) row.findViewById(R.id.fail);
            overLayout = (LinearLayout) row.findViewById(R.id.linear_over);
            overCount = (TextView) row.findViewById(R.id.over_count);
            cap1reLayout = (LinearLayout) row.findViewById(R.id.linear_cap_1re);
            linear1re2reLayout = (LinearLayout) row.findViewById(R.id.linear_1re_2re);
            linear2re3reLayout = (LinearLayout) row.findViewById(R.id.linear_2re_3re);
            linear3re4reLayout = (LinearLayout) row.findViewById(R.id.linear_3re_4re);
            linear4re5reLayout = (LinearLayout) row.findViewById(R.id.linear_4re_5re);
            capRe1Name = (TextView) row.findViewById(R.id.tv_cap_1re_re1name);
            re1Re2Name = (TextView) row.findViewById(R.id.tv_1re_2re_re2name);
            re2Re3Name = (TextView) row.findViewById(R.id.tv_2re_3re_re3name);
            re3Re4Name = (TextView) row.findViewById(R.id.tv_3re_4re_re4name);
            re4Re5Name = (TextView) row.findViewById(R.id.tv_4re_5re_re5name);
            capRe1Icon = (ImageView) row.findViewById(R.id.im_cap_1re_re1name);
            re1Re2Icon = (ImageView) row.findViewById(R.id.im_1re_2re_re2name);
            re2Re3Icon = (ImageView) row.findViewById(R.id.im_2re_3re_re3name);
            re3Re4Icon = (ImageView) row.findViewById(R.id.im_3re_4re_re4name);
            re4Re5Icon = (ImageView) row.findViewById(R.id.im_4re_5re_re5name);
            cap2reLayout = (LinearLayout) row.findViewById(R.id.linear_cap_2re);
            cap3reLayout = (LinearLayout) row.findViewById(R.id.linear_cap_3re);
            cap4reLayout = (LinearLayout) row.findViewById(R.id.linear_cap_4re);
            cap5reLayout = (LinearLayout) row.findViewById(R.id.linear_cap_5re);
            cap2reRe1Name = (TextView) row.findViewById(R.id.tv_cap_2re_re1name);
            cap2reRe2Name = (TextView) row.findViewById(R.id.tv_cap_2re_re2name);
            cap3reRe1Name = (TextView) row.findViewById(R.id.tv_cap_3re_re1name);
            cap3reRe2Name = (TextView) row.findViewById(R.id.tv_cap_3re_re2name);
            cap3reRe3Name = (TextView) row.findViewById(R.id.tv_cap_3re_re3name);
            cap4reRe1Name = (TextView) row.findViewById(R.id.tv_cap_4re_re1name);
            cap4reRe2Name = (TextView) row.findViewById(R.id.tv_cap_4re_re2name);
            cap4reRe3Name = (TextView) row.findViewById(R.id.tv_cap_4re_re3name);
            cap4reRe4Name = (TextView) row.findViewById(R.id.tv_cap_4re_re4name);
            cap5reRe1Name = (TextView) row.findViewById(R.id.tv_cap_5re_re1name);
            cap5reRe2Name = (TextView) row.findViewById(R.id.tv_cap_5re_re2name);
            cap5reRe3Name = (TextView) row.findViewById(R.id.tv_cap_5re_re3name);
            cap5reRe4Name = (TextView) row.findViewById(R.id.tv_cap_5re_re4name);
            cap5reRe5Name = (TextView) row.findViewById(R.id.tv_cap_5re_re5name);
            cap2reRe1Icon = (ImageView) row.findViewById(R.id.im_cap_2re_re1name);
            cap2reRe2Icon = (ImageView) row.findViewById(R.id.im_cap_2re_re2name);
            cap3reRe1Icon = (ImageView) row.findViewById(R.id.im_cap_3re_re1name);
            cap3reRe2Icon = (ImageView) row.findViewById(R.id.im_cap_3re_re2name);
            cap3reRe3Icon = (ImageView) row.findViewById(R.id.im_cap_3re_re3name);
            cap4reRe1Icon = (ImageView) row.findViewById(R.id.im_cap_4re_re1name);
            cap4reRe2Icon = (ImageView) row.findViewById(R.id.im_cap_4re_re2name);
            cap4reRe3Icon = (ImageView) row.findViewById(R.id.im_cap_4re_re3name);
            cap4reRe4Icon = (ImageView) row.findViewById(R.id.im_cap_4re_re4name);
            cap5reRe1Icon = (ImageView) row.findViewById(R.id.im_cap_5re_re1name);
            cap5reRe2Icon = (ImageView) row.findViewById(R.id.im_cap_5re_re2name);
            cap5reRe3Icon = (ImageView) row.findViewById(R.id.im_cap_5re_re3name);
            cap5reRe4Icon = (ImageView) row.findViewById(R.id.im_cap_5re_re4name);
            cap5reRe5Icon = (ImageView) row.findViewById(R.id.im_cap_5re_re5name);
            offLayout = (LinearLayout) row.findViewById(R.id.off_layout);
            offCount = (TextView) row.findViewById(R.id.off_count);
            offTitle = (TextView) row.findViewById(R.id.tv_off_title);

            linear12re3reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_3re);
            re12re3reRe3Name = (TextView) row.findViewById(R.id.tv_12re_3re_re3name);
            re12re3reRe3Icon = (ImageView) row.findViewById(R.id.im_12re_3re_re3name);

            linear12re3re4reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_3re_4re);
            re12re3re4reRe4Name = (TextView) row.findViewById(R.id.tv_12re_3re_4re_re4name);
            re12re3re4reRe4Icon = (ImageView) row.findViewById(R.id.im_12re_3re_4re_re4name);

            linear12re3re4re5reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_3re_4re_5re);
            re12re3re4re5reRe5Name = (TextView) row.findViewById(R.id.tv_12re_3re_4re_5re_re5name);
            re12re3re4re5reRe5Icon = (ImageView) row.findViewById(R.id.im_12re_3re_4re_5re_re5name);

            linear12re4reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_4re);
            re12re4reRe4Name = (TextView) row.findViewById(R.id.tv_12re_4re_re4name);
            re12re4reRe4Icon = (ImageView) row.findViewById(R.id.im_12re_4re_re4name);

            linear123re4reLayout = (LinearLayout) row.findViewById(R.id.linear_123re_4re);
            re123re4reRe4Name = (TextView) row.findViewById(R.id.tv_123re_4re_re4name);
            re123re4reRe4Icon = (ImageView) row.findViewById(R.id.im_123re_4re_re4name);

            linear123re4re5reLayout = (LinearLayout) row.findViewById(R.id.linear_123re_4re_5re);
            re123re4re5reRe5Name = (TextView) row.findViewById(R.id.tv_123re_4re_5re_re5name);
            re123re4re5reRe5Icon = (ImageView) row.findViewById(R.id.im_123re_4re_5re_re5name);

            linear123re5reLayout = (LinearLayout) row.findViewById(R.id.linear_123re_5re);
            re123re5reRe5Name = (TextView) row.findViewById(R.id.tv_123re_5re_re5name);
            re123re5reRe5Icon = (ImageView) row.findViewById(R.id.im_123re_5re_re5name);

            linear1234re5reLayout = (LinearLayout) row.findViewById(R.id.linear_1234re_5re);
            re1234re5reRe5Name = (TextView) row.findViewById(R.id.tv_1234re_5re_re5name);
            re1234re5reRe5Icon = (ImageView) row.findViewById(R.id.im_1234re_5re_re5name);

            linear1re23reLayout = (LinearLayout) row.findViewById(R.id.linear_1re_23re);
            re1re23reRe2Name = (TextView) row.findViewById(R.id.tv_1re_23re_re2name);
            re1re23reRe3Name = (TextView) row.findViewById(R.id.tv_1re_23re_re3name);
            re1re23reRe2Icon = (ImageView) row.findViewById(R.id.im_1re_23re_re2name);
            re1re23reRe3Icon = (ImageView) row.findViewById(R.id.im_1re_23re_re3name);

            linear23re4reLayout = (LinearLayout) row.findViewById(R.id.linear_23re_4re);
            re23re4reRe4Name = (TextView) row.findViewById(R.id.tv_23re_4re_re4name);
            re23re4reRe4Icon = (ImageView) row.findViewById(R.id.im_23re_4re_re4name);

            linear23re5reLayout = (LinearLayout) row.findViewById(R.id.linear_23re_5re);
            re23re5reRe5Name = (TextView) row.findViewById(R.id.tv_23re_5re_re5name);
            re23re5reRe5Icon = (ImageView) row.findViewById(R.id.im_23re_5re_re5name);

            linear23re4re5reLayout = (LinearLayout) row.findViewById(R.id.linear_23re_4re_5re);
            re23re4re5reRe5Name = (TextView) row.findViewById(R.id.tv_23re_4re_5re_re5name);
            re23re4re5reRe5Icon = (ImageView) row.findViewById(R.id.im_23re_4re_5re_re5name);

            linear23re45reLayout = (LinearLayout) row.findViewById(R.id.linear_23re_45re);
            re23re45reRe4Name = (TextView) row.findViewById(R.id.tv_23re_45re_re4name);
            re23re45reRe5Name = (TextView) row.findViewById(R.id.tv_23re_45re_re5name);
            re23re45reRe4Icon = (ImageView) row.findViewById(R.id.im_23re_45re_re4name);
            re23re45reRe5Icon = (ImageView) row.findViewById(R.id.im_23re_45re_re5name);

            linear1re234reLayout = (LinearLayout) row.findViewById(R.id.linear_1re_234re);
            re1re234reRe2Name = (TextView) row.findViewById(R.id.tv_1re_234re_re2name);
            re1re234reRe3Name = (TextView) row.findViewById(R.id.tv_1re_234re_re3name);
            re1re234reRe4Name = (TextView) row.findViewById(R.id.tv_1re_234re_re4name);
            re1re234reRe2Icon = (ImageView) row.findViewById(R.id.im_1re_234re_re2name);
            re1re234reRe3Icon = (ImageView) row.findViewById(R.id.im_1re_234re_re3name);
            re1re234reRe4Icon = (ImageView) row.findViewById(R.id.im_1re_234re_re4name);

            linear234re5reLayout = (LinearLayout) row.findViewById(R.id.linear_234re_5re);
            re234re5reRe5Name = (TextView) row.findViewById(R.id.tv_234re_5re_re5name);
            re234re5reRe5Icon = (ImageView) row.findViewById(R.id.im_234re_5re_re5name);

            linear1re2345reLayout = (LinearLayout) row.findViewById(R.id.linear_1re_2345re);
            re1re2345reRe2Name = (TextView) row.findViewById(R.id.tv_1re_2345re_re2name);
            re1re2345reRe3Name = (TextView) row.findViewById(R.id.tv_1re_2345re_re3name);
            re1re2345reRe4Name = (TextView) row.findViewById(R.id.tv_1re_2345re_re4name);
            re1re2345reRe5Name = (TextView) row.findViewById(R.id.tv_1re_2345re_re5name);
            re1re2345reRe2Icon = (ImageView) row.findViewById(R.id.im_1re_2345re_re2name);
            re1re2345reRe3Icon = (ImageView) row.findViewById(R.id.im_1re_2345re_re3name);
            re1re2345reRe4Icon = (ImageView) row.findViewById(R.id.im_1re_2345re_re4name);
            re1re2345reRe5Icon = (ImageView) row.findViewById(R.id.im_1re_2345re_re5name);

            linear12re34reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_34re);
            re12re34reRe3Name = (TextView) row.findViewById(R.id.tv_12re_34re_re3name);
            re12re34reRe4Name = (TextView) row.findViewById(R.id.tv_12re_34re_re4name);
            re12re34reRe3Icon = (ImageView) row.findViewById(R.id.im_12re_34re_re3name);
            re12re34reRe4Icon = (ImageView) row.findViewById(R.id.im_12re_34re_re4name);

            linear12re34re5reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_34re_5re);
            re12re34re5reRe3Name = (TextView) row.findViewById(R.id.tv_12re_34re_5re_re3name);
            re12re34re5reRe4Name = (TextView) row.findViewById(R.id.tv_12re_34re_5re_re4name);
            re12re34re5reRe5Name = (TextView) row.findViewById(R.id.tv_12re_34re_5re_re5name);
            re12re34re5reRe3Icon = (ImageView) row.findViewById(R.id.im_12re_34re_5re_re3name);
            re12re34re5reRe4Icon = (ImageView) row.findViewById(R.id.im_12re_34re_5re_re4name);
            re12re34re5reRe5Icon = (ImageView) row.findViewById(R.id.im_12re_34re_5re_re5name);

            linear34re5reLayout = (LinearLayout) row.findViewById(R.id.linear_34re_5re);
            re34re5reRe5Name = (TextView) row.findViewById(R.id.tv_34re_5re_re5name);
            re34re5reRe5Icon = (ImageView) row.findViewById(R.id.im_34re_5re_re5name);

            linear2re34re5reLayout = (LinearLayout) row.findViewById(R.id.linear_2re_34re_5re);
            re2re34re5reRe5Name = (TextView) row.findViewById(R.id.tv_2re_34re_5re_re5name);
            re2re34re5reRe5Icon = (ImageView) row.findViewById(R.id.im_2re_34re_5re_re5name);

            linear12re345reLayout = (LinearLayout) row.findViewById(R.id.linear_12re_345re);
            re12re345reRe3Name = (TextView) row.findViewById(R.id.tv_12re_345re_re3name);
            re12re345reRe4Name = (TextView) row.findViewById(R.id.tv_12re_345re_re4name);
            re12re345reRe5Name = (TextView) row.findViewById(R.id.tv_12re_345re_re5name);
            re12re345reRe3Icon = (ImageView) row.findViewById(R.id.im_12re_345re_re3name);
            re12re345reRe4Icon = (ImageView) row.findViewById(R.id.im_12re_345re_re4name);
            re12re345reRe5Icon = (ImageView) row.findViewById(R.id.im_12re_345re_re5name);

            linear123re45reLayout = (LinearLayout) row.findViewById(R.id.linear_123re_45re);
            re123re45reRe4Name = (TextView) row.findViewById(R.id.tv_123re_45re_re4name);
            re123re45reRe5Name = (TextView) row.findViewById(R.id.tv_123re_45re_re5name);
            re123re45reRe4Icon = (ImageView) row.findViewById(R.id.im_123re_45re_re4name);
            re123re45reRe5Icon = (ImageView) row.findViewById(R.id.im_123re_45re_re5name);

            linear2re34reLayout = (LinearLayout) row.findViewById(R.id.linear_2re_34re);
            re2re34reRe3Name = (TextView) row.findViewById(R.id.tv_2re_34re_re3name);
            re2re34reRe4Name = (TextView) row.findViewById(R.id.tv_2re_34re_re4name);
            re2re34reRe3Icon = (ImageView) row.findViewById(R.id.im_2re_34re_re3name);
            re2re34reRe4Icon = (ImageView) row.findViewById(R.id.im_2re_34re_re4name);

            linear2re345reLayout = (LinearLayout) row.findViewById(R.id.linear_2re_345re);
            re2re345reRe3Name = (TextView) row.findViewById(R.id.tv_2re_345re_re3name);
            re2re345reRe4Name = (TextView) row.findViewById(R.id.tv_2re_345re_re4name);
            re2re345reRe5Name = (TextView) row.findViewById(R.id.tv_2re_345re_re5name);
            re2re345reRe3Icon = (ImageView) row.findViewById(R.id.im_2re_345re_re3name);
            re2re345reRe4Icon = (ImageView) row.findViewById(R.id.im_2re_345re_re4name);
            re2re345reRe5Icon = (ImageView) row.findViewById(R.id.im_2re_345re_re5name);

            linear3re45reLayout = (LinearLayout) row.findViewById(R.id.linear_3re_45re);
            re3re45reRe4Name = (TextView) row.findViewById(R.id.tv_3re_45re_re4name);
            re3re45reRe5Name = (TextView) row.findViewById(R.id.tv_3re_45re_re5name);
            re3re45reRe4Icon = (ImageView) row.findViewById(R.id.im_3re_45re_re4name);
            re3re45reRe5Icon = (ImageView) row.findViewById(R.id.im_3re_45re_re5name);

            linear2re3re45reLayout = (LinearLayout) row.findViewById(R.id.linear_2re_3re_45re);
            re2re3re45reRe4Name = (TextView) row.findViewById(R.id.tv_2re_3re_45re_re4name);
            re2re3re45reRe5Name = (TextView) row.findViewById(R.id.tv_2re_3re_45re_re5name);
            re2re3re45reRe4Icon = (ImageView) row.findViewById(R.id.im_2re_3re_45re_re4name);
            re2re3re45reRe5Icon = (ImageView) row.findViewById(R.id.im_2re_3re_45re_re5name);

            // The router list is fetched from the host activity on every call. It must not be
            // null, because total_router and every count method read it without checks.
            routers = mainActivity.getRouterList();
            total_router = routers.size();
            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "total_router==>" + total_router);
            }

            // Fills the cap's name and icon. If setREui then fails, hideAllLayouts hides these
            // views again.
            updateCapUI();

            // Example: 6 routers with the cap on and one RE off give on_count 4 and offcount 1.
            // count_routerOff includes the cap, and on_count counts only REs, so an offline cap
            // leaves it unchanged. This call must come before the sizing below, because
            // showLayout2 sets isOverScreenFlag.
            isOverScreenFlag = false;
            setREui(count_reOn(), count_routerOff());

            if (FeatureFlags.mockEnabled) {
                Log.d(tag, "isOverScreen==>" + isOverScreenFlag + ", isPad(mMain)==>" + isPad2(mainActivity));
            }

            // The row is fitted to the screen unless an RE four hops out was drawn on a screen
            // smaller than large. In that case the row keeps the layout parameters it was inflated
            // with.
            if (!isOverScreenFlag || isPad2(mainActivity)) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Reads the full display size through the host activity's window manager, not the
                // size of the list itself.
                mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                if (FeatureFlags.mockEnabled) {
                    Log.d(tag, "screen " + width + " X " + height);
                }

                // The row takes the display size less 20 dp of width and 100 dp of height.
                // Example: a 1080 x 1920 pixel display at density 2.625 gives 1080 - 53 = 1027 by
                // 1920 - 263 = 1657 pixels.
                AbsListView.LayoutParams listViewParams = new AbsListView.LayoutParams(width - dpToPx(mainActivity, 20), height - dpToPx(mainActivity, 100));
                row.setLayoutParams(listViewParams);
            }

            return row;
        }

    }
}
