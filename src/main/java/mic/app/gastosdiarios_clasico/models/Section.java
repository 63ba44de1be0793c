package mic.app.gastosdiarios_clasico.models;

import java.util.List;

/**
 * A section of the icon gallery: its title and icons. The positions are filled in by
 * AdapterGallerySectioned.
 */
public class Section {

    public String title;
    public List<ModelIcon> list;
    /**
     * These three stay 0 until AdapterGallerySectioned fills them in.
     */
    public int firstPosition;
    public int lastPosition;
    public int sectionedPosition;

    public Section(String title, List<ModelIcon> list) {
        this.title = title;
        this.list = list;
    }
}
