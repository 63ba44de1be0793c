/*
 * Lists backup copies from ModelFileBackup items. The origin given at construction picks one icon
 * for every row and decides the label format. Server copies show creation date and app. Any other
 * origin shows the file name and fills the date view with date and time. getView reuses or
 * inflates row_file and applies the theme's row layout and text colour on every call.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    private static final int LAYOUT_RESOURCE = R.layout.row_file;
    private final Context context;
    /**
     * Origin of the copies, one of BackupManager's BACKUP_ places. The server's copies show their
     * creation date and app. Any other value is treated like the device.
     */
    private int origin;

    public AdapterFileBackup(Context context, List<ModelFileBackup> objects, int origin) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.origin = origin;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        theme.setRowRelativeLayout(R.id.layoutRow);

        ImageView imageRow = (ImageView) rowView.findViewById(R.id.imageBackup);
        TextView textBackup = (TextView) rowView.findViewById(R.id.textBackup);
        TextView textDate = (TextView) rowView.findViewById(R.id.textDate);

        // No mostrar
        textDate.setVisibility(View.GONE);

        // The icon depends only on origin, so every row in this adapter shows the same image.
        int resourceOrigin = getResource();
        imageRow.setImageResource(resourceOrigin);

        int color = theme.getRowTextColor();
        textBackup.setTextColor(color);
        textDate.setTextColor(color);

        ModelFileBackup item = getItem(position);

        if (item != null) {
            String textView;

            // The server shows "creation date -> app" as its label; every other origin shows the
            // file name instead.
            if (origin == BackupManager.BACKUP_SERVER) {
                textView = item.getDateCreated() + " -> " + item.getAppCreated();
                textBackup.setText(textView);
            } else {
                textView = item.getFileTime();

                // An empty file time leaves the date alone. Otherwise the date and time go on two
                // lines, date first.
                if (textView.isEmpty()) {
                    textDate.setText(item.getFileDate());
                } else {
                    textView = item.getFileDate() + "\n" + textView;
                    textDate.setText(textView);
                }

                textBackup.setText(item.getFileName());
            }
        }

        return rowView;
    }

    // Icono segun el origen de las copias
    private int getResource() {
        // Device, server, Drive and Dropbox each get their own drawable. Any other value falls
        // back to the device icon, the same one BACKUP_DEVICE gets.
        switch (origin) {
            case BackupManager.BACKUP_DEVICE:
                return R.drawable.database_device;

            case BackupManager.BACKUP_SERVER:
                return R.drawable.database_ok;

            case BackupManager.BACKUP_DRIVE:
                return R.drawable.database_drive;

            case BackupManager.BACKUP_DROPBOX:
                return R.drawable.database_dropbox;

            default:
                return R.drawable.database_device;
        }
    }
}
