/*
 * Binder that implements ScannerService's IScannerService interface and keeps the service instance
 * it was built with.
 */
package unnamed;

import android.os.Binder;

import com.telvefen.ddmusic.player.ScannerService;
import com.telvefen.ddmusic.player.ScannerService.IScannerService;

public class ScannerBinder extends Binder
    implements IScannerService
{

    public ScannerBinder(ScannerService service)
    {
        this.service = service;
    }

    final ScannerService service;
}
