/*
 * Alert dialog that shows the loading layout with a message taken from a string resource. The
 * layout is built in onCreate with the inflater of the context given at construction. A failure
 * while setting the background is printed, and the dialog still shows.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvefen.ddmusic.R;

/**
 * ############loading布局#################
 */
public class LoadingDialog extends AlertDialog
{
	private Context context;
	private int messageId;

	public LoadingDialog (Context context, int messageId)
	{
		super (context);
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate (R.layout.loading, null);
		TextView tvMsg = (TextView) header.findViewById (R.id.foottext);
		// messageId must be a string resource id, since setText(int) resolves it through the
		// resources.
		tvMsg.setText (messageId);
		try
		{
			header.setBackgroundResource (R.drawable.loading_bg);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		setContentView (header);
	}
}
