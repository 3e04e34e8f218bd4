package com.telvefen.ddmusic.customerview;

    /*
 *通过工作空间监听滚屏事件
 */
public interface Workspace$OnScreenChangeListener{
   /**
    * Called as a snap starts, with the current index and the target.
    */
   void onScreenChanged(int currentScreen,int newScreen);   
}
