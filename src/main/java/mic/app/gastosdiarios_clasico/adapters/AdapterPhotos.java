package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Clase que se encarga de personalizar el Grid
 * con las imágenes vinculadas a los movimientos
 */
public class AdapterPhotos extends ArrayAdapter<String> {

    //Layout que se va a utilizar
    private static final int LAYOUT_RESOURCE = R.layout.row_photo;

    //Ruta de acceso a la SDCard
    private File root;

    private Context context; //Contexto
    private Function func; //Clase con utilidades
    private boolean isTablet; //Indicamos si el dispositivo es una Tablet

    /**
     * Constructor de la clase
     */
    public AdapterPhotos(Context context, List<String> row) {
        // The base adapter holds the row list; getItem reads the stored file names from it.
        super(context, LAYOUT_RESOURCE, row);

        this.context = context;
        this.func = new Function(context);
        this.isTablet = func.isTablet();

        // Resolved once when the adapter is built; every row builds its image path under this
        // directory.
        this.root = Environment.getExternalStorageDirectory();
    }

    /**
     * Devolvemos todos los datos del Grid y los personalizamos
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows handed back by the list are reused, and a new one is inflated only when there is
        // none to reuse.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        // The theme is applied on every call, so reused rows also follow the current theme.
        Theme theme = new Theme(context, view);
        TextView titleView = theme.setRowText(R.id.textPhoto);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.imagePhoto);

        //Extraemos los datos y los mostramos
        String pathImage = getItem(position);
        // The title shows the stored file name exactly as held in the list.
        titleView.setText(pathImage);

        //Buscamos la imagen en la SDCard
        File file1 = new File(root, "/" + func.getstr(R.string.app_folder) +
                "/images/" + pathImage);

        //Cargamos la imagen
        if (file1.exists()) {
            // The rotation is read from the image file itself. A value of 0 means the image loads
            // unrotated; any other value is passed to Picasso, so 90 turns it a quarter turn.
            int rotate = func.getRotation(file1.getAbsolutePath());

            if (rotate != 0) {
                //Rotamos la imagen si es necesario
                Picasso.with(context)
                        .load(file1)
                        .rotate(rotate)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(file1)
                        .into(imageView);
            }
        } else {
            // A missing file loads a placeholder, so a reused row never keeps the previous row's
            // photo.
            Picasso.with(context)
                    .load(R.drawable.image_not_found)
                    .into(imageView);
        }

        return view;
    }
}
