/*
 * Lists icon packs, showing each pack's title and image, a check mark when it is purchased and a
 * button label that depends on that state. A click on the button calls static methods of
 * ActivityIconStore. A purchased pack opens an information dialog, and any other pack starts a
 * purchase with the activity passed to setElements. Because that field starts null, setElements
 * should be called before an unpurchased pack's button can be clicked.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityIconStore;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;

public class AdapterIconStore extends RecyclerView.Adapter<AdapterIconStore.ViewHolder> {

    /**
     * Stays null until setElements is called.
     */
    private Activity activity;
    private List<ModelIconStore> list;

    public AdapterIconStore(List<ModelIconStore> list) {
        this.list = list;
    }

    public void setElements(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the row's views once, so later binds only set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textTitle;
        public TextView textSubTitle;
        public ImageView imageCheck;
        public ImageView imagePack;
        public Button buttonBuy;

        public ViewHolder(View v) {
            super(v);

            textTitle = (TextView) v.findViewById(R.id.textTitle);
            textSubTitle = (TextView) v.findViewById(R.id.textSubTitle);
            imageCheck = (ImageView) v.findViewById(R.id.imageCheck);
            imagePack = (ImageView) v.findViewById(R.id.imagePack);
            buttonBuy = (Button) v.findViewById(R.id.buttonBuy);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_icon_store, parent, false);
        return new  ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ModelIconStore model = list.get(position);

        // Both branches set the check visibility and the button text, so a recycled holder never
        // keeps the previous pack's state.
        if(model.isPurchased()) {
            // Icon Store: Change button text
            holder.imageCheck.setVisibility(View.VISIBLE);
            holder.buttonBuy.setText(R.string.icon_store_button);
        }
        else {
            // INVISIBLE keeps the check's space in the layout, so rows stay aligned whether or not
            // they show it.
            holder.imageCheck.setVisibility(View.INVISIBLE);
            holder.buttonBuy.setText(R.string.button_buy);
        }

        holder.textTitle.setText(model.getTitle());
        holder.imagePack.setImageResource(model.getImage());

        // A new listener is set on each bind and captures this row's model. isPurchased is read
        // when the click happens, so a purchase made after binding is taken into account.
        holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(model.isPurchased()) {
                    ActivityIconStore.dialogInformation();
                }
                else {
                    // Buy icon pack
                    ActivityIconStore.buyIconPack(model, activity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
