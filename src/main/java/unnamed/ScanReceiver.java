package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvefen.ddmusic.player.ScannerService;

/**
 * Follows the system media scanner for ScannerService: once it has finished, the service copies
 * the media store into the library.
 */
public class ScanReceiver extends BroadcastReceiver
{
	final ScannerService service;

	public ScanReceiver (ScannerService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction ();
		Logger.verbose ("ScanReceiver", "action: " + action);
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals (action))
		{
			ScannerService.setState (service, 1001);
		}
		else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals (action))
		{
			ScannerService.setState (service, 1002);
			service.synchronize ();
		}
	}
}
