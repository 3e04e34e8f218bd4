/*
 * Runnable that, when run, triggers the BaseActivity user-info upload for the activity held by its
 * PopupMenuClickListener.
 */
package unnamed;

import com.telvefen.ddmusic.BaseActivity;

 class BaseActivityRunnable implements Runnable {
     final PopupMenuClickListener host;

     BaseActivityRunnable(PopupMenuClickListener home) {
         this.host = home;
     }

     @Override
     public void run() {
        BaseActivity.triggerUploadUserInfo(this.host.activity);
    }
}
