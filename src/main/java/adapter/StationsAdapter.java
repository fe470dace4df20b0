/*
 * Renders station items as rows of the departures list: name, distance, and one line per departure
 * with its time, line and direction. The selected station id and the adapter last created are
 * static, so selectStation can redraw the list from elsewhere, such as a marker tap, without a
 * reference to it. Rows of the selected station get the highlight color.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;
import java.util.Date;

import model.StationItem;

// Rows of the departures list: stop name, distance and next departures
public class StationsAdapter extends BaseAdapter {
    // The adapter on screen, so a marker tap can select its row
    private static StationsAdapter current;
    /**
     * Static, so it applies to whichever adapter is on screen and survives the adapter being
     * replaced.
     */
    private static String selectedId;
    private final Context context;
    private ArrayList<StationItem> stations;

    public StationsAdapter(Context context, ArrayList<StationItem> stations) {
        this.context = context;
        this.stations = stations;
        // The adapter constructed most recently becomes the one that selectStation redraws.
        current = this;
    }

    public void setStations(ArrayList<StationItem> stations) {
        this.stations = stations;
        // Replaces the list and redraws. Positions refer to the new list from then on.
        notifyDataSetChanged();
    }

    public static void selectStation(String id) {
        selectedId = id;
        // Selecting before any adapter exists only stores the id, and it takes effect at the next
        // getView.
        if (current != null) {
            current.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as is. Every field below is set each time, so nothing from its
        // earlier station stays.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.station_list_item, parent, false);
        }
        StationItem station = stations.get(position);
        ((TextView) row.findViewById(R.id.station_name)).setText(station.name);
        ((TextView) row.findViewById(R.id.station_distance)).setText(context.getString(R.string.distance_meters, station.distance));
        StringBuilder text = new StringBuilder();
        for (StationItem.Departure departure : station.departures) {
            // Departures are joined with newlines, with none before the first line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(HomeActivity.getTimeFormat().format(new Date(departure.time)))
                    .append("  ").append(departure.line).append(" \u2192 ").append(departure.direction);
        }
        ((TextView) row.findViewById(R.id.station_departures)).setText(text);
        // A station with a null id is never highlighted, even if selectedId is null.
        row.setBackgroundResource(station.id != null && station.id.equals(selectedId) ? R.color.row_selected : R.color.transparent);
        return row;
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when setStations reorders the list.
        return position;
    }

    @Override
    public int getCount() {
        return stations.size();
    }
}
