package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one special-info row's views together with its owning item.
 */
class ItemHolder2 {
   
    ImageView cover;
    TextView titleView;
    TextView artistView;
    TextView durationView;
    final SpecialInfoListItem owner;
    
    ItemHolder2(SpecialInfoListItem owner) {
    	this.owner = owner;
    }
}
