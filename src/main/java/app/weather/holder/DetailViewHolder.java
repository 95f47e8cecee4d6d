/*
 * Base holder for detail cards that show one headline figure with its unit, an animated icon and
 * two name/value rows. It makes itself the click listener for both sub-layouts and the tip icon.
 * It routes bind, refreshContent and updateContent into the single hook bindContent, which
 * subclasses override to fill the views.
 */
package app.weather.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.City;
import com.prisario.weather.view.animation.AnimationDrawableView;

import weather.local.weather.forecast.channel.R;

public class DetailViewHolder extends WeatherCardHolder {
    protected final AppCompatImageView tipIcon;
    protected final AnimationDrawableView animatedIcon;
    protected final TextView numText, unitText;
    protected final TextView numText2, unitText2;
    protected final TextView nameText1, subText1;
    protected final TextView nameText2, subText2;
    protected final View txtLayout1, txtLayout2;

    public DetailViewHolder(@NonNull View itemView) {
        super(itemView);
        // Both sub-layouts and the tip icon send taps to this holder's onClick, so a subclass
        // tells them apart by view id if it needs to.
        itemView.findViewById(R.id.item_sub_layout1).setOnClickListener(this);
        itemView.findViewById(R.id.item_sub_layout2).setOnClickListener(this);

        tipIcon = itemView.findViewById(R.id.common_tip_icon);
        tipIcon.setOnClickListener(this);

        animatedIcon = itemView.findViewById(R.id.item_icon_lottie);
        txtLayout1 = itemView.findViewById(R.id.item_txt_layout_1);
        numText = itemView.findViewById(R.id.item_num_txt);
        unitText = itemView.findViewById(R.id.item_unit_txt);

        txtLayout2 = itemView.findViewById(R.id.item_txt_layout_2);
        numText2 = itemView.findViewById(R.id.item_num_txt_2);
        unitText2 = itemView.findViewById(R.id.item_unit_txt_2);

        nameText1 = itemView.findViewById(R.id.item_name_txt1);
        subText1 = itemView.findViewById(R.id.item_sub_txt1);

        nameText2 = itemView.findViewById(R.id.item_name_txt2);
        subText2 = itemView.findViewById(R.id.item_sub_txt2);
    }

    @Override
    public void bind(City city) {
        // super.bind runs before bindContent, so whatever the base class sets from the city is
        // ready when a subclass reads it.
        super.bind(city);
        bindContent();
    }

    @Override
    public boolean isDraggable() {
        // Every detail card reports itself as draggable, whatever the mode.
        return true;
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        bindContent();
    }

    @Override
    public void updateContent() {
        // Unlike refreshContent, this skips the base refresh and only fills the views again.
        bindContent();
    }

    // Subclasses bind their own content; the base version has no body.
    protected void bindContent() {
        throw null;
    }
}
