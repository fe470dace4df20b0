package place;

import java.util.List;

// The places endpoint's answer
public class PlaceResponse {

    private List<PlaceItem> items;

    public List<PlaceItem> getItems() {
        return items;
    }
}
