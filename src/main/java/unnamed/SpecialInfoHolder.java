/*
 * Holds the cover, title, artist and count views of one row, together with the SpecialInfoListItem
 * that owns them.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class SpecialInfoHolder {
   
    ImageView cover;
    TextView titleView;
    TextView artistView;
    TextView countView;
    final SpecialInfoListItem owner;
    
    SpecialInfoHolder(SpecialInfoListItem owner) {
    	this.owner = owner;
    }
}
