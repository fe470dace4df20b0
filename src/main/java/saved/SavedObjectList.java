package saved;

import java.util.ArrayList;

// Home sits at index 0, work right after it (or at 0 without a home), then the route history
public class SavedObjectList extends ArrayList<SavedObject> {

    public void setHome(SavedObject home, boolean replace) {
        if (!isPlace(0, LocationType.HOME)) {
            add(0, home);
        } else if (replace) {
            set(0, home);
        }
    }

    public void setWork(SavedObject work, boolean replace) {
        int index = isPlace(0, LocationType.HOME) ? 1 : 0;
        if (!isPlace(index, LocationType.WORK)) {
            add(index, work);
        } else if (replace) {
            set(index, work);
        }
    }

    private boolean isPlace(int index, LocationType type) {
        return size() > index && get(index).getType() == 0
                && get(index).getLocationInfo().getLocationType() == type;
    }
}
