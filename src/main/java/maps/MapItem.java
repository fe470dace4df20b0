package maps;

// One transit map of assets/maps/maps.json
public class MapItem {
    public String title;
    public String subtitle;
    public String thumbnailPath;
}
