/*
 * Lists photos passed in by the launching activity. The "photos" string extra is turned into a
 * list by Function.stringToList and handed to AdapterPhotos for the ListView, with theme styling
 * applied to the layout. The back key returns with a right-slide animation.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterPhotos;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityShowPhotos extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		
		//Instancia clase para ajustar tema
		Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
				
		theme.setLayoutMain(R.id.layoutMain);
		theme.setToolbarImage(R.id.imageTitle);
		theme.setToolbarTitle(R.id.textTitle);
		
		Function function = new Function(this);
		
		Bundle bundle = getIntent().getExtras();
		// getExtras() must be non-null and hold a "photos" entry, so every launcher has to supply
		// it.
		String arrayPhotos = bundle.getString("photos");	
		
		List<String> photos = function.stringToList(arrayPhotos);
		
		ListView lvPhotos = (ListView)this.findViewById(R.id.listPhotos);
		
		//Mostrar arrayPhotos en el listview con formato
    	AdapterPhotos adapter = new AdapterPhotos(this, photos);    	
    	lvPhotos.setAdapter(adapter);
	}
	
	public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Returns false for every key, including Back after it has been handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
